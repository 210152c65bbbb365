/*
 * Immutable holder for a single primitive boolean, fixed at construction.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class Flag {
    public final boolean value;

    public Flag(boolean value) {
        this.value = value;
    }
}
