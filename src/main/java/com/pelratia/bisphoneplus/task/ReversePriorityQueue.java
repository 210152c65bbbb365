package com.pelratia.bisphoneplus.task;

import com.pelratia.bisphoneplus.Main;

import java.util.Collections;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Priority blocking queue listed in descending order of the elements priorities
 * in order to process highest priority items earlier.
 */
public final class ReversePriorityQueue<E> extends PriorityBlockingQueue<E> {

    public ReversePriorityQueue() {
        this(1);
    }

    public ReversePriorityQueue(int initCapacity) {
        // Reverse natural order puts the greatest element at the head. For PrioritizedTask that is
        // the highest priority, then the oldest task. Elements must be Comparable.
        super(initCapacity, Collections.<E>reverseOrder());
    }

    /**
     * Puts item into the task queue, logging any failure instead of throwing it.
     */
    public final void putSafely(E e) {
        // A failing put, such as a null or non-comparable element, is logged and the item is not
        // queued.
        try {
            put(e);
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
    }
}
