/* Stand-in for com.google.android.gms.location.LocationListener (Play services location). */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the fixes requested through FusedLocationApi.
 */
public interface LocationListener {

    default void onLocationChanged(Location location) {
    }
}
