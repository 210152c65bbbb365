package com.pelratia.bisphoneplus.concurrent;

/**
 * Immutable holder for a single primitive long time value.
 */
public final class TimeHolder {
    public final long time;

    public TimeHolder(long time) {
        this.time = time;
    }
}
