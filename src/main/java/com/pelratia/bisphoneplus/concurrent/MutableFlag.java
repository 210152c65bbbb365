package com.pelratia.bisphoneplus.concurrent;

/**
 * Holder for a single boolean whose public field stays writable after construction.
 */
public final class MutableFlag {
    public boolean enabled;

    public MutableFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
