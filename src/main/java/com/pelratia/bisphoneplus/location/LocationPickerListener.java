/*
 * Callbacks for a location picker: position and address changes, view clicks and the done action.
 */
package com.pelratia.bisphoneplus.location;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public interface LocationPickerListener {

    void onLocationChanged(LatLng latLng, boolean animate, boolean errorsDisabled);

    void onAddressChanged(String address, String title);

    void onClick(View v);

    void onDoneClicked();
}
