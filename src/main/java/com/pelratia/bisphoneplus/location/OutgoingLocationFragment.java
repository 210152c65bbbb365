/*
 * Lets the user choose which contacts may see their location. ContactsLoadCallback builds the rows
 * and fetches the current watchers, OutgoingSharesCallback marks them and fills both ID sets, and
 * AdapterUpdateRunnable shows the list. Row taps edit selectedShares. The done item runs
 * ShareSyncRunnable in the background, which sends the difference between the sets.
 */
package com.pelratia.bisphoneplus.location;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.SlimWrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.util.HeaderSpacingDecoration;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class OutgoingLocationFragment
        extends BaseDialogFragment
        implements
        Toolbar.OnMenuItemClickListener,
        GroupMemberAdapter.OnMemberSelectedListener {

    /**
     * Notified by the add and remove callbacks after the server accepts a change.
     */
    interface OnSharesChangedListener {
        void onSharesChanged();
    }

    /**
     * Header and contact rows built by ContactsLoadCallback and handed to the adapter by
     * AdapterUpdateRunnable.
     */
    ArrayList<ContactItem> contacts;
    GroupMemberAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SlimWrapContentLinearLayoutManager layoutManager;

    /**
     * IDs already sharing, as the server reported, and updated as adds and removes succeed. The
     * sync compares this set with selectedShares.
     */
    final Set<Long> baseShares = new HashSet<>();
    /**
     * IDs currently selected. The set starts from the existing shares and then changes with each
     * row tap.
     */
    final Set<Long> selectedShares = new HashSet<>();

    /**
     * May be null; both share callbacks check before calling it.
     */
    OnSharesChangedListener doneListener;

    //////////////////////////////////////////////////////////////////////////////
    //////////                                                          //////////
    //////////                       initializers                       //////////
    //////////                                                          //////////
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_sharing_outgoing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.fragment_board_done_menu);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.setTitle(getString(R.string.contacts_select));

        layoutManager = new SlimWrapContentLinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.location_outgoing_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HeaderSpacingDecoration(16));
        adapter = new GroupMemberAdapter(getActivity());
        adapter.selectionListener = this;
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The spinner stays up until AdapterUpdateRunnable hides it, once both contacts and shares
        // have loaded.
        progressBar.setVisibility(View.VISIBLE);
        ContactManager.getInstance().loadContactList(true, new ContactsLoadCallback(this));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.fragment_board_menu_done) {
            // Permission 0 must be granted before syncing. Otherwise it is requested, and
            // onRequestPermissionsResult resumes the sync.
            if (PermissionUtils.isPermissionGranted(0)) {
                syncShares();
            } else {
                PermissionUtils.requestPermission(this, 0, MapFragment.MAP_REQUEST_LOCATION_PERMISSION);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, carries no decision, so nothing is
        // done.
        if (grantResults.length == 0)
            return;
        // The sync runs only for this request code with a grant. A denial leaves the selection
        // unsent.
        if (requestCode == MapFragment.MAP_REQUEST_LOCATION_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            syncShares();
    }

    private void syncShares() {
        // The sync blocks on latches while it waits for network results, so it runs on the
        // background pool rather than the main thread, with priority 3.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new ShareSyncRunnable(this));
    }

    @Override
    public void onMemberSelected(ContactPhonePair contact, boolean selected) {
        if (selected) {
            // A set ignores duplicates, so adding an ID again, or removing one that is absent,
            // changes nothing.
            selectedShares.add(contact.contactEntity.userId);
        } else {
            selectedShares.remove(contact.contactEntity.userId);
        }
    }
}
