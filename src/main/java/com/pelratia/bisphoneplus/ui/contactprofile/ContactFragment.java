/*
 * Shows contacts in a RecyclerView, with a toolbar spinner that switches between two lists loaded
 * from ContactManager. One list is kept in allContacts and the other in contacts, and each is
 * turned into alphabetical sections with header rows. A search box in the parent
 * ContactFragment2's toolbar filters by name: the first non-empty result replaces the shown rows,
 * and later results are merged row by row so the adapter gets single insert and remove
 * notifications. Tapping a row hands the chosen contact to a ForwardListener found at attach time.
 * EventBus events reload both lists or refresh a visible avatar, and listLock serialises
 * rebuilding allContacts with filtering.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ContactsChangedEvent;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.HeaderSpacingDecoration;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.SlimWrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.settings.ChatLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ContactFragment extends AdjustTrackedFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, ContactListAdapter.ContactClickListener {
    public SearchView searchView;
    /**
     * Set in onAttach and cleared in onDetach; onItemClick does nothing while it is null.
     */
    ForwardListener listener;
    /**
     * Sectioned rows built by loadContactList and replaced wholesale on each load; null until the
     * first load posts its result.
     */
    ArrayList<ContactItem> contacts;
    /**
     * Rows shown while a query is active; null when the query is empty, and edited in place by
     * applySearchResults so its positions match the notifications sent to the adapter.
     */
    private ArrayList<ContactItem> searchResults;
    /**
     * Sectioned rows built by loadAllContactList while holding listLock; null until that method
     * first runs.
     */
    ArrayList<ContactItem> allContacts;
    /**
     * One adapter per list; the recycler view is pointed at whichever one matches the selected tab
     * or the list being searched.
     */
    ContactListAdapter contactsAdapter;
    ContactListAdapter allContactsAdapter;
    ProgressBar progressBar;
    CustomRecycleView recyclerView;
    /**
     * Used for the sectioned lists, with searchLayoutManager swapped in while a query is
     * non-empty; onContactInfoChangedEvent reads visible positions from this one.
     */
    SlimWrapContentLinearLayoutManager slimLayoutManager;
    WrapContentLinearLayoutManager searchLayoutManager;
    View allEmptyView;
    View bisphoneEmptyView;
    ImageView allEmptyImage;
    ImageView bisphoneEmptyImage;;
    private TextView emptyViewText;
    private Toolbar toolbar;
    /**
     * True when opened for forwarding; it hides the add-contact menu item and makes a tap call
     * onMessageForwardOther.
     */
    private boolean forwardMode;
    /**
     * True while spinner position 0 is selected and false for position 1; it decides which list
     * clicks, filtering and avatar refreshes index into.
     */
    private boolean loadAllContacts;
    /**
     * Fair lock held while allContacts is rebuilt and while filterContacts reads the lists and
     * searchResults.
     */
    ReentrantLock listLock = new ReentrantLock(true);
    /**
     * Reset in onCreate and cleared at the end of onViewCreated, so the toolbar spinner gets its
     * adapter and listener only on the first view creation of this instance.
     */
    boolean initialLoad = true;

    public ContactFragment() {
    }

    /**
     * Stores both flags under the keys onCreate reads back; a fragment created without arguments
     * falls back to forwardMode false and loadAllContacts true.
     */
    public static ContactFragment newInstance(boolean forwardMode, boolean loadAllContacts) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putBoolean("forward_mode", forwardMode);
        args.putBoolean("load_all_contacts", loadAllContacts);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is switched only when the selected position differs from the current tab:
     * position 0 while loadAllContacts is false, or position 1 while it is true. Reselecting the
     * current tab changes only the flag. Switching to position 0 starts loadAllContactList if it
     * never ran. That load is asynchronous, so the empty view chosen here reflects the list as it
     * stands, and it is set again when the load posts its result.
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0 && !loadAllContacts) {
            if (allContacts == null) loadAllContactList();
            allContactsAdapter.updateItems(allContacts, false);
            allContactsAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(allContactsAdapter);
            if (allContacts == null || allContacts.size() == 0) {
                recyclerView.setEmptyView(allEmptyView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                if (AppUtils.isTablet())    allEmptyImage.setVisibility(View.INVISIBLE);
            } else
                recyclerView.setEmptyViewVisibility(View.GONE);
        } else if (position == 1 && loadAllContacts) {
            // No load is started for this tab because loadContactList runs on every view creation
            // whatever the tab.
            recyclerView.setAdapter(contactsAdapter);
            if (contacts == null || contacts.size() == 0) {
                recyclerView.setEmptyView(bisphoneEmptyView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                if (AppUtils.isTablet())    bisphoneEmptyImage.setVisibility(View.INVISIBLE);
            } else
                recyclerView.setEmptyViewVisibility(View.GONE);
        }
        // The flag is updated last because the branches above compare the new position against the
        // previous tab.
        if (position == 0)
            loadAllContacts = true;
        else if (position == 1)
            loadAllContacts = false;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The position indexes searchResults when search is true, otherwise the current tab's list.
     * Each source is checked for null first, so a tap before loading finishes is ignored. Example:
     * with rows [header A, Ann, Amy], position 1 resolves to Ann's pair.
     */
    @Override
    public final void onItemClick(int position, boolean search) {
        if (listener == null)   return;

        ContactForwardData data = new ContactForwardData();
        ContactPhonePair contact;
        // Forward mode resolves against search results or the list of the current tab.
        // Position must index the list the current adapter is showing.
        if (forwardMode) {
            if (search) {
                if (searchResults == null)  return;
                contact = searchResults.get(position).contact;
            } else if (loadAllContacts) {
                if (allContacts == null)    return;
                contact = allContacts.get(position).contact;
            } else {
                if (contacts == null)   return;
                contact = contacts.get(position).contact;
            }
            // In forward mode only the entity and its userId are passed on, and the
            // ContactForwardData built above goes unused.
            listener.onMessageForwardOther(contact.contactEntity, contact.contactEntity.userId);
        } else {
            if (search) {
                if (searchResults == null)  return;
                contact = searchResults.get(position).contact;
            } else if (loadAllContacts) {
                if (allContacts == null)    return;
                contact = allContacts.get(position).contact;
            } else {
                if (contacts == null)   return;
                contact = contacts.get(position).contact;
            }
            // contactId and userId both take the entity's userId, and displayName and name both
            // take the phone entry's name.
            data.contactId = contact.contactEntity.userId;
            data.userId = contact.contactEntity.userId;
            data.displayName = contact.phoneEntity.name;
            data.groupCount = contact.contactEntity.groupCount;
            data.phoneNumber = contact.phoneEntity.phone;
            data.name = contact.phoneEntity.name;
            data.type = contact.phoneEntity.type;
            data.avatarUrl = contact.contactEntity.avatarUrl;
            data.phoneId = contact.contactEntity.phoneId;

            listener.onContactForwarded(data);
        }
    }

    /**
     * Registering here pairs with unregistering in onDestroy, so both event handlers stay active
     * across view recreation for as long as the fragment exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLoad = true;
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            forwardMode = getArguments().getBoolean("forward_mode", false);
            loadAllContacts = getArguments().getBoolean("load_all_contacts", true);
        } else {
            forwardMode = false;
            loadAllContacts = true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    /**
     * Builds the recycler view and empty views, wires the parent toolbar, then creates both
     * adapters over the current lists and starts loading. A recreated view therefore shows lists
     * kept from an earlier view at once while a reload runs.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            slimLayoutManager = new SlimWrapContentLinearLayoutManager(getActivity());
            searchLayoutManager = new WrapContentLinearLayoutManager(getActivity());

            recyclerView = (CustomRecycleView) getView().findViewById(R.id.fragment_contact_recycler_view);
            progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            recyclerView.setLayoutManager(slimLayoutManager);
            recyclerView.addItemDecoration(new HeaderSpacingDecoration(16));

            bisphoneEmptyView = getView().findViewById(R.id.bisphone_empty_view);
            allEmptyView = getView().findViewById(R.id.all_empty_view);
            emptyViewText = (TextView) getView().findViewById(R.id.fragment_main_empty_view_text_view);
            getView().findViewById(R.id.empty_view_chat_button).setOnClickListener(this);
            getView().findViewById(R.id.empty_view_chat_all_contact_button).setOnClickListener(this);
            bisphoneEmptyImage = (ImageView) getView().findViewById(R.id.empty_view_bisphone_image);
            allEmptyImage = (ImageView) getView().findViewById(R.id.empty_view_all_image);;

            // The toolbar is borrowed only when hosted inside ContactFragment2; otherwise
            // searchView stays null and no query ever reaches filterContacts from here.
            if (getParentFragment() instanceof ContactFragment2) {
                toolbar = ((ContactFragment2)getParentFragment()).toolbar;
                Menu menu = toolbar.getMenu();
                // Clearing before inflating keeps repeated view creations from stacking duplicate
                // menu items.
                menu.clear();
                toolbar.inflateMenu(R.menu.contact_activity_action_bar_menu);
                MenuItem item = menu.findItem(R.id.contact_menu_add_contact);
                if (forwardMode)
                    item.setVisible(false);
                toolbar.setOnMenuItemClickListener(this);

                searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.contact_menu_search));
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                if (searchView != null) {
                    // Lets the search field stretch across the whole toolbar instead of its
                    // default maximum width.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    searchView.setSearchableInfo(info);
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public final boolean onQueryTextChange(String text) {
                            // Filtering runs on every keystroke; returning false leaves the
                            // SearchView's default handling in place.
                            filterContacts(text);
                            return false;
                        }

                        @Override
                        public final boolean onQueryTextSubmit(String query) {
                            return false;
                        }
                    });
                }

                if (initialLoad) {
                    Spinner mSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.spinner_nav);
                    ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                            R.array.spinner_contact_fragment, R.layout.spinner_custom_item);

                    mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
                    mSpinner.setAdapter(mSpinnerAdapter);
                    mSpinner.setOnItemSelectedListener(this);
                }
            }
        }

        contactsAdapter = new ContactListAdapter(getActivity(), contacts, this);
        allContactsAdapter = new ContactListAdapter(getActivity(), allContacts, this);
        if (loadAllContacts) recyclerView.setAdapter(allContactsAdapter);
        else recyclerView.setAdapter(contactsAdapter);
        // All contacts are loaded only when that tab is shown first, while contacts is always
        // loaded.
        if (loadAllContacts) loadAllContactList();
        loadContactList();
        initialLoad = false;
    }

    /**
     * The parent fragment is preferred over the context as listener; if neither implements
     * ForwardListener, attaching ends in a RuntimeException.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ForwardListener)
            listener = (ForwardListener) getParentFragment();
        else if (context instanceof ForwardListener)
            listener = (ForwardListener) context;
        else
            throw new RuntimeException(getParentFragment().toString() + " must implement OnForwardFragmentInteractionListener");
    }

    /**
     * Older attach callback; it sets the listener only when the activity implements
     * ForwardListener and leaves it unchanged otherwise.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ForwardListener)
            listener = (ForwardListener) activity;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so a click arriving after detach is dropped by the null check in onItemClick.
        listener = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The progress bar is shown only when there is nothing yet to display, so a reload over
     * existing rows stays quiet. The sectioned list is built in the callback and handed to the
     * main handler. There it is stored, any active query is reapplied, contactsAdapter is
     * refreshed, and the bisphone empty view is chosen when the list is empty.
     */
    private void loadContactList() {
        if (contacts == null || contacts.size() == 0)
            progressBar.setVisibility(View.VISIBLE);
        ContactManager.getInstance().loadContactList(true, new Callback2() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                List<ContactPhonePair> userList = (List<ContactPhonePair>) result;
                int index;
                String firstChar;
                String lastFirstChar = "";
                int id = -1, count = 0, begIndex = 0;
                final ArrayList<ContactItem> newContacts = new ArrayList<>();
                int size = userList.size();

                // Insert a section header before the first contact of each initial letter
                for (index = 0; index < size; ++index) {
                    // Items are grouped by the upper-cased first character of the name, so
                    // grouping assumes userList arrives ordered by name. A null or empty name
                    // goes under "#".
                    firstChar = TextUtils.isEmpty(userList.get(index).phoneEntity.name) ? "#" : userList.get(index).phoneEntity.name.substring(0, 1).toUpperCase();
                    if (!TextUtils.equals(lastFirstChar, firstChar))    {
                        // The modulo makes id alternate 0, 1, 0, ... from one section to the next.
                        id++;
                        id %= 2;
                        lastFirstChar = firstChar;
                        // begIndex is the contact index plus the headers already added, which is
                        // the position the new header row takes. Example: Ann, Amy, Bob gives
                        // begIndex 0 for A; at Bob, index is 2 and count is 1, so begIndex is 3,
                        // matching [hA, Ann, Amy, hB, Bob].
                        begIndex = index + count;
                        count++;
                        // A header row carries the same ContactPhonePair as the first contact of
                        // its section.
                        newContacts.add(new ContactItem(firstChar, id, begIndex, true, false, userList.get(index)));
                    }
                    newContacts.add(new ContactItem(firstChar, id, begIndex, false, false, userList.get(index)));
                }

                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // contacts is assigned before the isAdded check, so a list loaded while
                        // the fragment is not added is still kept.
                        contacts = newContacts;
                        if (!isAdded() || isDetached()) return;
                        // Reapplying an active query rebuilds the search results from the new
                        // data.
                        if (searchView != null && searchView.getQuery() != null && searchView.getQuery().toString().length() > 0)
                            filterContacts(searchView.getQuery().toString());
                        progressBar.setVisibility(View.INVISIBLE);
                        if (contactsAdapter != null) {
                            contactsAdapter.updateItems(contacts, false);
                            contactsAdapter.notifyDataSetChanged();
                        }
                        if (contacts == null || contacts.size() == 0) {
                            recyclerView.setEmptyView(bisphoneEmptyView);
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            if (AppUtils.isTablet()) bisphoneEmptyImage.setVisibility(View.INVISIBLE);
                        } else
                            recyclerView.setEmptyViewVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Unlike loadContactList, the rows are built directly into allContacts while holding listLock,
     * so filterContacts, which takes the same lock, waits for the rebuild to finish. The lock is
     * released once the UI update is posted, not when that update runs.
     */
    private void loadAllContactList() {
        if (allContacts == null || allContacts.size() == 0)
            progressBar.setVisibility(View.VISIBLE);
        ContactManager.getInstance().loadContactList(false, new Callback2() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                List<ContactPhonePair> userList = (List<ContactPhonePair>) result;
                listLock.lock();
                try {
                    int index;
                    String firstChar;
                    String lastFirstChar = "";
                    int id = -1, count = 0, begIndex = 0;
                    allContacts = new ArrayList<>();
                    int size = userList.size();

                    // Insert a section header before the first contact of each initial letter
                    for (index = 0; index < size; ++index) {
                        firstChar = TextUtils.isEmpty(userList.get(index).phoneEntity.name) ? "#" : userList.get(index).phoneEntity.name.substring(0, 1).toUpperCase();
                        if (!TextUtils.equals(lastFirstChar, firstChar))    {
                            id++;
                            id %= 2;
                            lastFirstChar = firstChar;
                            begIndex = index + count;
                            count++;
                            allContacts.add(new ContactItem(firstChar, id, begIndex, true, false, userList.get(index)));
                        }
                        allContacts.add(new ContactItem(firstChar, id, begIndex, false, false, userList.get(index)));
                    }

                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Returns without touching views when the fragment is gone, though
                            // allContacts has already been replaced in the callback.
                            if (!isAdded() || isDetached()) return;
                            progressBar.setVisibility(View.INVISIBLE);
                            if (allContactsAdapter != null) {
                                allContactsAdapter.updateItems(allContacts, false);
                                allContactsAdapter.notifyDataSetChanged();
                            }
                            // Here the adapter is refreshed before the query is reapplied, so an
                            // active search ends up showing filtered rows.
                            if (searchView != null && searchView.getQuery() != null && searchView.getQuery().toString().length() > 0)
                                filterContacts(searchView.getQuery().toString());
                            if (allContacts == null || allContacts.size() == 0) {
                                recyclerView.setEmptyView(allEmptyView);
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                if (AppUtils.isTablet()) allEmptyImage.setVisibility(View.INVISIBLE);
                            } else
                                recyclerView.setEmptyViewVisibility(View.GONE);
                        }
                    });
                } finally {
                    listLock.unlock();
                }
            }
        });
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.contact_menu_add_contact) {
            AppUtils.openAddContact(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null or empty query clears searchResults and restores the sectioned layout and the current
     * tab's full list. A non-empty query switches to the plain search layout. It searches
     * allContacts whenever that list exists, pointing the view at allContactsAdapter even on
     * position 1, and falls back to contacts only when allContacts is null. Matching is a
     * case-insensitive substring test on the phone name, skipping header rows and nameless
     * contacts; for example, "an" matches Joanna and ANDY but not Bob.
     */
    public final void filterContacts(String text) {
        listLock.lock();
        try {
            // Nothing has loaded, so there is nothing to filter; the finally block still releases
            // the lock.
            if (allContacts == null && contacts == null)    return;
            if (text == null || text.length() == 0) {
                searchResults = null;
                recyclerView.setLayoutManager(slimLayoutManager);
                if (loadAllContacts) {
                    allContactsAdapter.updateItems(allContacts, false);
                    allContactsAdapter.notifyDataSetChanged();
                    recyclerView.setEmptyViewVisibility(View.GONE);
                    if (allContacts == null || allContacts.size() == 0) {
                        recyclerView.setEmptyView(allEmptyView);
                        recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        if (AppUtils.isTablet()) allEmptyImage.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    contactsAdapter.updateItems(contacts, false);
                    contactsAdapter.notifyDataSetChanged();
                    // A search may have pointed the view at allContactsAdapter while on this tab,
                    // so the bisphone adapter is attached again here.
                    recyclerView.setAdapter(contactsAdapter);
                    recyclerView.setEmptyViewVisibility(View.GONE);
                    if (contacts == null || contacts.size() == 0) {
                        recyclerView.setEmptyView(bisphoneEmptyView);
                        recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        if (AppUtils.isTablet()) bisphoneEmptyImage.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }

            recyclerView.setLayoutManager(searchLayoutManager);
            if (allContacts != null) {
                if (!loadAllContacts)
                    recyclerView.setAdapter(allContactsAdapter);
                List<ContactItem> filteredResults = new ArrayList<>();
                for (ContactItem tmpContact : allContacts) {
                    if (!tmpContact.isHeader && tmpContact.contact.phoneEntity.name != null && tmpContact.contact.phoneEntity.name.toLowerCase().contains(text.toLowerCase()))
                        filteredResults.add(new ContactItem("", 1, 0, false, false, tmpContact.contact));
                }
                applySearchResults(allContactsAdapter, filteredResults);
            } else if (contacts != null) {
                List<ContactItem> filteredResults = new ArrayList<>();
                for (ContactItem tmpContact : contacts) {
                    if (!tmpContact.isHeader && tmpContact.contact.phoneEntity.name != null && tmpContact.contact.phoneEntity.name.toLowerCase().contains(text.toLowerCase()))
                        filteredResults.add(new ContactItem("", 1, 0, false, false, tmpContact.contact));
                }
                applySearchResults(contactsAdapter, filteredResults);
            }
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Keeps searchResults and the adapter in step. No matches clears the rows and shows
     * emptyViewText. A first non-empty result replaces the list with a copy and refreshes
     * everything. Later results are merged with cursor i over the new items and j over the shown
     * ones, and each removal or insertion is reported by position.
     */
    private void applySearchResults(ContactListAdapter adapter, List<ContactItem> newResultItems) {
        recyclerView.setEmptyViewVisibility(View.GONE);
        if (newResultItems.size() == 0) {
            if (searchResults != null)  searchResults.clear();
            adapter.updateItems(newResultItems, true);
            adapter.notifyDataSetChanged();
            recyclerView.setEmptyView(emptyViewText);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            if (searchResults == null || searchResults.size() == 0) {
                searchResults = new ArrayList<>(newResultItems);
                adapter.updateItems(searchResults, true);
                adapter.notifyDataSetChanged();
            } else {
                // Merge the sorted new results into the shown list with per-item notifications
                int i = 0, j = 0;
                // Example: shown [Amy, Bob] and new [Bob, Cal]. Bob sorts after Amy, so Amy is
                // removed at 0. Bob equals Bob, so both cursors advance. The shown list is then
                // exhausted, so Cal is appended and reported at 1, leaving [Bob, Cal].
                for (; i != newResultItems.size() || j != searchResults.size(); ) {
                    if (i == newResultItems.size()) {
                        // Leftover shown rows are removed from the end backwards, so each reported
                        // position is still correct at the moment it is notified.
                        for (int k = searchResults.size() - 1; k >= j; k--) {
                            searchResults.remove(k);
                            adapter.notifyItemRemoved(k);
                        }
                        break;
                    }
                    if (j == searchResults.size()) {
                        for (; i < newResultItems.size(); ) {
                            searchResults.add(newResultItems.get(i));
                            i++;
                            adapter.notifyItemInserted(searchResults.size() - 1);
                        }
                        break;
                    }
                    // Equality uses the exact name but ordering uses the lower-cased name, so the
                    // walk expects both lists ordered by lower-cased name.
                    if (newResultItems.get(i).contact.phoneEntity.name.equals(searchResults.get(j).contact.phoneEntity.name)) {
                        searchResults.get(i).index = 1;
                        searchResults.get(i).sectionId = 0;
                        i++;
                        j++;
                    } else if (newResultItems.get(i).contact.phoneEntity.name.toLowerCase().compareTo(searchResults.get(j).contact.phoneEntity.name.toLowerCase()) < 0) {
                        searchResults.add(j, newResultItems.get(i));
                        searchResults.get(j).index = 1;
                        searchResults.get(j).sectionId = 0;
                        adapter.notifyItemInserted(j);
                        j++;
                        i++;
                    } else {
                        searchResults.remove(j);
                        adapter.notifyItemRemoved(j);
                    }
                }
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view_chat_button:
                ChatLauncher.launch(getActivity());
                break;
            case R.id.empty_view_chat_all_contact_button:
                AppUtils.openAddContact(getActivity());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onContactChangedEvent(ContactsChangedEvent event) {
        loadAllContactList();
        loadContactList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onContactInfoChangedEvent(final ResultHolder holder) {
        // The handler already runs on the main thread; posting defers the work to a later message
        // on the main handler.
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ContactPhonePair contact;
                int firstViewPos = slimLayoutManager.findFirstVisibleItemPosition();
                int lastViewPos = slimLayoutManager.findLastVisibleItemPosition();
                if (isAdded() && holder.result != null) {
                    ContactEntity newContact = holder.result;
                    for (int i = firstViewPos; i < lastViewPos; ++i) {
                        if ((loadAllContacts && allContacts != null && allContacts.size() > i && i >= 0) || (!loadAllContacts && contacts != null && contacts.size() > i && i >= 0)) {
                            if (loadAllContacts)
                                contact = allContacts.get(i).contact;
                            else
                                contact = contacts.get(i).contact;
                            if (contact.contactEntity.userId != null && contact.contactEntity.userId.longValue() == newContact.userId.longValue()) {
                                View viewItem = slimLayoutManager.findViewByPosition(i);
                                if (viewItem != null) {
                                    ContactListAdapter.ContactViewHolder holder = (ContactListAdapter.ContactViewHolder) recyclerView.getChildViewHolder(viewItem);
                                    if (holder instanceof ContactListAdapter.ContentViewHolder) {
                                        ContactListAdapter.ContentViewHolder contentHolder = (ContactListAdapter.ContentViewHolder) holder;
                                        if (contentHolder.avatarKey == null) {
                                            try {
                                                // Any exception while loading the default avatar is
                                                // swallowed, so the event handler does not throw
                                                // from here.
                                                ImageLoader2.getInstance().loadContact(contentHolder.avatarView, null, null,
                                                        R.drawable.avatar_contact_default, 0L,
                                                        (int) AppUtils.dpToPx(40.0f), (int) AppUtils.dpToPx(40.0f));
                                            } catch (Exception e) {
                                            }
                                            return;
                                        }
                                        if (!TextUtils.equals(contentHolder.avatarKey, newContact.avatarUrl))
                                            contentHolder.bind();
                                    }
                                } else {
                                    if (loadAllContacts && allContactsAdapter != null)
                                        allContactsAdapter.notifyItemChanged(i);
                                    else if (!loadAllContacts && contactsAdapter != null)
                                        contactsAdapter.notifyItemChanged(i);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Implemented by the parent fragment or the hosting context to receive
     * the contact chosen in this fragment.
     */
    public interface ForwardListener {
        /**
         * Called outside forward mode, with the contact's entity and phone fields copied into
         * ContactForwardData.
         */
        void onContactForwarded(ContactForwardData data);
        /**
         * Called in forward mode with the contact entity and its userId.
         */
        void onMessageForwardOther(ContactEntity entity, long userId);
    }
}
