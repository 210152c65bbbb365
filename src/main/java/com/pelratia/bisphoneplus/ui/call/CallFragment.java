/*
 * Shows the call log as a list of call groups, with a name search, long-press deletion and paging
 * of older logs when scrolled near the end. loadCalls takes a snapshot of CallLogManager's call
 * groups on the background pool, then posts the list refresh and adapter notifications to the main
 * handler, whose posts run in order. EventBus events arrive on async threads and start loads in
 * REMOVED, CLEARED or ADDED_OR_MODIFIED mode. contacts holds every loaded group, filteredContacts
 * holds the result once a search has run, and adapter.calls points at whichever list is in view.
 * The host context must implement OnCallFragmentInteractionListener.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.CallLogClearedEvent;
import com.pelratia.bisphoneplus.concurrent.CallLogUpdatedEvent;
import com.pelratia.bisphoneplus.concurrent.Range;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.CallLogManager;
import com.pelratia.bisphoneplus.messaging.DeleteCallLogsCallback;
import com.pelratia.bisphoneplus.messaging.CallGroupsSnapshotTask;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.database.store.DeleteCallsTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.ChannelLoadMode;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.ui.SearchableFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CallFragment extends SearchableFragment implements View.OnClickListener, CallLogAdapter.CallLogListener {
    /**
     * Set by onCallLineItemRemovedEvent from a Range. In a REMOVED load, contactId picks the group
     * having an entry whose seq equals it, and lineItemId picks the entry to drop from that group.
     */
    long contactId, lineItemId;
    public CallLogAdapter adapter;
    CustomRecycleView recyclerView;
    ProgressBar progressBar;
    View emptyView;
    ImageView emptyImage;
    SearchView searchView2;
    WrapContentLinearLayoutManager layoutManager;
    /**
     * contacts is refilled in place by each load, so the adapter and any captured reference keep
     * seeing the same list object; filteredContacts stays null until a search runs and is set back
     * to null by onSearchClosed.
     */
    List<CallDetail> contacts, filteredContacts;
    private OnCallFragmentInteractionListener listener;
    /**
     * Fair lock, so threads calling loadCalls get it in arrival order; it is held only while the
     * tracker is acquired and the snapshot task is submitted, not while the task runs.
     */
    private final ReentrantLock loadLock = new ReentrantLock(true);
    /**
     * Acquired at the start of each loadCalls and released by that load's done callback, or in its
     * catch blocks when the load fails.
     */
    final CountingLatch callLoadTracker = new CountingLatch();
    private TextView emptyTextView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime until onDestroy; the @Subscribe handlers at
        // the end start reloads.
        EventBus.getDefault().register(this);
        // Gives the tracker one release before the first loadCalls, made from onViewCreated,
        // acquires it.
        callLoadTracker.release();
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_call, container, false);
    }

    @Override public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = (CustomRecycleView) v.findViewById(R.id.fragment_main_call_recyclerView);
        emptyView = v.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        v.findViewById(R.id.empty_view_chat_button).setOnClickListener(this);
        emptyImage = (ImageView) v.findViewById(R.id.empty_view_chat_image);
        emptyTextView = (TextView) v.findViewById(R.id.fragment_main_empty_view_text_view);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(this);
            // Margins from R.dimen.fab_margin are set in code only on API levels above KitKat; on
            // KitKat and older the layout's own values stay.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ((RelativeLayout.LayoutParams)fab.getLayoutParams()).bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                ((RelativeLayout.LayoutParams)fab.getLayoutParams()).rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                ((RelativeLayout.LayoutParams)fab.getLayoutParams()).leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
            }
        }
        // Created before the adapter so that both hold the same list object.
        contacts = new ArrayList<>();
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        adapter = new CallLogAdapter(getActivity(), contacts);
        adapter.listener = this;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While CallLogManager is already loading, scroll events start no further request.
                if (CallLogManager.getInstance().isLoadingLogs) return;
                // Request older call logs when the list is scrolled close to its end
                if(adapter.hasFooter) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // With 30 loaded groups a request starts once the last visible position
                    // exceeds 25, that is when one of the last four rows shows. The range runs
                    // from the oldest loaded call id down to 20 below it, or further to
                    // seqState.createdAt when that is smaller: last id 100 with createdAt 70 gives
                    // 100 to 70, with createdAt 90 gives 100 to 80. The full list is used even
                    // during a search.
                    if (contacts != null && contacts.size() > 0 && lastVisiblePosition > contacts.size() - 5) {
                        CallLogManager.getInstance().retrieveCallLogs(contacts.get(contacts.size() - 1).getCallId(),
                                Math.min(contacts.get(contacts.size() - 1).getCallId() - 20, CallLogManager.getInstance().seqState.createdAt),
                                false);
                    }
                }
            }
        });
        // Runs after the views and adapter exist, since its posted update touches them.
        loadCalls(0);
    }

    /**
     * Acts only when a search had set filteredContacts: points the adapter back at the full list
     * and, when nothing is loaded, shows the empty view, without its image on tablets.
     */
    @Override protected void onSearchClosed() {
        if (adapter != null && filteredContacts != null) {
            filteredContacts = null;
            adapter.calls = contacts;
            adapter.notifyDataSetChanged();
            // Hidden first, since a search may have left the no-match text shown as the empty
            // view.
            recyclerView.setEmptyViewVisibility(View.GONE);
            if (contacts.size() == 0) {
                recyclerView.setEmptyView(emptyView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                if (AppUtils.isTablet(getActivity()))
                    emptyImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnCallFragmentInteractionListener {
        void onNewChatRequested();
        void onCallItemSelected(CallDetail entry);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the listener fails at once with a RuntimeException.
        if (context instanceof OnCallFragmentInteractionListener)
            listener = (OnCallFragmentInteractionListener) context;
        else throw new RuntimeException(context.toString() + " must implement OnCallFragmentInteractionListener");
    }

    @Override public void onDetach() {
        super.onDetach();
        // Cleared so that item clicks after detach are ignored by onItemClick.
        listener = null;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onItemClick(CallDetail call) {
        if (listener != null && call != null) listener.onCallItemSelected(call);
    }

    /**
     * position refers to the list in view; it is read only when Delete is pressed, against the
     * list in view at that moment.
     */
    @Override public void onItemLongClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(R.string.profile_BisPhone);
        builder.setMessage(R.string.call_delete_call_item_dialog);
        builder.setPositiveButton(R.string.group_delete_upper_case, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int i) {
                // The shown list may have been emptied, for example by a clear event, while the
                // dialog was open.
                List<CallDetail> shown = filteredContacts != null ? filteredContacts : contacts;
                if (shown.size() == 0) {
                    dialog.dismiss();
                    return;
                }
                CallLogManager manager = CallLogManager.getInstance();
                // The row is taken from the list in view, then matched to its cached group by call
                // id.
                CallDetail call = shown.get(position);
                long callId = call.getCallId();
                // Drop the call group from the cached call log and delete its entries from storage
                boolean acquired = false;
                try {
                    // dbLock is held while manager.callGroups is changed and is released in
                    // finally, unless an interrupt stopped the acquire.
                    manager.dbLock.acquire();
                    acquired = true;
                    // The group whose first entry has seq equal to the row's call id is the one
                    // dropped; the break stops after at most one match.
                    for (int groupIndex = manager.callGroups.size() - 1; groupIndex >= 0; groupIndex--) {
                        ArrayList<ComboCallEntity> items = manager.callGroups.get(groupIndex).entries;
                        if (items != null && items.size() > 0 && items.get(0).callEntity.seq == callId) {
                            // Every entry's seq in the group is collected, from last to first, and
                            // queued for deletion on the write queue with a DeleteCallLogsCallback
                            // keyed by the call id as a string.
                            ArrayList<Long> ids = new ArrayList<>();
                            for (int itemIndex = items.size() - 1; itemIndex >= 0; itemIndex--) {
                                ids.add(items.get(itemIndex).callEntity.seq);
                            }
                            String key = String.valueOf(callId);
                            if (ids.size() != 0) {
                                Callback2 deleteCallback = new DeleteCallLogsCallback(manager, ids, key);
                                if (ids.size() == 0) {
                                    deleteCallback.onResult(null);
                                } else {
                                    // Storage deletion runs later on the write queue; the cached
                                    // group is removed next without waiting for it.
                                    WriteQueue.queue.putSafely(new DeleteCallsTask(ids, deleteCallback));
                                }
                            }
                            manager.callGroups.remove(groupIndex);
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    Main.logger.error(e);
                } finally {
                    if (acquired)
                        manager.dbLock.release();
                }
                // contacts is updated by object because its indexes differ from position during a
                // search; the list in view is updated by position, which is also the index sent to
                // the adapter.
                contacts.remove(call);
                if (shown != contacts) shown.remove(position);
                adapter.notifyItemRemoved(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Both the empty-view button and the FAB ask the host to start a new chat.
        if (id == R.id.empty_view_chat_button || id == R.id.fab) listener.onNewChatRequested();
    }

    @Override protected void onSearchTextChanged(String searchText) {
        // Null or empty text is handled exactly like closing the search.
        if (searchText == null || searchText.length() == 0) onSearchClosed();
        else {
            List<CallDetail> searchedContacts = new ArrayList<>();
            // Matching is a case-insensitive substring test on the contact name over the full
            // list, in its order; groups without a name are logged and never match.
            for (CallDetail contact : contacts) {
                if (contact.getContactName() != null) {
                    if (contact.getContactName().toLowerCase().contains(searchText.toLowerCase()))
                        searchedContacts.add(contact);
                } else Main.logger.error(new IllegalArgumentException("ContactName must not null at all"));
            }
            // With no match the adapter shows the fresh empty result while filteredContacts is
            // kept non-null and empty, so the next non-empty result is copied in whole.
            if (searchedContacts.size() == 0) {
                if (filteredContacts != null) filteredContacts.clear();
                else filteredContacts = new ArrayList<>();
                adapter.calls = searchedContacts;
                adapter.notifyDataSetChanged();
            } else {
                // A first non-empty result, or one following no match, is copied and shown with a
                // full refresh.
                if (filteredContacts == null || filteredContacts.size() == 0) {
                    filteredContacts = new ArrayList<>(searchedContacts);
                    adapter.calls = filteredContacts;
                    adapter.notifyDataSetChanged();
                } else {
                    // Merge the new search result into the shown list item by item to keep the animations
                    int s = 0, f = 0;
                    while (s != searchedContacts.size() || f != filteredContacts.size()) {
                        if (s == searchedContacts.size()) {
                            // Leftover shown items are removed from the end backwards, so each
                            // notified index is still valid when sent.
                            for (int i = filteredContacts.size() - 1; i >= f; i--) {
                                filteredContacts.remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        }
                        if (f == filteredContacts.size()) {
                            // Leftover result items are appended in order, each notified at the
                            // new last index.
                            for (; s < searchedContacts.size(); s++) {
                                filteredContacts.add(searchedContacts.get(s));
                                adapter.notifyItemInserted(filteredContacts.size() - 1);
                            }
                            break;
                        }
                        if (searchedContacts.get(s).getCallId() == filteredContacts.get(f).getCallId()) {
                            s++;
                            f++;
                        } else if (searchedContacts.get(s).getServerId() > filteredContacts.get(f).getServerId()) {
                            filteredContacts.add(f, searchedContacts.get(s));
                            adapter.notifyItemInserted(f);
                            f++;
                            s++;
                        } else {
                            filteredContacts.remove(f);
                            adapter.notifyItemRemoved(f);
                        }
                    }
                }
            }
            if (filteredContacts == null || filteredContacts.size() == 0) {
                // A search uses the text view as its empty view, unlike the full list, which uses
                // emptyView with its image and button.
                recyclerView.setEmptyView(this.emptyTextView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
            } else recyclerView.setEmptyViewVisibility(View.GONE);
        }
    }

    // loadType 0 is the initial load; the other values come from ChannelLoadMode
    @SuppressWarnings("unchecked") void loadCalls(final int loadType) {
        // Callers come from the main thread and from EventBus async threads; the lock makes them
        // reach the tracker acquire and the task submission one at a time.
        loadLock.lock();
        try {
            // An interrupt during acquire is logged by the outer catch and this load does not run.
            callLoadTracker.acquire();
            // Only the initial load shows the progress bar; it is posted because callers may be
            // off the main thread.
            if (loadType == 0)
                Main.mainHandler.post(new Runnable() {
                    @Override public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            CallLogManager manager = CallLogManager.getInstance();
            // The snapshot is built on the background pool and handed to this callback as a raw
            // ArrayList of CallDetail, hence the unchecked cast.
            BackgroundTaskExecutor.backgroundPool.submit(new CallGroupsSnapshotTask(manager, new Callback2() {
                        @Override public void onResult(Object result) {
                            final ArrayList results = (ArrayList) result;
                            try {
                                // Hidden for every load type, including those that never showed
                                // it.
                                Main.mainHandler.post(new Runnable() { @Override public void run() { progressBar.setVisibility(View.GONE); } });
                                // Updates the empty view once the list has been refreshed
                                final Callback2 done = new Callback2() {
                                    @Override public void onResult(Object result) {
                                        callLoadTracker.release();
                                        if (contacts.isEmpty()) {
                                            recyclerView.setEmptyView(emptyView);
                                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                            // isAdded guards getActivity, which returns null once
                                            // the fragment is detached before this post runs.
                                            if (isAdded() && AppUtils.isTablet(getActivity()))
                                                emptyImage.setVisibility(View.INVISIBLE);
                                        } else recyclerView.setEmptyViewVisibility(View.GONE);
                                    }
                                };
                                // The initial load refills contacts in place and refreshes the
                                // whole adapter.
                                if (loadType == 0) {
                                    Main.mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            if (contacts != null) contacts.clear();
                                            else contacts = new ArrayList<>();
                                            contacts.addAll(results);
                                            adapter.calls = contacts;
                                            adapter.notifyDataSetChanged();
                                            done.onResult(null);
                                        }
                                    });
                                } else {
                                    // For the other load types, contacts is replaced on the main
                                    // thread before the UI updates posted after it.
                                    final List<CallDetail> loaded = results;
                                    Main.mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            if (contacts != null) contacts.clear();
                                            else contacts = new ArrayList<>();
                                            contacts.addAll(results);
                                        }
                                    });
                                    try {
                                        // The group holding contactId is found in the snapshot,
                                        // then its entry with seq lineItemId; since contacts is
                                        // refilled with the same objects by the post above,
                                        // indexOf finds the group there too.
                                        if (loadType == ChannelLoadMode.REMOVED) {
                                            long contactId = CallFragment.this.contactId;
                                            long lineItemId = CallFragment.this.lineItemId;
                                            CallDetail selectedContact = null;
                                            if (loaded != null && loaded.size() != 0) {
                                                for (CallDetail contact : loaded) {
                                                    boolean exist = false;
                                                    for (ComboCallEntity pos : contact.entries)
                                                        if (contactId == pos.callEntity.seq) {
                                                            exist = true;
                                                            break;
                                                        }
                                                    if (exist) {
                                                        selectedContact = contact;
                                                        break;
                                                    }
                                                }
                                            }
                                            ComboCallEntity lineItem = null;
                                            for (ComboCallEntity pos : selectedContact.entries)
                                                if (pos.callEntity.seq == lineItemId) {
                                                    lineItem = pos;
                                                    break;
                                                }
                                            // True when a search is active and the affected
                                            // group is in the search result.
                                            boolean hasFilter = false;
                                            if (filteredContacts != null &&
                                                    selectedContact != null && filteredContacts.contains(selectedContact))
                                                    hasFilter = true;
                                            final List<CallDetail> contactList = contacts;
                                            final ComboCallEntity lineItemCopy = lineItem;
                                            final CallDetail contactCopy = selectedContact;
                                            // changed is true only when no search has run, and
                                            // only then do these notifications address the
                                            // adapter's list; next is done unless the filtered
                                            // branch below will call it, so done runs once for the
                                            // load.
                                            final boolean changed = filteredContacts == null;
                                            final Callback2 next = hasFilter ? null : done;
                                            if (contactList != null && loaded.size() != 0) {
                                                if (contactCopy.entries.size() > 0 && contactCopy.entries != null) {
                                                    // A group with several entries only loses the
                                                    // removed entry and its row is redrawn, so 3 entries
                                                    // become 2; a group with one entry is removed from
                                                    // the list.
                                                    if (contactCopy.entries.size() > 1) {
                                                        Main.mainHandler.post(new Runnable() {
                                                            @Override public void run() {
                                                                contactCopy.entries.remove(lineItemCopy);
                                                                if (changed)
                                                                    adapter.notifyItemChanged(contactList.indexOf(contactCopy));
                                                                if (next != null) next.onResult(null);
                                                            }
                                                        });
                                                    } else Main.mainHandler.post(new Runnable() {
                                                        @Override public void run() {
                                                            // The index is read before removal so the adapter
                                                            // can be told which row went away.
                                                            int index = contactList.indexOf(contactCopy);
                                                            contactList.remove(contactCopy);
                                                            if (changed)
                                                                adapter.notifyItemRemoved(index);
                                                            if (next != null) next.onResult(null);
                                                        }
                                                    });
                                                }
                                            }
                                            // For a group shown in the search result, the same
                                            // change is applied to the filtered list and notified
                                            // at its index there, and this branch calls done.
                                            if (hasFilter) {
                                                final List<CallDetail> filteredList = filteredContacts;
                                                if (filteredList != null && filteredList.size() != 0) {
                                                    if (contactCopy.entries.size() > 0 && contactCopy.entries != null) {
                                                        if (contactCopy.entries.size() > 1) {
                                                            Main.mainHandler.post(new Runnable() {
                                                                @Override public void run() {
                                                                    contactCopy.entries.remove(lineItemCopy);
                                                                    adapter.notifyItemChanged(filteredList.indexOf(contactCopy));
                                                                    if (done != null) done.onResult(null);
                                                                }
                                                            });
                                                        } else Main.mainHandler.post(new Runnable() {
                                                            @Override public void run() {
                                                                int index = filteredList.indexOf(contactCopy);
                                                                filteredList.remove(contactCopy);
                                                                adapter.notifyItemRemoved(index);
                                                                if (done != null) done.onResult(null);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else if (loadType == ChannelLoadMode.ADDED_OR_MODIFIED || loadType == ChannelLoadMode.UPDATED) {
                                            // contacts was already refilled by the earlier post,
                                            // so a full refresh shows the added or changed groups.
                                            Main.mainHandler.post(new Runnable() {
                                                public void run() {
                                                    adapter.notifyDataSetChanged();
                                                    done.onResult(null);
                                                }
                                            });
                                        } else if (loadType == ChannelLoadMode.CLEARED) {
                                            Main.mainHandler.post(new Runnable() {
                                                public void run() {
                                                    // Both lists are emptied; filteredContacts stays
                                                    // non-null, so an active search keeps showing no
                                                    // rows.
                                                    if (contacts != null) contacts.clear();
                                                    if (filteredContacts != null) filteredContacts.clear();
                                                    adapter.notifyDataSetChanged();
                                                    done.onResult(null);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Any failure while planning the update is logged and
                                        // replaced by a full initial load; the tracker is released
                                        // first because loadCalls(0) acquires it again.
                                        Main.logger.error(e);
                                        callLoadTracker.release();
                                        loadCalls(0);
                                    }
                                }
                            } catch (Exception e) {
                                Main.logger.error(e);
                                // Outside the inner fallback, a failure only releases the tracker,
                                // and only while its count is above zero.
                                if (callLoadTracker.getCount() > 0)
                                    callLoadTracker.release();
                            }
                        }
                    }));
        } catch (InterruptedException e) { Main.logger.error(e); } finally { loadLock.unlock(); }
    }

    /**
     * ASYNC handlers run on an EventBus background thread, so loadCalls starts off the main
     * thread; Range.start and Range.end are stored before the REMOVED load reads them.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC) public void onCallLineItemRemovedEvent(Range pair) {
        this.contactId = pair.start;
        this.lineItemId = pair.end;
        loadCalls(ChannelLoadMode.REMOVED);
    }
    @Subscribe(threadMode = ThreadMode.ASYNC) public void onCallLineItemClearAllEvent(CallLogClearedEvent event) {
        // A clear event empties both lists through a CLEARED load.
        loadCalls(ChannelLoadMode.CLEARED);
    }
    @Subscribe(threadMode = ThreadMode.ASYNC) public void onCallLineItemAddOrModifiedEvent(CallLogUpdatedEvent event) {
        // Added or modified logs refresh the whole list through an ADDED_OR_MODIFIED load.
        loadCalls(ChannelLoadMode.ADDED_OR_MODIFIED);
    }
}
