/*
 * Stateless event type; a subscriber distinguishes it purely by its class.
 */
package com.pelratia.bisphoneplus.events;

public final class StickersChangedEvent {
    public StickersChangedEvent() {
    }
}
