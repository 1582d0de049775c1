package com.sydevo.util;

import java.util.LinkedList;

public class ThreadPool {

  /**
   * Tasks waiting to be run by the worker threads
   */
  private final LinkedList queue = new LinkedList();

  /**
   * Holds all the active threads
   */
  private final PoolWorker[] threads;

  /**
   * Create new pool given number of threads.
   * @param nThreads int
   */
  public ThreadPool(int nThreads) {

    threads = new PoolWorker[nThreads];

    for(int i = 0; i < nThreads; i++) {
      threads[i] = new PoolWorker(this, i);
      threads[i].start();
    }
  }

  /**
   * Queues a task to be run by one of the worker threads.
   * @param r the task to run
   */
  public void execute(Runnable r) {
    synchronized(queue) {
      queue.addLast(r);
      queue.notify();
    }
  }

  /**
   * This class is a worker thread that waits for work to be
   * available.  When work arrives, the thread executes that work.
   * If the work throws a RuntimeException, the worker is replaced
   * by a new one at the same index.
   */
  private static class PoolWorker extends Thread {

    private int index;

    final ThreadPool pool;

    public PoolWorker(ThreadPool pool, int index) {
      this.pool = pool;
      this.index = index;
    }

    public int getIndex() {
      return index;
    }

    /**
     * Runs queued tasks until a task throws a RuntimeException
     */
    public void run() {
      Runnable r = null;

      while (true) {
        synchronized (pool.queue) {
          while (pool.queue.isEmpty()) {
            try
            {
              pool.queue.wait();
            }
            catch (InterruptedException ignored)
            {}
          }

          // Get the next task from the front of the queue
          r = (Runnable) pool.queue.removeFirst();
        }

        // A failing task gets its worker replaced
        try {
          r.run();
        }
        catch (RuntimeException e) {
          e.printStackTrace(System.out);
          pool.threads[index] = null;
          pool.threads[index] = new PoolWorker(pool, index);
          pool.threads[index].start();
          return;
        }
      }
    }
  }
}
