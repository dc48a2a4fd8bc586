/*
 * Checks that a one-thread PriorityThreadPoolExecutor can hold a plain submitted task and a
 * PrioritizedRunnable in its queue together, and that it runs both once the thread is freed.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutorTest
{
    @Test
    public void queuesAPrioritizedRunnableBesideASubmittedTask() throws Exception
    {
        // Core and maximum size of 1 make every task after the first wait in the
        // PriorityBlockingQueue.
        PriorityThreadPoolExecutor executor = new PriorityThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<>());
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the only thread, so the next two tasks wait in the queue together.
        executor.execute(new PrioritizedRunnable(() -> {
            try
            {
                busy.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }, 0));
        // Queued through submit rather than as a PrioritizedRunnable, so the queue holds two
        // different kinds of task.
        Future<?> submitted = executor.submit(() -> { });
        CountDownLatch ran = new CountDownLatch(1);
        executor.execute(new PrioritizedRunnable(ran::countDown, 5));

        busy.countDown();
        submitted.get(5, TimeUnit.SECONDS);
        // Each wait allows up to 5 seconds after busy is released.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
