/* Stand-in for com.adjust.sdk.AdjustEvent (attribution service). */
package com.adjust.sdk;

/**
 * One tracked event, named by its token.
 */
public class AdjustEvent {

    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
