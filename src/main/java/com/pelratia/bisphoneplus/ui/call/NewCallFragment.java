/*
 * Shows a dialog screen listing contacts under letter headers, lets the user filter them by name
 * and starts a call to the chosen one. onViewCreated wires the toolbar search, starts an
 * asynchronous contact load whose result buildSections turns into header and contact rows, and
 * hands that list to a ContactsAdapter. Typing calls filterContacts, which either restores the
 * sectioned list or shows a flat list of matches, edited in place with item notifications. Picking
 * a contact opens a call dialog; if permission is missing, the callee is stored in the pending
 * fields and the call starts from onRequestPermissionsResult.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.SlimWrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.HeaderSpacingDecoration;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.voip.CallManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NewCallFragment extends BaseDialogFragment
        implements View.OnClickListener, ContactsAdapter.ContactSelectListener {

    public static NewCallFragment newInstance() {
        return new NewCallFragment();
    }

    ProgressBar progressBar;
    CustomRecycleView recyclerView;
    View emptyView;
    TextView emptyViewText;
    SearchView searchView;
    ContactsAdapter adapter;
    WrapContentLinearLayoutManager wrapLayoutManager;
    SlimWrapContentLinearLayoutManager slimLayoutManager;
    /**
     * Null until a non-empty search yields matches; it is then the same list object the adapter
     * shows, so every add or remove on it must be paired with the matching notifyItem call.
     */
    ArrayList<ContactItem> filteredContacts;
    /**
     * Full sectioned list from buildSections; null until the contact load finishes, which is why
     * filterContacts returns early before then.
     */
    ArrayList<ContactItem> allContacts;
    /**
     * Kept across a permission request: the id and name are read back in
     * onRequestPermissionsResult, and pendingCalloutFlag picks a free call (false) or a callout
     * (true).
     */
    private Long pendingCalleeId;
    private String pendingCalleeName = null;
    private boolean pendingCalloutFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        /* UI */
        if (getView() != null) {

            progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            // Two layout managers are kept and swapped by filterContacts: the slim one for the
            // sectioned list, the wrap one for flat search results.
            slimLayoutManager = new SlimWrapContentLinearLayoutManager(getActivity());
            wrapLayoutManager = new WrapContentLinearLayoutManager(getActivity());
            recyclerView = (CustomRecycleView) getView().findViewById(R.id.fragment_contact_recycler_view);
            recyclerView.setLayoutManager(slimLayoutManager);
            recyclerView.addItemDecoration(new HeaderSpacingDecoration(16));
            emptyView = getView().findViewById(R.id.all_empty_view);
            emptyViewText = (TextView) getView().findViewById(R.id.fragment_main_empty_view_text_view);
            getView().findViewById(R.id.empty_view_chat_all_contact_button).setOnClickListener(this);

        }
        if (getView() != null) {

            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.new_message_activity_action_bar_menu);
            toolbar.setNavigationIcon(R.drawable.ic_nav_back);
            toolbar.setTitle(getString(R.string.contacts_select));
            searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().
                    findItem(R.id.contact_menu_search));

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            if (searchView != null) {
                // Lets the expanded search field take the full toolbar width.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setSearchableInfo(searchableInfo);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Filters on every keystroke; returning false leaves the SearchView's
                        // default handling in place.
                        filterContacts(newText);
                        return false;
                    }
                });

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back first collapses an open search field; only a back press with the
                        // field already closed leaves the screen.
                        if (!searchView.isIconified()) {
                            searchView.setIconified(true);
                        } else {
                            setSearchActive(false);

                        }
                    }
                });
            }
        }

        progressBar.setVisibility(View.VISIBLE);
        // The callback builds the rows on whatever thread calls it, then posts the UI updates to
        // Main.mainHandler; the posted code reads adapter, which is assigned at the end of this
        // method.
        ContactManager.getInstance().loadContactList(false, new Callback2() {
            @Override
            public void onResult(Object result) {
                List<ContactPhonePair> contactPhonePairs = (List<ContactPhonePair>) result;
                final ArrayList<ContactItem> loadedContacts = new ArrayList<>();
                buildSections(contactPhonePairs, loadedContacts);
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        allContacts = loadedContacts;
                        progressBar.setVisibility(View.INVISIBLE);
                        // updateItems does not notify by itself; with an empty query,
                        // filterContacts resets to the full list and calls notifyDataSetChanged,
                        // while text typed during loading is applied as a filter instead.
                        adapter.updateItems(allContacts, false);
                        if (searchView != null && searchView.getQuery() != null) {
                            filterContacts(searchView.getQuery().toString());
                        }
                        if (allContacts == null || allContacts.size() == 0) {
                            recyclerView.setEmptyView(emptyView);
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setEmptyViewVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // allContacts is still null here, so the list starts with zero rows until the load result
        // arrives.
        adapter = new ContactsAdapter(getActivity(), allContacts);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Leaving search mode while the search field is already closed leaves the screen.
     */
    private void setSearchActive(boolean active) {
        if (!active) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty_view_chat_all_contact_button) {
            AppUtils.openAddContact(getActivity());
        }
    }

    @Override
    public void onContactSelected(final PhoneEntity selectedContact) {
        if (!isAdded()) {
            return;
        }
        // Phone type 4 gets only the callout confirmation; every other type can choose between a
        // free call and a callout.
        if (selectedContact.type != 4) {
            CharSequence[] items = {getString(R.string.call_free_call),
                    getString(R.string.call_callout_lowercase)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyleInfo);
            String callSbFormat = getString(R.string.call_call_sombody);
            builder.setTitle(String.format(Locale.getDefault(), callSbFormat, selectedContact.name));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: //FreeCall
                            // Calls need the network state SYNCED; otherwise a failure message is
                            // posted and no call starts.
                            if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
                                pendingCalloutFlag = false;
                                // Without permission 2 the callee id is saved and the request goes
                                // out with code 14, which onRequestPermissionsResult checks before
                                // starting the free call.
                                if (!PermissionUtils.isPermissionGranted(2)) {
                                    pendingCalleeId = selectedContact.defaultContactId;
                                    PermissionUtils.requestPermission(NewCallFragment.this, 2, 14);
                                    return;
                                } else {
                                    CallManager2.getInstance().startAppCall(selectedContact.defaultContactId);
                                }
                            } else {
                                AlertMessage.postCallFailure("can not connect to server");
                                return;
                            }
                            break;
                        case 1: //CallOut
                            if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
                                // The flag is set before the permission check so that a later
                                // grant is routed to startOutgoingCall; the phone number waits in
                                // pendingCalleeName.
                                pendingCalloutFlag = true;
                                if (!PermissionUtils.isPermissionGranted(2)) {
                                    pendingCalleeName = selectedContact.phone;
                                    pendingCalleeId = selectedContact.defaultContactId;
                                    PermissionUtils.requestPermission(NewCallFragment.this, 2, 14);
                                } else {
                                    CallManager2.getInstance().startOutgoingCall(selectedContact.defaultContactId, selectedContact.phone);
                                    dialog.dismiss();
                                }

                            } else {
                                AlertMessage.postCallFailure("can not connect to server");
                            }
                            break;
                        default:
                            return;
                    }
                    // Case 1 always reaches this line, even after its own dismiss; case 0 reaches
                    // it only once the free call has started.
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyleInfo);

            builder.setTitle(R.string.call_make_callout);
            String calloutMsg = getString(R.string.call_callout_dialog_message);
            String message = String.format(Locale.getDefault(), calloutMsg, selectedContact.name);
            builder.setMessage(message);

            // Same network and permission rules as the callout item of the other dialog.
            builder.setPositiveButton(R.string.call_callout, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
                        pendingCalloutFlag = true;
                        if (!PermissionUtils.isPermissionGranted(2)) {
                            pendingCalleeName = selectedContact.phone;
                            pendingCalleeId = selectedContact.defaultContactId;
                            PermissionUtils.requestPermission(NewCallFragment.this, 2, 14);
                        } else {
                            CallManager2.getInstance().startOutgoingCall(selectedContact.defaultContactId, selectedContact.phone);
                            dialog.dismiss();
                        }
                    } else {
                        AlertMessage.postCallFailure("can not connect to server");
                    }
                }
            });
            builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty results; the stored callee is then left
        // unused.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 14:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A free call is chosen when an id is pending and the callout flag is off;
                    // otherwise a callout starts only if a phone number was stored.
                    if (pendingCalleeId != null && !pendingCalloutFlag) {
                        CallManager2.getInstance().startAppCall(pendingCalleeId);
                    } else if (pendingCalleeName != null) {
                        CallManager2.getInstance().startOutgoingCall(pendingCalleeId, pendingCalleeName);
                    }
                }
                break;
        }
    }

    /**
     * Appends a header row each time the upper-cased first letter of the name changes, followed by
     * one row per contact. A sorted input gives one header per letter. A null or empty name is
     * placed under a "#" header.
     */
    private static void buildSections(List<ContactPhonePair> sortedItems, ArrayList<ContactItem> addList) {
        // A computed title is never empty, so this start value makes the first contact always open
        // a section.
        String headerTitle = "";
        int headersCount = 0;

        // Pre-increment then modulo 2 makes the values -1, 0, 1, 0, 1 across successive headers.
        int sectionId = -1; /* 0 and then 1 and again 0*/
        int lastHeaderInversedPos = 0;

        for (int i = 0, size = sortedItems.size(); i < size; ++i) {
            String name = sortedItems.get(i).phoneEntity.name;
            String newTitle = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();

            if (!TextUtils.equals(headerTitle, newTitle)) {
                sectionId = ++sectionId % 2;
                // The index the header gets in addList when addList starts empty: contacts before
                // it plus headers before it. For Ali, Amir, Bob the rows are [A, Ali, Amir, B,
                // Bob]; B is made at i = 2 after one header, so its value is 3, and Bob carries 3
                // and sectionId 1.
                lastHeaderInversedPos = i + headersCount;
                headersCount++;
                addList.add(new ContactItem(newTitle, sectionId, lastHeaderInversedPos, true, false, sortedItems.get(i)));
                headerTitle = newTitle;
            }
            // Every contact row carries the title, sectionId and header index of the section it
            // sits in.
            addList.add(new ContactItem(newTitle, sectionId, lastHeaderInversedPos, false, false, sortedItems.get(i)));
        }
    }

    /**
     * Empty text restores the sectioned list; other text builds a flat, unsectioned list of
     * matches and reconciles it with what is shown.
     */
    private void filterContacts(String searchText) {
        if (allContacts == null) {
            return;
        }
        if (searchText == null || searchText.length() == 0) {
            filteredContacts = null;
            adapter.updateItems(allContacts, false);
            adapter.notifyDataSetChanged();
            recyclerView.setLayoutManager(slimLayoutManager);
            recyclerView.setEmptyViewVisibility(View.GONE);
            if (allContacts.size() == 0) {
                recyclerView.setEmptyView(emptyView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
            }
            return;
        }

        recyclerView.setLayoutManager(wrapLayoutManager);

        ArrayList<ContactItem> newFiltered = new ArrayList<>();

        for (ContactItem contact : allContacts) {

            // Headers and contacts with no name are skipped; the match is a case-insensitive
            // substring test on the name.
            if (contact.isHeader ||
                    contact.contact.phoneEntity.name == null ||
                    !contact.contact.phoneEntity.name.toLowerCase().contains(searchText.toLowerCase()))

                continue;


            // Matches are fresh items with an empty title, sectionId 1 and index 0 that share the
            // contact pair.
            newFiltered.add(new ContactItem("", 1, 0, false, false, contact.contact));
        }

        recyclerView.setEmptyViewVisibility(View.GONE);
        // No matches: the adapter gets the empty list, the "no results" text becomes the empty
        // view, and filteredContacts is emptied so the next match list is copied in whole.
        if (newFiltered.size() == 0) {
            if (filteredContacts != null) {
                filteredContacts.clear();
            }
            adapter.updateItems(newFiltered, true);
            adapter.notifyDataSetChanged();
            String text = getString(R.string.conversation_no_results);
            emptyViewText.setText(text);
            recyclerView.setEmptyView(emptyViewText);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else if (filteredContacts == null || filteredContacts.size() == 0) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            filteredContacts = new ArrayList<>(newFiltered);
            adapter.updateItems(filteredContacts, true);
        } else {
            // Otherwise the shown list is edited in place into newFiltered. Both are walked in
            // name order, i over new matches and j over shown rows: equal names advance both, a
            // new name sorting earlier is inserted at j, a shown name sorting earlier is removed.
            // For shown [Ali, Bob] and new [Ali, Amir, Bob]: Ali matches, Amir is inserted at 1,
            // Bob matches.
            int i = 0;
            int j = 0;

            while (i != newFiltered.size() || j != filteredContacts.size()) {

                // New list exhausted: leftover shown rows are removed from the end backwards, so
                // the indices still to be removed do not shift.
                if (i == newFiltered.size()) {
                    for (int it = filteredContacts.size() - 1; it >= j; it--) {
                        filteredContacts.remove(it);
                        adapter.notifyItemRemoved(it);
                    }

                    break;
                } else if (j == filteredContacts.size()) {
                    while (i < newFiltered.size()) {
                        filteredContacts.add(newFiltered.get(i));
                        adapter.notifyItemInserted(filteredContacts.size() - 1);
                        i++;
                    }
                    break;
                }

                if (newFiltered.get(i).contact.phoneEntity.name.equals(filteredContacts.get(j).contact.phoneEntity.name)) {
                    filteredContacts.get(i).index = 1;
                    filteredContacts.get(i).sectionId = 0;
                    i++;
                    j++;
                } else if (newFiltered.get(i).contact.phoneEntity.name.toLowerCase().compareTo(filteredContacts.get(j).contact.phoneEntity.name.toLowerCase()) < 0) {
                    filteredContacts.add(j, newFiltered.get(i));
                    filteredContacts.get(j).index = 1;
                    filteredContacts.get(j).sectionId = 0;
                    adapter.notifyItemInserted(j);
                    i++;
                    j++;
                } else if (newFiltered.get(i).contact.phoneEntity.name.toLowerCase().compareTo(filteredContacts.get(j).contact.phoneEntity.name.toLowerCase()) > 0) {
                    filteredContacts.remove(j);
                    adapter.notifyItemRemoved(j);
                }
            }
        }
    }
}
