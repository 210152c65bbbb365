/*
 * FutureTask carrying a priority and a creation sequence for ordering in a priority queue. Higher
 * priority compares greater, and at equal priority the older task compares greater. Under a
 * reverse-order queue such as ReversePriorityQueue, the highest priority is taken first, oldest
 * first within each priority.
 */
package com.pelratia.bisphoneplus.task;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

final class PrioritizedTask<V> extends FutureTask<V> implements Comparable {
    private int priority;
    private long sequence;
    private static long counter = 0;

    @Override
    public final int compareTo(Object obj) {
        PrioritizedTask<?> other = (PrioritizedTask<?>) obj;
        // Example: priorities 2 and 1 give +1 for the 2. Two priority-1 tasks with sequences 5 and
        // 7 give +1 for the 5. Equal objects still return -1, since 0 is never produced.
        return (priority == other.priority)
                ? (sequence < other.sequence ? +1 : -1)
                : (priority > other.priority ? +1 : -1);
    }

    public PrioritizedTask(Callable<V> callable, int priority) {
        super(callable);
        this.priority = priority;
        // counter is static and shared by all instances, so the increment is locked on the class.
        synchronized (PrioritizedTask.class) {
            sequence = counter++;
        }
    }

    public PrioritizedTask(Runnable runnable, V result, int priority) {
        super(runnable, result);
        this.priority = priority;
        synchronized (PrioritizedTask.class) {
            sequence = counter++;
        }
    }

    /**
     * A failure is stored for get() by super and is also printed and sent to Crashlytics.
     */
    @Override
    protected final void setException(Throwable throwable) {
        super.setException(throwable);
        if (throwable != null) {
            throwable.printStackTrace();
            Crashlytics.logException(throwable);
        }
    }
}
