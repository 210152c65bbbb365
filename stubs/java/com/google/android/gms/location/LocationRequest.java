/* Stand-in for com.google.android.gms.location.LocationRequest (Play services location): the request is served by android.location.LocationManager. */
package com.google.android.gms.location;

import android.location.LocationManager;

/**
 * How often and how precisely location updates are wanted.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 60 * 60 * 1000L;
    long fastestInterval = interval / 6;
    long maxWaitTime;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        maxWaitTime = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /**
     * The provider of the device that serves this priority: satellites for high accuracy, the
     * network otherwise, and the passive provider where the wanted one is missing.
     */
    String provider(LocationManager manager) {
        String wanted = priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return manager.getAllProviders().contains(wanted) ? wanted : LocationManager.PASSIVE_PROVIDER;
    }

    /**
     * The shortest time between two updates that this request allows.
     */
    long minTime() {
        return Math.min(interval, fastestInterval);
    }
}
