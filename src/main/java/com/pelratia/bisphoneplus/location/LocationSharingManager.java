/*
 * Holds one process-wide fused location client and a PendingIntent aimed at
 * LocationSharingService, both created once from the application context. startSharing first
 * records in preferences that sharing is on. If a location permission is granted, it then
 * registers a balanced-power request, and the system delivers each update to the service through
 * that PendingIntent. To stop, callers pass the same pendingIntent to the client's
 * removeLocationUpdates, and the fragment reaches both fields directly for that.
 */
package com.pelratia.bisphoneplus.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * this class manages receiving location updates from the fused location api, which are then submitted to the server
 */
public class LocationSharingManager {

    /**
     * Declared volatile so that the double-checked read in getInstance sees a fully constructed
     * instance from any thread.
     */
    private static volatile LocationSharingManager instance;

    FusedLocationProviderClient locationClient;
    PendingIntent pendingIntent;

    public static LocationSharingManager getInstance() {

        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (LocationSharingManager.class) {
                if (instance == null)
                    instance = new LocationSharingManager(Main.appContext);
            }
        }


        return instance;
    }

    private LocationSharingManager(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        // With FLAG_UPDATE_CURRENT an equal intent yields the same PendingIntent, which is what
        // lets removeLocationUpdates later match and cancel this registration.
        pendingIntent = PendingIntent.getService(context, 724839, new Intent(context, LocationSharingService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public final void startSharing(Context context) {

        // An unregistered user gets neither the preference change nor a location request.
        if (!UserAccount.getInstance().isRegistered()) {
            return;
        }
        // Written before the permission check, so the switch preference reads true even when no
        // updates end up registered.
        PreferenceScope.OTHER.putBoolean("locationSharingSubmitEnabled", true);
        int finePermission = ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int coarsePermission = ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        // 0 is PackageManager.PERMISSION_GRANTED, and either the fine or the coarse permission is
        // enough.
        if (finePermission == 0 || coarsePermission == 0) {
            int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

            LocationRequest request = LocationRequest.create().setPriority(priority);

            // Updates come no faster than every 60 s and aim for every 6 min. They may be batched
            // for up to 30 min and arrive only after at least 500 m of movement.
            request.setFastestInterval(60 * 1000);

            request = request.setInterval(360 * 1000);

            request.setMaxWaitTime(30 * 60 * 1000);
            request.setSmallestDisplacement(500);

            locationClient.requestLocationUpdates(request, pendingIntent);
        } else {
            Main.logger.warn("Location Permission Not Acquired");
        }

    }
}
