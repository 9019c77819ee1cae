package com.melbevio.tt.activity.net.http;

/**
 * Empties its queue and then ends. It clears queue.worker so the next offer starts a new thread.
 */
class QueueWorker extends Thread {

	final WorkerQueue queue;

	QueueWorker(WorkerQueue queue) {
		super();
		this.queue = queue;
	}

	@Override
	public void run() {

		int retries = 0;
		
		for (;;) {

			// peek leaves the task queued while it runs, so it still counts toward the queue size.
			NetTask task;
			// An offer waits until an empty queue has let its worker go, and then starts a new one.
			synchronized (queue) {
				task = (NetTask) queue.peek();

				if (task == null) {
					queue.worker = null;
					return;
				}
			}

			// only a task still waiting in the queue is run; any other one is
			// passed over twice more before it is removed
			boolean success = (task.getStatus() == -1) ? queue.dispatcher
					.runInline(task) : false;
			if (!success && retries <= 1) {
				retries++;
			} else {
				queue.poll();
				retries = 0;
			}
		}
	}
}
