package com.cybetix.almadaplugin.Managers.LoadingManager;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor backed by a PriorityBlockingQueue, so queued tasks are run
 * in priority order.
 *
 * Purpose:
 * -- The priority queue needs every queued task to be Comparable. This class only accepts
 * prioritised or comparable tasks and overrides 'newTaskFor' so that submitted Runnables and
 * Callables are wrapped in our own extension of FutureTask (PrioritizedFutureTask).
 *
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                      long keepAliveTime, TimeUnit unit,
                                      PriorityBlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    // Tasks that cannot be ordered by priority are rejected.
    @Override
    public void execute(Runnable command) {
        // The priority queue orders its elements through Comparable, so anything else is stopped
        // here before it reaches the queue.
        if (command instanceof PrioritizedRunnable) {
            // Wrapped as submit() would, so the queue only ever compares PrioritizedFutureTasks.
            super.execute(newTaskFor(command, null));
        } else if (command instanceof PrioritizedFutureTask) {
            super.execute(command);
        } else if (command instanceof RunnableFuture &&
                command instanceof Comparable) {
            super.execute(command);
        } else {
            // A null command also lands here and throws NullPointerException from getClass.
            throw new RejectedExecutionException(
                    "All tasks must be PrioritizedRunnable/PrioritizedFutureTask "
                            + "or Comparable RunnableFuture." + " Got: " + command.getClass().getName());
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable r, T value) {
        // Plain Runnables get the default priority 0.
        int priority = 0;

        if (r instanceof PrioritizedRunnable) {
            priority = ((PrioritizedRunnable) r).getPriority();
        }

        // submit() builds its task here before calling execute. Wrapping in PrioritizedFutureTask
        // lets it pass the check in execute, and it carries over a PrioritizedRunnable's priority.
        return new PrioritizedFutureTask<>(Executors.callable(r, value), priority);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> c) {
        // Callables always get priority 0, so they run after every task with a positive priority.
        return new PrioritizedFutureTask<T>(c, 0);
    }

    //overrides standard behaviour for threadpool executor - logs before process execution on thread
    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

        // Only tasks built by newTaskFor are logged; a PrioritizedRunnable passed to execute is
        // one of them by now.
        if(r instanceof PrioritizedFutureTask){

            int priority = ((PrioritizedFutureTask<?>) r).getPriority();

            AlmadaLogger.getInstance().log("[ALMADA][ThreadPool] About to execute task " +
                    "with priority: " + priority +
                    " on thread: " + t.getName());
        }
    }
}
