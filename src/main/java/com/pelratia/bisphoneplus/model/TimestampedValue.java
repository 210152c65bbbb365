/*
 * Pairs an int with the wall-clock time in milliseconds when the object was made; the no-arg
 * constructor leaves the value at 0.
 */
package com.pelratia.bisphoneplus.model;

public final class TimestampedValue {

    public int value;
    public long createdAt;

    public TimestampedValue() {
        createdAt = System.currentTimeMillis();
    }

    public TimestampedValue(int newValue) {
        value = newValue;
        createdAt = System.currentTimeMillis();
    }
}
