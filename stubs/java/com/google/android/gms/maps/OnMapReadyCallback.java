/* Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Play services maps). */
package com.google.android.gms.maps;

/**
 * Told when the map of a SupportMapFragment can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
