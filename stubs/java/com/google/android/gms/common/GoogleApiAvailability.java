/* Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services): this machine has no Play services. */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Tells whether Google Play services can be used on this device.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
