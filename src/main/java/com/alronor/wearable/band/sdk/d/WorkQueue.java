/*
 * Runs queued TaskKey objects on a fixed pool of worker threads, which the lazily created
 * singleton starts once. enqueue and the workers share the tasks list under its own monitor:
 * enqueue adds a task and wakes one waiting worker, and each worker takes tasks from the front.
 */
package com.alronor.wearable.band.sdk.d;

import java.util.LinkedList;

public class WorkQueue {
	public static WorkQueue instance;
	public final LinkedList<Runnable> tasks = new LinkedList();
	public final WorkerThread[] workers;
	/**
	 * Read only when the singleton is constructed, so changing it later does not resize the pool.
	 */
	public static int threadCount = 4;

	public static synchronized WorkQueue getInstance() {
		if (instance == null) {
			instance = new WorkQueue();
		}
		return instance;
	}

	public void enqueue(TaskKey r) {
		synchronized (this.tasks) {
			// an already queued equal task is moved to the front
			if (this.tasks.remove(r)) {
				this.tasks.addFirst(r);
			} else {
				this.tasks.addLast(r);
			}
			// notify wakes at most one waiting worker, which matches the single task just added.
			this.tasks.notify();
		}
	}

	private WorkQueue() {
		this.workers = new WorkerThread[threadCount];
		synchronized (this.workers) {
			for (int i = 0; i < threadCount; i++) {
				this.workers[i] = new WorkerThread("WorkQueue:#" + i);
				this.workers[i].start();
			}
		}
	}

	public class WorkerThread extends Thread {
		public WorkerThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			while (true) {
				Runnable r;
				synchronized (WorkQueue.this.tasks) {
					// The loop re-checks the list after each wakeup, and interrupts are swallowed,
					// so a worker only leaves once a task is present.
					while (WorkQueue.this.tasks.isEmpty()) {
						try {
							WorkQueue.this.tasks.wait();
						} catch (InterruptedException ignored) {
						}
					}
					r = WorkQueue.this.tasks.removeFirst();
				}
				// The task runs outside the lock, so other workers can take tasks while it is
				// still running.
				try {
					r.run();
				} catch (RuntimeException e) {
					// a failing task must not stop the worker
				}
			}
		}
	}
}
