package com.pelratia.bisphoneplus.model;

import java.util.concurrent.Semaphore;

/**
 * A semaphore that starts with no permits. Its owner releases it once to open it; each user then
 * takes the permit with acquire (or its other names) and gives it back with release.
 */
public final class CountingLatch extends Semaphore {

    public CountingLatch() {
        super(0);
    }

    public void drain() {
        drainPermits();
    }

    public int getCount() {
        return availablePermits();
    }

    public void start() throws InterruptedException {
        acquire();
    }

    public void reset() throws InterruptedException {
        acquire();
    }

    public void chanceToRefresh() throws InterruptedException {
        acquire();
    }

    public void finish() {
        release();
    }

    public void notifyChanged() {
        release();
    }

    public void onInterrupted() {
        drain();
    }
}
