package com.pelratia.bisphoneplus.concurrent;

/**
 * Stateless type; equality falls back to identity, as equals is not overridden.
 */
public final class TriggerEvent {
    public TriggerEvent() {
    }
}
