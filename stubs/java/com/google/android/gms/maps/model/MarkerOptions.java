/* Stand-in for com.google.android.gms.maps.model.MarkerOptions (Play services maps). */
package com.google.android.gms.maps.model;

/**
 * What a marker added to the map looks like and where it stands.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
