/* Stand-in for com.google.android.gms.location.LocationResult (Play services location): reads the fix that android.location.LocationManager puts in its intent. */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * The fix delivered with a location update intent.
 */
public final class LocationResult {

    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    /**
     * Null when the intent carries no fix.
     */
    public static LocationResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            return null;
        }
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : new LocationResult(location);
    }

    public Location getLastLocation() {
        return location;
    }
}
