/*
 * Carries no payload; receivers can match it only by its class.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class FinishedMediaPlayerEvent {
    public FinishedMediaPlayerEvent() {
    }
}
