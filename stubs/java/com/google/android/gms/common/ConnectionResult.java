/* Stand-in for com.google.android.gms.common.ConnectionResult (Play services). */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * The outcome of a connection to Google Play services, with the intent that resolves a failure.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
