package com.cybetix.almadaplugin.Managers.LoadingManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a Runnable with a priority so it can be ordered against other tasks.
 * Higher priorities run before lower ones.
 *
 * <b>Purpose:</b><br>
 * A custom priority {@code Runnable} implementation which lets you:
 * <ul>
 * <li> define priorities for {@code Runnables},
 * <li> defines implicit order for {@code Runnables} with the same priority.
 *
 * </ul>
 *
 *
 * @see PriorityThreadPoolExecutor
 */
public final class PrioritizedRunnable implements Runnable, Comparable<PrioritizedRunnable> {


    /**
     * This counter is separate from PrioritizedFutureTask's, so seq only orders
     * PrioritizedRunnables among themselves.
     */
    private static final AtomicLong SEQ = new AtomicLong(0);

    private final Runnable runnable;
    private final long seq;
    private final int priority;

    public PrioritizedRunnable(Runnable runnable, int priority) {
        // A null is rejected here, at construction. Otherwise it would surface later inside run on
        // a worker thread.
        if (runnable == null) {
            throw new IllegalArgumentException("runnable == null");
        }

        this.runnable = runnable;
        this.priority = priority;
        this.seq = SEQ.getAndIncrement();
    }
    //priority of the prioritised runnable - assigned at construction
    public int getPriority() {
        return priority;
    }


    @Override
    public void run() {
        runnable.run();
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
    public int compareTo(PrioritizedRunnable t) {
        if (priority != t.priority) {
            // Inverted so that in a priority queue a higher priority comes out first. For example,
            // priority 5 is taken before priority 2.
            return priority > t.priority ? -1 : 1;
        }

        // Equal priorities run in creation order. A lower seq means the object was built earlier.
        return seq < t.seq ? -1 : (seq == t.seq ? 0 : 1);
    }


    @Override
    public String toString() {
        return "PrioritizedRunnable{" +
                "priority=" + priority +
                ", seq=" + seq +
                ", inner=" + runnable +
                '}';
    }
}
