/*
 * Checks that ThreadPool and ProcessPool run every submitted task. Latches count the finished
 * tasks, so each test waits at most ten seconds instead of sleeping for a fixed time.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.sydevo.util.ThreadPool;

class PoolTest {

  @Test
  void threadPoolReplacesTheWorkerOfAFailingTask() throws Exception {
    ThreadPool pool = new ThreadPool(1);
    CountDownLatch done = new CountDownLatch(2);
    pool.execute(done::countDown);
    // With a single worker, the third task runs only if the pool keeps working after this task
    // throws.
    pool.execute(() -> {
      throw new IllegalStateException("task failed");
    });
    pool.execute(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  @Test
  void processPoolRunsEveryJobAdded() throws Exception {
    ProcessPool pool = new ProcessPool(2);
    CountDownLatch done = new CountDownLatch(5);
    for (int i = 0; i < 5; i++) {
      pool.AddJob(done::countDown);
    }
    assertTrue(done.await(10, TimeUnit.SECONDS));
    pool.Terminate();
  }

  @Test
  void processPoolTakesEachJobAsItComesAndEndsItsWorkersOnTerminate() throws Exception {
    ProcessPool pool = new ProcessPool(1);
    AtomicInteger ran = new AtomicInteger();
    // Adds 200000 jobs one at a time, each only after the one before has run, so a worker that
    // goes idle between jobs must still pick up the next.
    SocketTest.oneByOne(200000, () -> pool.AddJob(ran::incrementAndGet), ran);
    pool.Terminate();
    // After Terminate, every ProcessPool.Process thread must end within the wait.
    SocketTest.await(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t instanceof ProcessPool.Process));
  }
}
