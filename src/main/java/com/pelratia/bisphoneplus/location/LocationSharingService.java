/*
 * Receives the fused location updates that the system delivers through the PendingIntent
 * registered by LocationSharingManager. For each one it forwards only the most recent fix to
 * LocationSharingApi.submitLocation. The service cannot be bound and asks not to be restarted
 * after it is killed.
 */
package com.pelratia.bisphoneplus.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.httpManager.LocationSharingApi;
import com.google.android.gms.location.LocationResult;

/**
 * Used by the location sharing manager to receive location updates from the fused location api and submit them
 */
public class LocationSharingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no location result, so there is nothing to submit.
        if (intent == null)
            return START_NOT_STICKY;


        try {
            LocationResult result = LocationResult.extractResult(intent);

            if (result != null && result.getLastLocation() != null) {
                // When the result is a batch, only getLastLocation is sent and the earlier fixes
                // in it are dropped.
                LocationSharingApi.getInstance().submitLocation(false, result.getLastLocation(), null);
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }


        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
