package com.pelratia.bisphoneplus.concurrent;

/**
 * Immutable pair of two primitive longs, first and second.
 */
public final class LongPair {
    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
