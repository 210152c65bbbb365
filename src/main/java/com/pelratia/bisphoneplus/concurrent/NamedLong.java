package com.pelratia.bisphoneplus.concurrent;

/**
 * Pairs a name with a boxed Long, so the value may be null.
 */
public final class NamedLong {
    public final String name;
    public final Long value;

    public NamedLong(String name, Long value) {
        this.name = name;
        this.value = value;
    }
}
