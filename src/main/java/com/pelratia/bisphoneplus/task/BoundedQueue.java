/*
 * Concurrent queue that keeps at most its capacity of newest elements by dropping the head before
 * adding. For example, with capacity 3 holding a, b, c, adding d removes a first.
 */
package com.pelratia.bisphoneplus.task;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BoundedQueue<E> extends ConcurrentLinkedQueue<E> {
    private int capacity;

    public BoundedQueue(int capacity) {
        super();
        this.capacity = capacity;
    }

    @Override
    public final boolean add(E e) {
        // The eviction only happens when the size equals capacity exactly.
        if (size() == capacity) {
            remove();
        }
        return super.add(e);
    }

    @Override
    public final boolean offer(E e) {
        if (size() == capacity) {
            remove();
        }
        return super.offer(e);
    }
}
