/*
 * Immutable holder for one label string, stored as given.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class Label {
    public final String label;

    public Label(String label) {
        this.label = label;
    }
}
