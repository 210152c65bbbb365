package com.pelratia.bisphoneplus.concurrent;

/**
 * Mutable start and end longs; the constructor does not check that start precedes end.
 */
public final class Range {
    public long start;
    public long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
