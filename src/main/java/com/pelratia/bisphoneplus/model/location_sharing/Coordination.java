package com.pelratia.bisphoneplus.model.location_sharing;

/**
 * A shared position: latitude and longitude in degrees, altitude in meters.
 */
public class Coordination {

    private double latitude;
    private double longitude;
    private double altitude;

    public Coordination(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
