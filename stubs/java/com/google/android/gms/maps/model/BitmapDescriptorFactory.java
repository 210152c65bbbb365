/* Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Play services maps). */
package com.google.android.gms.maps.model;

/**
 * Makes the images of markers.
 */
public final class BitmapDescriptorFactory {

    private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

    public static BitmapDescriptor defaultMarker() {
        return DEFAULT_MARKER;
    }
}
