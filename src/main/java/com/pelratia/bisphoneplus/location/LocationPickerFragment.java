/*
 * Reads a starting address and coordinates from its arguments, embeds a MapFragment seeded with
 * them and waits for that map to report a send. The chosen address and LatLng go to the listener
 * found at attach time, and then the dialog closes. The listener is cleared on detach, so a send
 * that arrives afterwards is dropped.
 */
package com.pelratia.bisphoneplus.location;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Dialog that hosts a MapFragment and passes the picked address and coordinates on to the
 * fragment that opened it, or the host activity.
 */
public final class LocationPickerFragment
        extends BaseDialogFragment
        implements MapFragment.SendLocationListener {

    public Toolbar toolbar;

    /**
     * Factory to use instead of the constructor. The values go into the arguments bundle, which
     * survives recreation, and onCreate reads them back.
     */
    public static LocationPickerFragment newInstance(String address, double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putDouble(K_EXTRA_LAT, latitude);
        args.putDouble(K_EXTRA_LONG, longitude);
        args.putString(K_EXTRA_ADDRESS, address);

        LocationPickerFragment fragment = new LocationPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String K_EXTRA_LAT = "extra_location_latitude";
    private static final String K_EXTRA_LONG = "extra_location_longitude";
    private static final String K_EXTRA_ADDRESS = "extra_location_address";

    /**
     * Starting point handed to MapFragment; null when the arguments were missing.
     */
    private LatLng location;

    private MapFragment mapFragment;

    private String address = null;

    /**
     * Set in onCreate: true when reading the arguments threw, meaning no bundle was set.
     */
    private boolean noLocationArgs;
    private double latitude;
    private double longitude;

    //////////////////////////////////////////////////////////////////////////////
    //////////                                                          //////////
    //////////                       initializers                       //////////
    //////////                                                          //////////
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getArguments() is null when the fragment was built without newInstance. The
            // resulting NullPointerException is caught below and taken to mean no starting
            // location.
            this.latitude = getArguments().getDouble(K_EXTRA_LAT);
            this.longitude = getArguments().getDouble(K_EXTRA_LONG);
            this.address = getArguments().getString(K_EXTRA_ADDRESS);

            // Bundle.getDouble yields 0.0 for an absent key, so a bundle without coordinates still
            // builds a LatLng at 0, 0.
            this.location = new LatLng(latitude, longitude);
            noLocationArgs = false;
        } catch (NullPointerException e) {
            this.location = null;
            noLocationArgs = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_map, container);
    }

    private OnLocationPickedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment that opened the picker, else the host activity, must implement
        // OnLocationPickedListener, or attaching fails immediately.
        if (getParentFragment() instanceof OnLocationPickedListener)
            listener = (OnLocationPickedListener) getParentFragment();
        else if (getActivity() instanceof OnLocationPickedListener)
            listener = (OnLocationPickedListener) getActivity();
        else
            throw new RuntimeException(context.toString()
                    + " must implement MapMainFragmentInteraction");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the dialog from calling back into a host that has
        // gone.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fresh start creates the MapFragment. After recreation the child manager restores
        // it, so it is looked up in R.id.container instead of being added twice.
        if (savedInstanceState == null) {
            mapFragment = MapFragment.newInstance(location, address);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mapFragment)
                    .commit();
        } else {
            if (getChildFragmentManager().findFragmentById(R.id.container) instanceof MapFragment) {
                mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.container);
            }
        }

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    /**
     * Called by MapFragment. With no listener, as after detach, the choice is ignored and the
     * dialog stays open.
     */
    @Override
    public void onSendLocation(String address, LatLng location) {
        if (listener != null) {
            listener.onLocationPicked(address, location);
            dismiss();
        }
    }

    /**
     * Implemented by the opening fragment or the host activity to receive the chosen address and
     * coordinates.
     */
    public interface OnLocationPickedListener {
        void onLocationPicked(String address, LatLng location);
    }

}
