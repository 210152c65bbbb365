package com.pelratia.bisphoneplus.concurrent;

/**
 * Immutable pair of a long time and a text string.
 */
public final class TimestampedText {
    public final long time;
    public final String text;

    public TimestampedText(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
