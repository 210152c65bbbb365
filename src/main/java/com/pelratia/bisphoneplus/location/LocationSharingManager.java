package com.pelratia.bisphoneplus.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.google.android.gms.common.internal.ac;
import com.google.android.gms.location.LocationRequest;

/**
 * this class manages receiving location updates from the fused location api, which are then submitted to the server
 */
public class LocationSharingManager {

    private static LocationSharingManager instance;

    com.google.android.gms.location.b locationClient;
    PendingIntent pendingIntent;

    /**
     * Created once, from Main's application context, so the client and PendingIntent outlive any
     * caller's context.
     */
    public static LocationSharingManager getInstance() {

        if (instance == null) {
            synchronized (LocationSharingManager.class) {
                if (instance == null)
                    instance = new LocationSharingManager(Main.appContext);
            }
        }


        return instance;
    }

    private LocationSharingManager(Context context) {
        locationClient = com.google.android.gms.location.e.a(context);
        // The fixed request code and FLAG_UPDATE_CURRENT make every call resolve to the same
        // PendingIntent, so ShareLocationFragment can remove the updates with this object.
        pendingIntent = PendingIntent.getService(context, 724839, new Intent(context, LocationSharingService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public final void startSharing(Context context) {

        // Unregistered accounts get nothing: the flag is not stored and no updates are requested.
        if (!UserAccount.getInstance().isRegistered()) {
            return;
        }
        // The flag is stored before the permission check, so the switch reads as on even when no
        // updates start.
        PreferenceScope.OTHER.putBoolean2("locationSharingSubmitEnabled", true);
        int finePermission = android.support.v4.app.a_2.a(context, "android.permission.ACCESS_FINE_LOCATION");
        int coarsePermission = android.support.v4.app.a_2.a(context, "android.permission.ACCESS_COARSE_LOCATION");
        // Either the fine or the coarse permission is enough to request updates.
        if (finePermission == 0 || coarsePermission == 0) {
            int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

            LocationRequest request = LocationRequest.create().a(priority);

            // Durations are in milliseconds: 60 * 1000 is one minute, 360 * 1000 six minutes, 30 *
            // 60 * 1000 thirty minutes.
            LocationRequest.b(60 * 1000);
            request.b = true;
            request.a = 60 * 1000;

            request = request.a(360 * 1000);
            LocationRequest.b(30 * 60 * 1000);

            request.d = 30 * 60 * 1000;
            request.c_3 = 500;

            ac.a(com.google.android.gms.location.e.b.a(((com.google.android.gms.common.api.c) locationClient).e_3, request, pendingIntent));
        } else {
            Main.logger.warn("Location Permission Not Acquired");
        }

    }
}
