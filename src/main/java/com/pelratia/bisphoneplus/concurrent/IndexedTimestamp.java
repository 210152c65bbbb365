/*
 * Immutable pair of an int index and a long timestamp, fixed at construction.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class IndexedTimestamp {
    public final int index;
    public final long timestamp;

    public IndexedTimestamp(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }
}
