package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.task.PrioritizedRunnable;
import com.pelratia.bisphoneplus.task.ReversePriorityQueue;

/**
 * Holds the database tasks that a single worker thread runs one at a time.
 */
public final class WriteQueue {

    public final static ReversePriorityQueue<PrioritizedRunnable> queue;

    static {
        new QueueWorker().start();
        queue = new ReversePriorityQueue<>(1000);
    }

    /**
     * Returns that many bind markers joined by commas, e.g. 3 gives ?,?,? for an IN list. Zero or
     * less throws.
     */
    public static String placeholders(final int iterations) {
        if (iterations <= 0) {
            throw new RuntimeException("No placeholders");
        }
        // (iterations * "?,").length -1 := 2*iterations -1
        StringBuilder builder = new StringBuilder(2 * iterations - 1);
        builder.append("?");
        for (int i = 1; i < iterations; i++) {
            builder.append(",?");
        }
        return builder.toString();
    }
}
