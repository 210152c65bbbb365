/*
 * Runs a location screen inside a parent LocationPickerFragment, whose toolbar it fills and to
 * which it hands the chosen point. Without coordinate arguments it works in picking mode: it
 * follows the device, lets the user tap or drag a marker, lists nearby venues and offers venue
 * search. With coordinate arguments it shows that fixed point and offers a route button. Control
 * flows from onResume, which connects the Play services client, to onConnected, then
 * updateLocation, then onLocationChanged(LatLng, ...), which moves the camera, places the marker
 * and loads venues. The map arrives separately through onMapReady, which replays onConnected when
 * the client connected first.
 */
package com.pelratia.bisphoneplus.location;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.ServicesUtils;
import com.pelratia.bisphoneplus.ui.component.FlingBehavior;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Map main fragment
 */
public final class MapFragment extends AdjustTrackedFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, View.OnClickListener,
        GoogleMap.OnMapClickListener, LocationPickerListener, OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Argument keys written by newInstance and read back in onCreate; both coordinate keys must be
     * present for viewing mode.
     */
    private static final String EXTRA_CENTER_LONGITUDE = "extra_location_longitude";
    private static final String EXTRA_CENTER_LATITUDE = "extra_location_latitude";
    private static final String EXTRA_CENTER_ADDRESS = "extra_location_address";
    /**
     * Request code passed to startIntentSenderForResult in onConnectionFailed; the result goes to
     * the host activity, not to this fragment.
     */
    private static final int REQUEST_CHECK_SETTINGS = 9000;

    /**
     * Request codes that let onRequestPermissionsResult tell a plain location request apart from
     * one raised by the route button.
     */
    static final int MAP_REQUEST_LOCATION_PERMISSION = 15;
    static final int MAP_REQUEST_MAPS_ROUTE = 18;

    /**
     * A null latlng leaves the fragment without arguments, so onCreate chooses picking mode. A
     * null address is still stored under its key, and onCreate then reads it back as a null
     * routeAddress.
     */
    public static MapFragment newInstance(LatLng latlng, String address) {
        MapFragment map = new MapFragment();
        if (latlng != null) {
            Bundle extras = new Bundle();
            extras.putString(EXTRA_CENTER_ADDRESS, address);
            extras.putDouble(EXTRA_CENTER_LATITUDE, latlng.latitude);
            extras.putDouble(EXTRA_CENTER_LONGITUDE, latlng.longitude);
            map.setArguments(extras);
        }
        return map;
    }

    /**
     * True in picking mode (no argument coordinates) and false in viewing mode; this flag selects
     * menus, listeners, layout margins and whether nearby venues load.
     */
    boolean isCurrentLocation;
    private GoogleApiClient apiClient;
    /**
     * Latest device fix, set both by fused updates and by updateLocation; the route button needs
     * it to be non-null.
     */
    private Location currentLocation = null;
    /**
     * Point that will be sent and around which venues are searched; in viewing mode it starts as
     * the argument coordinates.
     */
    LatLng selectedLocation;
    /**
     * Null until onMapReady, so camera work in onLocationChanged is skipped before then.
     */
    GoogleMap map;
    private SendLocationListener sendListener;
    /**
     * Set in onCreateView; the fallback layout has no map views, so later methods check this flag
     * before touching them.
     */
    boolean hasMapLayout = false;
    /**
     * Display text in the form "name/-/address", built by onAddressChanged and split in
     * onViewCreated; a map tap or marker drag resets it to null.
     */
    private String routeAddress = null;

    /**
     * Must be implemented by the parent fragment, which onAttach enforces; both the toolbar send
     * item and the send button report through it.
     */
    public interface SendLocationListener {
        /**
         * @param address can be null
         */
        void onSendLocation(String address, LatLng location);
    }

    /**
     * Asks for permission index 0 when it is not granted; the answer comes back in
     * onRequestPermissionsResult under MAP_REQUEST_LOCATION_PERMISSION. The layout then depends on
     * whether Play services are up to date.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!PermissionUtils.isPermissionGranted(0)) {
            PermissionUtils.requestPermission(this, 0, MAP_REQUEST_LOCATION_PERMISSION);
        }
        hasMapLayout = ServicesUtils.isGooglePlayServicesUpToDate(getContext());
        if (hasMapLayout)
            return inflater.inflate(R.layout.fragment_map, container, false);
        else
            return inflater.inflate(R.layout.activity_map_download_gps, container, false);
    }


    /**
     * Viewing mode needs both latitude and longitude arguments; with only one of them, or with no
     * arguments, the fragment falls back to picking mode with no selection yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras;
        if ((extras = getArguments()) != null) {
            if (extras.containsKey(EXTRA_CENTER_LATITUDE) && extras.containsKey(EXTRA_CENTER_LONGITUDE)) {
                double latitude = extras.getDouble(EXTRA_CENTER_LATITUDE);
                double longitude = extras.getDouble(EXTRA_CENTER_LONGITUDE);
                if (extras.containsKey(EXTRA_CENTER_ADDRESS))
                    routeAddress = extras.getString(EXTRA_CENTER_ADDRESS);
                selectedLocation = new LatLng(latitude, longitude);
                isCurrentLocation = false;
                return;
            }
        }
        isCurrentLocation = true;
        selectedLocation = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Map-specific views exist only in the map layout, so the fallback layout skips straight
        // to the toolbar setup below.
        if (hasMapLayout && view != null) {
            final CoordinatorLayout.LayoutParams params;
            {
                appBar = (AppBarLayout) view.findViewById(R.id.map_app_bar);
                params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.map_myLocation_fab);
                final RelativeLayout.LayoutParams fabParams = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                fab.setOnClickListener(this);
                searchList = (RecyclerView) view.findViewById(R.id.search_list);
                searchList.setHasFixedSize(true);
                searchProgress = (ProgressBar) view.findViewById(R.id.search_progress);
                blankText = (TextView) view.findViewById(R.id.search_blank_text);
                searchList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                searchAdapter = new LocationAdapter(getActivity(), searchResults, this, true);
                searchList.setAdapter(searchAdapter);
                // This looks up the same app bar again, so appBarParams refers to the same
                // LayoutParams object as params.
                appBar = (AppBarLayout) view.findViewById(R.id.map_app_bar);
                appBarParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                appBarBehavior = new FlingBehavior(getActivity(), null);
                appBarParams.setBehavior(appBarBehavior);
                appBar.setLayoutParams(appBarParams);
                // Returning false stops the user from dragging the app bar itself; it then moves
                // only through setExpanded and the scroll listener below.
                appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                appBarParams.setBehavior(appBarBehavior);
                // In picking mode the route views are hidden and the nearby venue list is set up.
                if (isCurrentLocation) {
                    //Hide Fabs
                    view.findViewById(R.id.layout_map_rout).setVisibility(View.GONE);
                    view.findViewById(R.id.map_rout_fab).setVisibility(View.GONE);
                    // Margins are adjusted only above API 19 (KitKat); on older versions the
                    // layout values stay as they are.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        fabParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_bottom_margin);
                        fabParams.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);
                        fabParams.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);
                    }
                    params.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_app_bar_padding_is_sharing);
                    nearByList = (RecyclerView) view.findViewById(R.id.nearBy_list);
                    nearByList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                    nearByAdapter = new LocationAdapter(getActivity(), nearByResults, this, false);
                    nearByList.setAdapter(nearByAdapter);
                    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                        @Override
                        public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                        }
                    });
                    // A positive dy slides the app bar 200 pixels up and any other dy slides it
                    // back. loadNearbyResults removes this listener the first time it runs.
                    nearByList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                            if (dy > 0) {
                                // Scrolling up
                                appBar.animate().translationY(-200).start();
                            } else {
                                // Scrolling down
                                appBar.animate().translationY(0).start();
                            }
                        }
                    });

                } else {
                    // In viewing mode the route button is active and the nearby list is hidden.
                    final FloatingActionButton routFAB = (FloatingActionButton) view.findViewById(R.id.map_rout_fab);
                    routFAB.setOnClickListener(this);
                    final RelativeLayout.LayoutParams routParams = (RelativeLayout.LayoutParams) routFAB.getLayoutParams();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        // Above KitKat, each button's bottom margin is a sum of two dimensions,
                        // which stacks the my-location button above the route button.
                        routParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_bottom_margin_is_not_sharing) + (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);
                        routParams.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);
                        routParams.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);

                        fabParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_bottom_margin) + (int) Main.appContext.getResources().getDimension(R.dimen.fab_bottom_margin_is_not_sharing);
                        fabParams.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);
                        fabParams.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_right_margin);
                    } else {
                        fabParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_bottom_margin_is_not_sharing);
                    }

                    params.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_app_bar_padding_is_not_sharing);
                    view.findViewById(R.id.nearBy_list).setVisibility(View.GONE);
                    if (view != null && routeAddress != null) {
                        final TextView routTitleText = (TextView) view.findViewById(R.id.map_rout_title);
                        final TextView routDetailText = (TextView) view.findViewById(R.id.map_rout_detail);
                        // Example: "Cafe/-/Main St" gives the title "Cafe" and the detail "Main
                        // St". "/-/Main St" gives an empty title. The title ends at the first
                        // separator, and the detail starts after the last one.
                        if (routeAddress.contains("/-/")) {
                            routDetailText.setText(routeAddress.substring(routeAddress.lastIndexOf("/-/") + 3));
                            routTitleText.setText(routeAddress.substring(0, routeAddress.indexOf("/-/")));
                        } else {
                            routDetailText.setVisibility(View.GONE);
                            routTitleText.setText(routeAddress);
                        }
                    }
                }
            }
        }
        // Requires the parent to be a LocationPickerFragment. The menu is cleared first so that
        // inflating again does not stack duplicate items.
        final Toolbar toolbar = ((LocationPickerFragment) getParentFragment()).toolbar;
        {
            toolbar.getMenu().clear();
            toolbar.setTitle(getString(R.string.location));
        }
        if (hasMapLayout) {
            if (isCurrentLocation) {
                // Only picking mode gets the search menu; viewing mode gets a menu without it.
                toolbar.inflateMenu(R.menu.actionbar_map_activity_is_sharing);
                // Get the SearchView and set the searchable configuration
                {
                    final MenuItem searchItem = toolbar.getMenu().findItem(R.id.actionbar_map_search);
                    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                    final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                    final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                    if (null != searchView) {
                        searchView.setMaxWidth(Integer.MAX_VALUE);
                        // Assumes current activity is the searchable activity
                        searchView.setSearchableInfo(searchableInfo);
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(final String query) {
                                // A search runs only for a non-empty query and once a point is
                                // selected, because venues are searched around selectedLocation.
                                // Until results arrive, the map is swapped for the search layout
                                // and a spinner is shown.
                                if (query != null && !query.equals("")) {
                                    if (null != getView() && selectedLocation != null) {
                                        isSearching = true;
                                        getView().findViewById(R.id.map_layout).setVisibility(View.GONE);
                                        getView().findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
                                        searchProgress.setVisibility(View.VISIBLE);
                                        blankText.setVisibility(View.GONE);
                                        searchList.setVisibility(View.GONE);
                                        MediaDownloader.searchVenues(selectedLocation, true, query, new Callback2() {
                                            @Override
                                            @SuppressWarnings("unchecked")
                                            public void onResult(final Object data) {
                                                final ArrayList<LocationItem> result = (ArrayList<LocationItem>) data;
                                                // Results are applied only while getView() is non-null. An
                                                // empty result shows the blank text and keeps the
                                                // previous searchResults.
                                                if (null != getView()) {
                                                    searchProgress.setVisibility(View.GONE);
                                                    if (result != null && result.size() != 0) {
                                                        searchResults = result;
                                                        searchAdapter.setLocations(result);
                                                        blankText.setVisibility(View.GONE);
                                                        searchList.setVisibility(View.VISIBLE);
                                                    } else {
                                                        blankText.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // Returning false leaves the SearchView to do its own default
                                // submit handling.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(final String query) {
                                return false;
                            }
                        });
                    }
                }
            } else {
                toolbar.inflateMenu(R.menu.actionbar_map_activity);
            }
        }
        // With no point selected a toast is shown; otherwise routeAddress, which may be null, and
        // the point go to the parent.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem item) {
                if (item.getItemId() == R.id.toolbar_item_send) {
                    if (selectedLocation == null)
                        Toast.makeText(Main.appContext, getString(R.string.location_choose_location), Toast.LENGTH_SHORT).show();
                    else
                        sendListener.onSendLocation(routeAddress, selectedLocation);
                    return true;
                } else {
                    return false;
                }
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Main.handleBack(getActivity());
            }
        });
    }

    RecyclerView searchList;
    LocationAdapter searchAdapter;
    private LocationAdapter nearByAdapter;
    SearchView searchView;
    RecyclerView nearByList;
    private AppBarLayout appBar;
    private CoordinatorLayout.LayoutParams appBarParams;
    private AppBarLayout.Behavior appBarBehavior;
    /**
     * Set when a search is submitted and cleared in onDoneClicked, which uses it to decide whether
     * to restore the map layout.
     */
    boolean isSearching;
    boolean nearByScrolled;
    int appBarOffset;
    ArrayList<LocationItem> searchResults;
    private ArrayList<LocationItem> nearByResults;
    TextView blankText;
    ProgressBar searchProgress;

    /**
     * True while the search view is expanded. searchView is assigned only in picking mode with the
     * map layout.
     */
    boolean isSearchOpen() {
        return !searchView.isIconified();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasMapLayout) {
            // The prompt appears only in current-location mode, when the device reports GPS or
            // network location, and when both providers are disabled.
            if (isCurrentLocation && hasLocationFeature()) {
                //noinspection ResourceType
                final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // The settings prompt appears only when both the GPS and network providers are
                // off. Cancel leaves the screen through Main.handleBack.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                    dialog.setTitle(getString(R.string.location_manager));
                    dialog.setMessage(getString(R.string.location_manager_is_disable));
                    dialog.setPositiveButton(getString(R.string.location_enable), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            Main.handleBack(getActivity());
                        }
                    });
                    dialog.setIcon(R.mipmap.ic_launcher);
                    dialog.create().show();

                }
            }
            // Try to obtain the map from the SupportMapFragment.
            if (map == null) {
                final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
            // Called on every pass through this method. The client is built only once, then connect()
            // is invoked on it.
            buildApiClient();
            // connect() is paired with disconnect() in onPause, so the client reconnects on every
            // resume and onConnected runs again.
            apiClient.connect();
        } else {
            if (null != getView()) {
                getView().findViewById(R.id.map_updateGooglePlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    }
                });
            }
        }
    }


    /**
     * An empty grantResults array means the request ended without an answer, so nothing is done.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // A grant only builds the client; connect() is left to onResume.
            case MAP_REQUEST_LOCATION_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    buildApiClient();
                }
                break;
            // After the route request is granted, the client is built only if both points are
            // already known; the route itself is not launched here.
            case MAP_REQUEST_MAPS_ROUTE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (currentLocation != null && selectedLocation != null) {
                        buildApiClient();
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != this.apiClient)
            this.apiClient.disconnect();
    }

    /**
     * Attaching under a parent that does not implement SendLocationListener fails immediately with
     * a RuntimeException.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof SendLocationListener) {
            sendListener = (SendLocationListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement HandleFunctionsInActivity");
        }
    }

    /**
     * Builds the client only once, so repeated calls from onResume and the permission callbacks
     * reuse it.
     */
    private void buildApiClient() {
        if (apiClient == null) {
            this.apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * True if the device reports GPS or network location hardware.
     */
    private boolean hasLocationFeature() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ||
                getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for high-accuracy fixes every second when permitted; these only refresh
     * currentLocation. updateLocation(true, false) then centers the map at zoom 17 with a marker.
     * In viewing mode the selection keeps the argument point, and the second call re-centers on
     * it. Because that is the same reference, no venue load is started.
     */
    @Override
    public void onConnected(final Bundle bundle) {
        final LocationRequest locationRequest = LocationRequest.create();
        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000L);
        if (hasLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
        updateLocation(true, false);
        if (!isCurrentLocation)
            onLocationChanged(selectedLocation, false, false);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only records the fix. The camera and selection move only through updateLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    /**
     * Launches the resolution that Play services offer from the activity. A failure to send the
     * intent is logged, and a failure without any resolution is ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                final Activity activity = getActivity();
                if (connectionResult.hasResolution()) {
                    activity.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                            REQUEST_CHECK_SETTINGS, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Re-centers the selection on the device fix without replacing the marker, and returns true to
     * consume the click.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        updateLocation(false, true);
        return true;
    }

    /**
     * Both branches leave the tapped point selected. The address text and the nearby header (item
     * 0) are cleared because they described the old point. The call below keeps the current zoom,
     * replaces the marker and, since taps are handled only in picking mode, reloads venues.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedLocation == null)
            selectedLocation = new LatLng(latLng.latitude, latLng.longitude);
        else
            selectedLocation = latLng;
        routeAddress = null;
        if (null != nearByAdapter) {
            nearByAdapter.address = null;
            nearByAdapter.notifyItemChanged(0);
        }
        onLocationChanged(latLng, true, true);
    }

    /**
     * Takes the dropped marker position as the selection. The camera is not moved and venues are
     * not reloaded here.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        selectedLocation = marker.getPosition();
        routeAddress = null;
    }

    @Override
    public void onClick(View v) {
        // The view is disabled while the click is handled and enabled again at the end of every
        // branch.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.map_myLocation_fab:
                if (!PermissionUtils.isPermissionGranted(0)) {
                    PermissionUtils.requestPermission(this, 0, MAP_REQUEST_LOCATION_PERMISSION);
                } else {
                    updateLocation(false, true);
                }
                break;
            case R.id.map_rout_fab:
                if (!PermissionUtils.isPermissionGranted(0)) {
                    PermissionUtils.requestPermission(this, 0, MAP_REQUEST_MAPS_ROUTE);
                } else {
                    // The URL is formatted with Locale.US so that %f uses a dot and six decimals,
                    // e.g. saddr=35.700000,51.400000. Nothing happens until a device fix exists.
                    if (currentLocation != null && selectedLocation != null)
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", currentLocation.getLatitude(), currentLocation.getLongitude(), selectedLocation.latitude, selectedLocation.longitude))));
                }
                break;
            case R.id.refresh_foursquare:
                // Venues are refreshed only once a point is selected.
                if (selectedLocation != null)
                    loadNearbyResults();
                break;
            case R.id.send_map:
                if (selectedLocation == null)
                    Toast.makeText(Main.appContext, getString(R.string.location_choose_location), Toast.LENGTH_SHORT).show();
                else
                    sendListener.onSendLocation(routeAddress, selectedLocation);
                break;

        }
        v.setEnabled(true);
    }

    @Override
    public void onLocationChanged(final LatLng latlng, final boolean fromScroll, final boolean isCurrent) {
        if (latlng != selectedLocation) {
            selectedLocation = latlng;
            if (!isCurrent) {
                loadNearbyResults();
            }
        }
        if (map == null)
            return;
        CameraUpdate update;
        if (fromScroll)
            update = buildCameraUpdate(latlng, map.getCameraPosition().zoom);
        else
            update = buildCameraUpdate(latlng, 17.0F);

        map.moveCamera(update);
        // For a current point, all markers are cleared and one draggable default marker is placed;
        // a null point is rejected at this step.
        if (isCurrent) {
            map.clear();
            final MarkerOptions markerOptions = new MarkerOptions();
            if (latlng == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }
            markerOptions.position(latlng);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
            markerOptions.draggable(true);
            map.addMarker(markerOptions);
            if (isCurrentLocation)
                loadNearbyResults();
        }
    }


    @Override
    public void onAddressChanged(String address, String name) {
        StringBuilder builder = new StringBuilder();
        boolean hasName = false;
        if (null != name && !name.equals("")) {
            hasName = true;
            builder.append(name);
            builder.append("/-/");
        }
        if (null != address && !address.equals("")) {
            if (hasName) {
                builder.append(address);
            } else {
                builder.append("/-/");
                builder.append(address);

            }
        }
        this.routeAddress = builder.toString();
    }

    @Override
    public void onDoneClicked() {
        if (null == getView()) return;
        if (isCurrentLocation) {
            nearByList.scrollToPosition(0);
            nearByList.getLayoutManager().scrollToPosition(0);
            nearByAdapter.address = routeAddress;
            nearByAdapter.notifyItemChanged(0);
        }
        if (isSearching) {
            getView().findViewById(R.id.map_layout).setVisibility(View.VISIBLE);
            blankText.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.search_layout).setVisibility(View.GONE);
        }
        if (null != searchAdapter)
            searchAdapter.setLocations(null);
        if (null != appBar)
            appBar.setExpanded(true);
        // The call repeats until the view reports itself iconified, since a call on a view with
        // query text can clear only the text.
        while (isSearchOpen()) {
            searchView.setIconified(true);
        }
        isSearching = false;
    }

    /**
     * Builds a north-up, untilted camera at the given target and zoom.
     */
    private static CameraUpdate buildCameraUpdate(final LatLng position, final float zoom) {
        final CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(position);
        builder.zoom(zoom);
        builder.bearing(0.0F);
        builder.tilt(0.0F);
        return CameraUpdateFactory.newCameraPosition(builder.build());
    }

    private void loadNearbyResults() {
        // Removes every scroll listener from the nearby list, including the app bar slide, then
        // searches venues around selectedLocation with no query. An empty or null result keeps the
        // previous list.
        nearByList.clearOnScrollListeners();
        MediaDownloader.searchVenues(selectedLocation, false, null, new Callback2() {
            @Override
            public void onResult(final Object data) {
                final ArrayList result = (ArrayList) data;
                if (result != null && result.size() != 0) {
                    nearByResults = result;
                    nearByAdapter.setLocations(nearByResults);
                }
            }
        });
    }

    /**
     * Refreshes the fix from the fused provider's last location when allowed; otherwise the
     * previous fix is kept. In picking mode with no fix at all, the error is logged and the map is
     * left untouched. setOnCenter moves the selection to the fix even in viewing mode, and the
     * camera then goes there at zoom 17.
     */
    private void updateLocation(final boolean setMarker, final boolean setOnCenter) {
        if (hasLocationFeature() && hasLocationPermission()) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        if (currentLocation == null && isCurrentLocation) {
            Main.logger.error("MapMainFragment: Location not found!");
            return;
        }
        if ((isCurrentLocation || setOnCenter) && currentLocation != null)
            selectedLocation = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        onLocationChanged(selectedLocation, false, setMarker);
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings = map.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings = map.getUiSettings();
            uiSettings.setCompassEnabled(true);
            if (hasLocationFeature() && hasLocationPermission()) {
                map.setMyLocationEnabled(true);
                map.setOnMyLocationButtonClickListener(this);
            }
            if (isCurrentLocation) {
                map.setOnMapClickListener(this);
                map.setOnMarkerDragListener(this);
            }
            if (apiClient != null && apiClient.isConnected())
                onConnected(null);
        }
    }
}
