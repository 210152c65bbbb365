package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;

/**
 * Pairs a long time with a ComboCallEntity; the constructor's event argument is stored in the
 * field named entry.
 */
public final class TimedRecord {
    public long time;
    public ComboCallEntity entry;

    public TimedRecord(long time, ComboCallEntity event) {
        this.time = time;
        this.entry = event;
    }
}
