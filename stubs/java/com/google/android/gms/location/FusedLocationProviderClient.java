/* Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Play services location): hands on to android.location.LocationManager. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

/**
 * Sends location updates to a PendingIntent, which receives LocationManager's intents.
 */
public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Returns nothing here, unlike the library client, which returns a Task, and one
     * LocationManager provider serves the request.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(request.provider(manager), request.minTime(), request.smallestDisplacement, callbackIntent);
    }

    public void removeLocationUpdates(PendingIntent callbackIntent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(callbackIntent);
    }
}
