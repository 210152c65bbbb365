/*
 * Has no fields, so handlers tell it apart from other events only by type.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class CallLogUpdatedEvent {
    public CallLogUpdatedEvent() {
    }
}
