/*
 * Spreads submitted tasks over WorkerQueues, each served by its own worker thread. A task goes to
 * the queue with the fewest entries after failed tasks are purged. In inline mode tasks run on the
 * calling thread instead.
 */
package com.melbevio.tt.activity.net.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskDispatcher {

	private List workers = new ArrayList();
	private boolean inline = false;

	public TaskDispatcher() {
		ensureWorkers(1);
	}

	private WorkerQueue findLeastLoaded() {
		
		WorkerQueue least = null;
		for (Iterator iterator = workers.iterator(); iterator.hasNext();) {
			
			WorkerQueue queue = (WorkerQueue) iterator.next();
			queue.purgeFailed();
			// On a tie the earlier queue is kept; with the single queue made by the constructor,
			// that queue is always chosen.
			if (least == null || queue.size() < least.size()) {
				least = queue;
			}
		}

		return least;
	}

	final boolean runInline(NetTask task) {

		return task.execute();
	}

	public void ensureWorkers(int count) {

		if (workers.size() < count) {
			int diff = count - workers.size();

			for (int i = 0; i < diff; i++) {
				WorkerQueue queue = new WorkerQueue(this);
				workers.add(queue);
			}
		}
	}

	public void submit(NetTask task) {

		// Status is forced to -1 so a worker will run the task; at -3 or 200 it would be passed
		// over.
		task.setStatus(-1);

		if (inline) {
			runInline(task);
		} else {
			final WorkerQueue queue = findLeastLoaded();
			if(queue != null)queue.offerTask(task);
		}
	}
}
