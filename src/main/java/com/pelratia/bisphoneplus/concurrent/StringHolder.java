package com.pelratia.bisphoneplus.concurrent;

/**
 * Immutable holder for one text string, stored as given.
 */
public final class StringHolder {
    public final String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
