/*
 * Immutable pair of an int index and a long value.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class IndexedValue {
    public final int index;
    public final long value;

    public IndexedValue(int index, long value) {
        this.index = index;
        this.value = value;
    }
}
