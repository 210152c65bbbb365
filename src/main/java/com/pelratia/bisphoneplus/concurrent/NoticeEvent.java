package com.pelratia.bisphoneplus.concurrent;

/**
 * Stateless; any instance is equivalent to any other instance.
 */
public final class NoticeEvent {
    public NoticeEvent() {
    }
}
