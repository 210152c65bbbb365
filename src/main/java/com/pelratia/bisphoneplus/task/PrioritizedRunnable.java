/*
 * Abstract Runnable ordered by priority, then by creation sequence. The initializer fixes priority
 * at 1 and takes the sequence from a class-locked static counter. compareTo never returns 0: at
 * equal priority, the older instance compares greater.
 */
package com.pelratia.bisphoneplus.task;

public abstract class PrioritizedRunnable implements Comparable, Runnable {
    private int priority;
    private long sequence;
    private static long counter = 0;

    {
        priority = 1;
        synchronized (PrioritizedRunnable.class) {
            sequence = counter++;
        }
    }

    @Override
    public int compareTo(Object obj) {
        PrioritizedRunnable other = (PrioritizedRunnable) obj;
        return (priority == other.priority)
                ? (sequence < other.sequence ? +1 : -1)
                : (priority > other.priority ? +1 : -1);
    }
}
