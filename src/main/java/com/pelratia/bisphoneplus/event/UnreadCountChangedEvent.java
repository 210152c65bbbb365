/*
 * Has no fields; only its class tells receivers what this event is.
 */
package com.pelratia.bisphoneplus.event;

public final class UnreadCountChangedEvent {
    public UnreadCountChangedEvent() {
    }
}
