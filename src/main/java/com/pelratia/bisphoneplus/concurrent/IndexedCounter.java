/*
 * Immutable pair of an int count and a long stamp, set once in the constructor.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class IndexedCounter {
    public final int count;
    public final long stamp;

    public IndexedCounter(int count, long stamp) {
        this.count = count;
        this.stamp = stamp;
    }
}
