/*
 * Carries no data; its class alone is the whole message to receivers.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class CallLogClearedEvent {
    public CallLogClearedEvent() {
    }
}
