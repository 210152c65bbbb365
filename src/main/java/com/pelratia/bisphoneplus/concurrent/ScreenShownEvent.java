package com.pelratia.bisphoneplus.concurrent;

/**
 * Has no fields; posted when a screen has been shown.
 */
public final class ScreenShownEvent {
    public ScreenShownEvent() {
    }
}
