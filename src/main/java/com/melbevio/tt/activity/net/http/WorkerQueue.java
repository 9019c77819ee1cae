/*
 * A concurrent task queue that starts a QueueWorker thread when a task is added and no worker is
 * active. The worker clears the field once it finds the queue empty. offerTask and that check use
 * the queue's monitor, so a task added while the worker exits still gets a new worker.
 */
package com.melbevio.tt.activity.net.http;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.melbevio.tt.activity.net.util.Constants;

class WorkerQueue extends ConcurrentLinkedQueue {
	/**
	 * The random id is used only in the queue's name.
	 */
	private int id = (int) (Math.random() * (1 << 17));

	final TaskDispatcher dispatcher;
	Thread worker;

	public WorkerQueue(TaskDispatcher dispatcher) {
		super();
		this.dispatcher = dispatcher;
	}

	public void purgeFailed() {
		Iterator iterator = iterator();

		// The head stays in the queue until the worker polls it, so it is never removed here.
		if (iterator.hasNext()) {
			iterator.next();
		}

		while (iterator.hasNext()) {
			NetTask task = (NetTask) iterator.next();
			// Only tasks at -3 are removed; idle or finished tasks stay for the worker.
			if (task.getStatus() == -3) {
				iterator.remove();
			}
		}
	}

	/**
	 * Synchronized on the queue, the same lock the worker holds when it sets worker to null.
	 */
	public synchronized boolean offerTask(NetTask task) {
		boolean added = super.add(task);
		if (added && worker == null) {
			worker = new QueueWorker(this);
			worker.start();
		}

		return added;
	}

	@Override
	public boolean add(Object task) {
		return offerTask((NetTask) task);
	}

	@Override
	public String toString() {
		return Constants.QUEUE_NAME_PREFIX + id;
	}
}
