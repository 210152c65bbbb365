/*
 * Immutable holder for one caption string, stored as given, null included.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class Caption {
    public final String caption;

    public Caption(String caption) {
        this.caption = caption;
    }
}
