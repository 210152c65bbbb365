package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bounded blocking queue over a ring buffer of 100 slots. put waits for a free slot, offer fails
 * when full, take waits for an item. items, takeIndex, lock and notFull are open so a holder of
 * lock can replace the head in place. Queued requests are kept across reconnects, so the
 * connection callbacks leave the queue as it is.
 */
public class ItemQueue<E> implements ConnectionListener {
    public final Object[] items = new Object[100];
    public int takeIndex;
    private int putIndex;
    private int count;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition notFull = lock.newCondition();
    private final Condition notEmpty = lock.newCondition();

    public static void checkNotNull(Object item) {
        if (item == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    public boolean isFull() {
        return count == items.length;
    }

    /**
     * Adds at the tail, waiting for a free slot. The lock is reentrant, so a caller that already
     * holds it may call this.
     */
    public void enqueue(Object item) {
        checkNotNull(item);
        lock.lock();
        try {
            while (isFull()) {
                notFull.awaitUninterruptibly();
            }
            items[putIndex] = item;
            putIndex = (putIndex + 1) % items.length;
            count++;
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    public void put(E item) throws InterruptedException {
        checkNotNull(item);
        lock.lockInterruptibly();
        try {
            while (isFull()) {
                notFull.await();
            }
            enqueue(item);
        } finally {
            lock.unlock();
        }
    }

    public boolean offer(E item) {
        checkNotNull(item);
        lock.lock();
        try {
            if (isFull()) {
                return false;
            }
            enqueue(item);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public E take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (count == 0) {
                notEmpty.await();
            }
            E item = (E) items[takeIndex];
            items[takeIndex] = null;
            takeIndex = (takeIndex + 1) % items.length;
            count--;
            notFull.signal();
            return item;
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            takeIndex = 0;
            putIndex = 0;
            count = 0;
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
