/* Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Play services maps): nothing is drawn. */
package com.google.android.gms.maps.model;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
