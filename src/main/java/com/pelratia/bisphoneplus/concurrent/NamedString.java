package com.pelratia.bisphoneplus.concurrent;

/**
 * Immutable holder for one name string, stored as given.
 */
public final class NamedString {
    public final String name;

    public NamedString(String name) {
        this.name = name;
    }
}
