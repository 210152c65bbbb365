/*
 * No fields are kept; the class itself is what identifies this event.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class ProfileChangedEvent {
    public ProfileChangedEvent() {
    }
}
