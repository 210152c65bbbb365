/*
 * Holds nothing; a subscriber recognizes this event solely through its class type.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class ChatOpenedEvent {
    public ChatOpenedEvent() {
    }
}
