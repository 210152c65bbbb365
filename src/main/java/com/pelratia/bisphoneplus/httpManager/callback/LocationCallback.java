/*
 * One-method listener for an address string with its latitude and longitude.
 */
package com.pelratia.bisphoneplus.httpManager.callback;

public interface LocationCallback {
    void onLocationUpdate(String address, double lat, double lng);
}
