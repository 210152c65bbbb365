/* Stand-in for com.google.android.gms.maps.model.Marker (Play services maps): a marker of the plain map stand-in. */
package com.google.android.gms.maps.model;

/**
 * A marker placed on the map.
 */
public final class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
