package com.cybetix.almadaplugin.Managers.LoadingManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A FutureTask that carries a priority and a sequence number so it can be ordered
 * in a priority queue.
 *
 * The sequence number is taken from a shared AtomicLong, so every task gets a unique,
 * increasing value even when tasks are created from several threads.
 *
 * compareTo orders by priority first (higher first) and then by sequence number
 * (earlier first).
 *
 * @param <T> the result type of the task
 */
public final class PrioritizedFutureTask<T>
        extends FutureTask<T>
        implements Comparable<PrioritizedFutureTask<?>> {

    /**
     * One counter shared by every task, so sequence numbers stay unique and rising even when tasks
     * are created on several threads. The first task gets 0.
     */
    private static final AtomicLong SEQUENCE_GENERATOR = new AtomicLong(0);

    private final int priority;
    private final long sequenceNumber;

    public PrioritizedFutureTask(Callable<T> callable, int priority) {
        super(callable);
        this.priority = priority;
        this.sequenceNumber = SEQUENCE_GENERATOR.getAndIncrement();
    }

    public PrioritizedFutureTask(Runnable runnable, T result, int priority) {
        super(runnable, result);
        this.priority = priority;
        this.sequenceNumber = SEQUENCE_GENERATOR.getAndIncrement();
    }

    /**
     * Tasks are executed from highest priority to the lowest.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns:
     *  -1 if this has the higher priority, or the same priority and was created earlier
     *  0 if priority and sequence number are equal
     *  1 otherwise
     *
     * Tasks with equal priority will be executed in order of submission
     * (FIFO).
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(PrioritizedFutureTask<?> t) {
        if (priority != t.priority) {
            // The result is inverted so a higher priority sorts as "smaller". A
            // PriorityBlockingQueue takes its least element first. Priorities are compared, not
            // subtracted, so extreme int values cannot overflow.
            return priority > t.priority ? -1 : 1;
        }

        // Ties go to creation order, not queueing order. Since sequence numbers are unique, 0 only
        // comes back when a task is compared with itself.
        return sequenceNumber < t.sequenceNumber ? -1 : (sequenceNumber == t.sequenceNumber ? 0 : 1);
    }

    @Override
    public String toString() {
        return "PrioritizedFutureTask{" +
                "priority=" + priority +
                ", seq=" + sequenceNumber +
                '}';
    }

}
