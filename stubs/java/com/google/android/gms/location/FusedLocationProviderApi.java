/* Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Play services location): hands on to android.location.LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Location updates and the last known fix, through a connected GoogleApiClient. Updates stop when
 * the client disconnects.
 */
public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Unlike the fused provider, which combines sources, this stub serves the request from one
        // LocationManager provider chosen by priority, with updates delivered on the main looper.
        manager.requestLocationUpdates(request.provider(manager), request.minTime(), request.smallestDisplacement,
                updates, Looper.getMainLooper());
        client.onDisconnect(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(updates);
            }
        });
    }

    /**
     * The newest fix any enabled provider knows, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest timestamp across enabled providers stands in for the fused provider's
            // last fix.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
