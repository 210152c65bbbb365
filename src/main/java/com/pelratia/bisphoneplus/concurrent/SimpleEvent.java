package com.pelratia.bisphoneplus.concurrent;

/**
 * Stateless; equals and hashCode come from Object, so they are identity-based.
 */
public final class SimpleEvent {
    public SimpleEvent() {
    }
}
