/*
 * Shows the location-sharing screen. It holds a vertical incoming list filled from
 * getWatchingList, a horizontal outgoing strip filled from getWatcherList, and a switch that
 * starts or stops sending the user's own location. When Google Play services is not up to date,
 * only a prompt to update it is shown and none of the list views are set up. Each list loads in
 * two asynchronous steps: a LocationSharingApi call, then a ContactManager lookup by phone. Every
 * view change is posted to Main.mainHandler and finally applied by LocationListUpdater. Tapping an
 * incoming contact fetches that contact's shared location and opens it in a
 * LocationPickerFragment.
 */
package com.pelratia.bisphoneplus.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.httpManager.LocationSharingApi;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.model.location_sharing.GetLocResponseItem;
import com.pelratia.bisphoneplus.model.location_sharing.GetWatchingResponseBody;
import com.pelratia.bisphoneplus.model.location_sharing.LocShareItem;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.util.HeaderSpacingDecoration;
import com.pelratia.bisphoneplus.util.ServicesUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * main page of location sharing, this main page has two section one is for who is watching my location and one is for those who i am following
 */
public final class ShareLocationFragment extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        LocationContactAdapter.OnContactClickListener, OutgoingLocationFragment.OnSharesChangedListener,
        LocationPickerFragment.OnLocationPickedListener {

    /**
     * These view fields are assigned only in onViewCreated when isIncoming is true. On the Play
     * services update screen they stay null.
     */
    ProgressBar incomingProgress, outgoingProgress;
    CustomRecycleView incomingRecycler;
    View emptyTextView;
    View emptyView;
    LocationContactAdapter incomingAdapter, outgoingAdapter;
    /**
     * Despite its name, this holds whether Google Play services is up to date. It decides both the
     * layout and whether the lists are set up.
     */
    private boolean isIncoming = false;

    @Deprecated
    public ShareLocationFragment() {
    }

    public static ShareLocationFragment newInstance() {
        ShareLocationFragment fragment = new ShareLocationFragment();
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed once in onCreate, so onCreateView and onViewCreated both branch on the same
        // value.
        isIncoming = ServicesUtils.isGooglePlayServicesUpToDate(getContext());

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ShareLocationFragment"));

        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isIncoming) {
            return inflater.inflate(R.layout.fragment_location_sharing_incoming, container, false);
        } else {
            return inflater.inflate(R.layout.activity_map_download_gps, container, false);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isIncoming) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.location_share_location);
            toolbar.setNavigationIcon(R.drawable.ic_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismiss();
                }
            });

            view.findViewById(R.id.add_follower_layout).setOnClickListener(this);
            RoundedImageView addFollowerView = (RoundedImageView) view.findViewById(R.id.location_add_followers);
            addFollowerView.setImageResource(R.drawable.ic_add_followers);

            incomingRecycler = (CustomRecycleView) view.findViewById(R.id.location_incoming_recycler_view);
            CustomRecycleView outgoingRecycler = (CustomRecycleView) view.findViewById(R.id.location_outgoing_recycler_view);

            emptyTextView = view.findViewById(R.id.location_empty_text);
            emptyView = view.findViewById(R.id.location_empty_view);
            view.findViewById(R.id.disco_empty_view_retry_button).setOnClickListener(this);

            incomingProgress = (ProgressBar) view.findViewById(R.id.progress);
            outgoingProgress = (ProgressBar) view.findViewById(R.id.outGoingProgress);

            incomingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The incoming list scrolls vertically, while the outgoing strip is a horizontal row.
            outgoingRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            incomingRecycler.addItemDecoration(new HeaderSpacingDecoration(16));


            // Only the incoming adapter gets a click listener and the group row layout, so taps on
            // outgoing rows do nothing.
            incomingAdapter = new LocationContactAdapter(getActivity(), true);
            incomingAdapter.listener = this;

            outgoingAdapter = new LocationContactAdapter(getActivity(), false);

            incomingRecycler.setAdapter(incomingAdapter);
            outgoingRecycler.setAdapter(outgoingAdapter);

            SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.share_location_switch);

            // The saved state is applied before the listener is attached, so restoring the switch
            // neither calls startSharing nor removes updates.
            switchCompat.setChecked(PreferenceScope.OTHER.getBoolean("locationSharingSubmitEnabled", false));
            switchCompat.setOnCheckedChangeListener(this);

            // Both loads start at once and finish independently of each other.
            loadIncomingShares();
            loadOutgoingShares();

        } else {
            view.findViewById(R.id.map_updateGooglePlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the Play services store page through a chooser, so any app that
                    // handles market links can be picked.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                    startActivity(Intent.createChooser(myIntent, getString(R.string.location_select_your_store)));
                }
            });
        }
    }



    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onPause() {
        super.onPause();
    }


    /**
     * Callbacks may arrive off the UI thread, so every view change is posted to the main handler.
     */
    private void loadOutgoingShares() {

        // Both callers, onViewCreated and onSharesChanged, run on the main thread, so the spinner
        // is shown directly here.
        outgoingProgress.setVisibility(View.VISIBLE);

        LocationSharingApi.getInstance().getWatcherList(false, new Callback2() {
            @Override
            public void onResult(Object result) {

                List<LocShareItem> list = (List<LocShareItem>) result;

                // On a missing list, or when isAdded() is false, only the spinner is hidden and the
                // adapter keeps its current rows; an empty list also clears the adapter.
                if (!isAdded() || list == null || list.size() == 0) {

                    // Evaluated when the callback fires and captured for the posted runnable. For
                    // example, an empty list while the fragment is added gives true, and the
                    // adapter is set to null items, showing zero rows. A null list gives false, so
                    // only the spinner is hidden.
                    final boolean clearRows = isAdded() && list != null && list.size() == 0;
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (clearRows)
                                new LocationListUpdater(outgoingAdapter, null, outgoingProgress).run();
                            else
                                outgoingProgress.setVisibility(View.GONE);
                        }
                    });

                    return;
                }

                final ArrayList<String> phoneList = new ArrayList<>(list.size());
                // Keeps only items whose appId equals the current user's. Each kept identity is
                // turned into a string and used as a phone number for the contact lookup. For
                // example, three items where one has a different appId give a list of two.
                for (LocShareItem item : list) {
                    if (item.getAppId() == UserAccount.getInstance().appId)
                        phoneList.add("" + item.getIdentity());
                }

                // If every item was filtered out, the strip is cleared just as for an empty
                // response.
                if (phoneList.size() == 0) {
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new LocationListUpdater(outgoingAdapter, null, outgoingProgress).run();
                        }
                    });

                    return;
                }

                ContactManager.getInstance().loadContactsByPhones(phoneList, new Callback2() {
                    @Override
                    public void onResult(Object result) {
                        List<ContactPhonePair> pairs = (List<ContactPhonePair>) result;
                        // When no contact matches, or the fragment has been detached, the strip
                        // keeps its previous rows and only the spinner is hidden.
                        if (!isAdded() || pairs == null || pairs.size() == 0) {
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    outgoingProgress.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        Main.mainHandler.post(new LocationListUpdater(outgoingAdapter, pairs, outgoingProgress));
                    }
                });
            }
        });
    }

    private void loadIncomingShares() {

        // Posted to the main handler, so the spinner and empty-view changes run after any view
        // update already queued there. This applies to the retry button as well as the first load.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                incomingProgress.setVisibility(View.VISIBLE);
                incomingRecycler.setEmptyViewVisibility(View.INVISIBLE);
            }
        });

        LocationSharingApi.getInstance().getWatchingList(false, null, null, new Callback2() {
            @Override
            public void onResult(Object result) {

                // Once the fragment is detached, the callback leaves every view untouched.
                if (!isAdded())
                    return;


                GetWatchingResponseBody body = (GetWatchingResponseBody) result;


                // A null body is handled apart from an empty list: it sets the recycler's empty
                // view to emptyView, while the empty-list case below uses emptyTextView.
                if (body == null) {
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            incomingProgress.setVisibility(View.GONE);
                            incomingRecycler.setEmptyView(emptyView);
                            incomingRecycler.setEmptyViewVisibility(View.VISIBLE);
                        }
                    });

                    return;
                }

                if (body.getList() == null || body.getList().size() == 0) {
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            incomingProgress.setVisibility(View.GONE);
                            incomingRecycler.setEmptyView(emptyTextView);
                            incomingRecycler.setEmptyViewVisibility(View.VISIBLE);
                        }
                    });

                    return;
                }

                // Two parallel lists of the same identities: the strings go to the phone lookup
                // and the longs are compared against each found contact's userId.
                final ArrayList<String> idStrings = new ArrayList<>(body.getList().size());
                final ArrayList<Long> idLongs = new ArrayList<>(body.getList().size());

                Main.logger.info("incoming shares count " + body.getList().size());

                for (LocShareItem item : body.getList()) {
                    idStrings.add("" + item.getIdentity());
                    idLongs.add(item.getIdentity());
                }


                ContactManager.getInstance().loadContactsByPhones(idStrings, new Callback2() {
                    @Override
                    public void onResult(Object result) {
                        List<ContactPhonePair> pairsFound = (List<ContactPhonePair>) result;

                        if (idStrings.size() > pairsFound.size()) {
                            List<Long> toRemove = new ArrayList<>(idLongs);
                            for (ContactPhonePair pair : pairsFound) {
                                if (idLongs.contains(pair.contactEntity.userId)) {
                                    toRemove.remove(pair.contactEntity.userId);
                                }
                            }
                        }

                        // The found contacts replace the adapter rows even when fewer were found
                        // than were asked for, so identities without a matching contact simply get
                        // no row.
                        if (isAdded())
                            Main.mainHandler.post(new LocationListUpdater(incomingAdapter, pairsFound, incomingProgress));
                    }
                });
            }
        });
    }

    @Override
    public final void onContactClick(final ContactPhonePair pair) {

        // Sends the tapped contact's userId to fetch its shared location. The reply may arrive
        // after the fragment has gone, which the isAdded check below handles.
        LocationSharingApi.getInstance().getSharedLocation(false, pair.contactEntity.userId, new Callback2() {
            @Override
            public void onResult(Object result) {
                List<GetLocResponseItem> list = (List<GetLocResponseItem>) result;
                if (!isAdded())
                    return;

                if (list == null || list.size() == 0) {
                    Main.showMessage(getString(R.string.location_not_available));
                    return;
                }

                // Only the first entry is used: its time is formatted as a date label and passed
                // with its latitude and longitude.
                LocationPickerFragment.newInstance(TimeFormatter.formatDateTime(getContext(), list.get(0).getTime()),
                        list.get(0).getCoordination().getLatitude(),
                        list.get(0).getCoordination().getLongitude()).show(getChildFragmentManager(), "");
            }
        });

    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_follower_layout:
                // The share picker opens only while device location is on. Otherwise the system
                // location settings screen opens instead.
                if (ServicesUtils.isLocationEnabled(getContext())) {
                    OutgoingLocationFragment bottomFragment = new OutgoingLocationFragment();
                    // Set so the picker can call onSharesChanged, which reloads the outgoing
                    // strip.
                    bottomFragment.doneListener = this;
                    bottomFragment.show(getChildFragmentManager(), "");

                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                break;

            case R.id.disco_empty_view_retry_button:
                loadIncomingShares();
                break;
        }


    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.share_location_switch:
                if (isChecked) {
                    // Turning the switch on goes through startSharing, which still registers
                    // nothing for an unregistered user or when no location permission is granted.
                    LocationSharingManager.getInstance().startSharing(getContext());
                } else {
                    LocationSharingManager locationSharingManager = LocationSharingManager.getInstance();
                    // Uses the manager's own PendingIntent, so the registration made in
                    // startSharing is the one removed; the preference flag is then cleared.
                    locationSharingManager.locationClient.removeLocationUpdates(locationSharingManager.pendingIntent);
                    PreferenceScope.OTHER.putBoolean("locationSharingSubmitEnabled", false);
                }
                break;
        }

    }

    @Override
    public final void onSharesChanged() {
        loadOutgoingShares();
    }

    @Override
    public final void onLocationPicked(String dateLabel, LatLng location) {

    }


    /**
     * Applies a finished load on the main thread: it replaces the adapter's whole list, refreshes
     * every row and hides the given spinner. Passing null items empties the list, since the
     * adapter counts null as zero rows.
     */
    static final class LocationListUpdater implements Runnable {

        private List<ContactPhonePair> items;
        private LocationContactAdapter adapter;
        private ProgressBar progressBar;

        LocationListUpdater(LocationContactAdapter adapter, List<ContactPhonePair> items, ProgressBar progressBar) {
            this.adapter = adapter;
            this.items = items;
            this.progressBar = progressBar;
        }

        @Override
        public void run() {
            adapter.items = items;
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

}
