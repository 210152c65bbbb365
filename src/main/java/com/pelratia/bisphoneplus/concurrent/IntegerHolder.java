/*
 * Immutable holder for a boxed Integer, so the number may be null.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class IntegerHolder {
    public final Integer number;

    public IntegerHolder(Integer number) {
        this.number = number;
    }
}
