/*
 * Carries no fields, so a receiver tells it apart only by its class.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class AvatarDownloadedEvent {
    public AvatarDownloadedEvent() {
    }
}
