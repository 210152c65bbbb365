package com.pelratia.bisphoneplus.concurrent;

/**
 * Holds a private initial boolean, a nullable Long limit and an active boolean, all final once
 * constructed.
 */
public final class OptionalFlags {
    private final boolean initial;
    public final Long limit;
    public final boolean active;

    public OptionalFlags(boolean initial, Long limit, boolean active) {
        this.initial = initial;
        this.limit = limit;
        this.active = active;
    }
}
