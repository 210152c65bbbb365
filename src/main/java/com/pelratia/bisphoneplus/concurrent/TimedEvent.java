package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.CallEntity;

/**
 * Pairs a long time with a CallEntity; both fields stay public and writable.
 */
public final class TimedEvent {
    public long time;
    public CallEntity event;

    public TimedEvent(long time, CallEntity event) {
        this.time = time;
        this.event = event;
    }
}
