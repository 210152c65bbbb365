/*
 * Reports an analytics event to the Adjust SDK for the given event token; exceptions are printed
 * and any other throwable is dropped, so tracking never throws to its caller.
 */
package com.pelratia.bisphoneplus.common;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public final class EventTracker {

    public static String eventTokenOne = "740vm5";

    public static String eventTokenTwo = "cltpvu";

    public static void trackEvent(final String token) {
        try {
            final AdjustEvent event = new AdjustEvent(token);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
    }
}
