/*
 * Immutable holder for a single primitive long key.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class KeyHolder {
    public final long key;

    public KeyHolder(long key) {
        this.key = key;
    }
}
