/*
 * Fixed-size pool of worker threads that take Runnable jobs from a shared FIFO queue. AddJob
 * queues a job and wakes the first idle worker. Busy workers also pick up queued jobs when they
 * loop, so a job queued while every worker is busy still runs. Terminate stops new jobs and wakes
 * all workers, and each worker exits only after the queue is empty.
 */
package com.sydevo.utils;

import java.util.Vector;

public class ProcessPool {
	private int poolSize;
	private Vector processQueue;
	private Vector processPool;
	private boolean acceptJob;

	public ProcessPool(int poolSize) {
		this.poolSize = poolSize;

		processQueue = new Vector();
		processPool = new Vector(poolSize);
		acceptJob = true;

		Process process = null;

		for(int i = 0; i < poolSize; i++) {
			process = new Process(this);
			processPool.add(i, process);
			process.start();
		}
	}


	/**
	 * Once Terminate has been called, jobs are dropped without notice.
	 */
	public synchronized void AddJob(Runnable job) {
		if(acceptJob) {
			processQueue.add(job);

			for(int i = 0; i < poolSize; i++) {
				Process p = (Process)processPool.get(i);
				if(p.isReady()) {
					p.startProcess();
					return;
				}
			}
		}
	}

	/**
	 * Workers still run any jobs already queued, because a worker stops only when it finds the
	 * queue empty.
	 */
	public void Terminate() {
		acceptJob = false;
		for(int i = 0; i < poolSize; i++)
			((Process)processPool.get(i)).startProcess();
	}


	public static class Process extends Thread {
		private boolean running;
		private boolean ready;
		final ProcessPool pool;

		public Process(ProcessPool pool) {
			this.pool = pool;
			ready = true;
			running = true;
		}

      /**
       * The queue is rechecked under this thread's monitor before waiting. A notify from
       * startProcess that arrives before the wait would otherwise be lost, and the worker could
       * sleep with work pending.
       */
      public void run() {
        Runnable job = null;

        while (running) {
          synchronized (pool.processQueue) {
            if (!pool.processQueue.isEmpty()) {
              job = (Runnable) pool.processQueue.remove(0);
            } else {
              if(!pool.acceptJob) {
                running = false;
              }
            }
          }

          // only wait when the queue is drained
          if(job == null && running) {
            synchronized(this) {
              try {
                this.ready = true;
                // a job or Terminate may have come since the queue was checked
                if(pool.acceptJob && pool.processQueue.isEmpty()) this.wait();
              } catch(InterruptedException ex) { }
            }
          }

          if(job != null) {
            job.run();
            job = null;
          }
        }

      }

      /**
       * Clearing ready before notifying stops a later AddJob from choosing this same worker again
       * before it wakes.
       */
      private void startProcess() {
        this.ready = false;
        synchronized(this) {
          this.notify();
        }
      }

		public boolean isReady() {
			return ready;
		}
	}
}
