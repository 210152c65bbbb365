/*
 * Shows the user's group boards in a RecyclerView backed by the `items` list, and while a search
 * is active points the same adapter at a separate `searchResults` list. When the view is created,
 * loadChat requests the full list from BoardManager. After that, IndexedCounter events from the
 * EventBus call loadChat to insert, move or remove one row by board id, falling back to a full
 * reload when a board or row is missing or a step throws. Search text runs a LoadIdsTask on the
 * background pool and merges its results into searchResults. Callback and event threads hand most
 * list and adapter changes to Main.mainHandler, and the host activity receives row clicks and
 * new-group requests.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ChatOpenedEvent;
import com.pelratia.bisphoneplus.concurrent.IndexedCounter;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.messaging.LoadIdsTask;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.ChannelLoadMode;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.SearchableFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.ThreadMode;

public final class GroupFragment extends SearchableFragment implements View.OnClickListener, GroupHistoryAdapter.RowActionListener {

    /**
     * Set in onAttach and cleared in onDetach. onItemClick checks it for null, but onClick calls
     * it directly.
     */
    private OnGroupFragmentInteractionListener listener;
    CustomRecycleView recyclerView;
    ProgressBar progressBar;
    /**
     * The single adapter for both lists: updateItems is given either items or searchResults to
     * choose which one is rendered.
     */
    public GroupHistoryAdapter adapter;
    public WrapContentLinearLayoutManager layoutManager;
    View emptyView;
    ImageView emptyImageView;
    TextView emptyTextView;
    /**
     * Board id of the chat that was open before the latest ChatOpenedEvent, so that event handler
     * can redraw that row as well as the new one.
     */
    long lastChatId;
    /**
     * searchResults being null means no search is active and the adapter shows items. Many
     * branches below test it to decide which list gets adapter notifications. items is created in
     * onViewCreated and stays null until then.
     */
    List<SubscriberInfo> searchResults, items;
    /**
     * Fair lock around the loadBoardList request and its callback. The list changes themselves run
     * later in posted runnables, outside the lock.
     */
    final ReentrantLock lock = new ReentrantLock(true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so the ASYNC subscribers below check adapter or items
        // for null. The matching unregister is in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Seeds lastChatId with the board open when the fragment is created.
        lastChatId = MessageRepository.getInstance().userIid;
        setupSearchView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_main_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_main_chat_recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty_view);
        // The empty-view button and the floating button share onClick, and both ask the host for a
        // new group.
        view.findViewById(R.id.empty_view_chat_button).setOnClickListener(this);
        emptyImageView = (ImageView) view.findViewById(R.id.empty_view_chat_image);
        emptyTextView = (TextView) view.findViewById(R.id.fragment_main_empty_view_text_view);
        // Starts with the general empty view. A search with no hits swaps in emptyTextView, and
        // closing the search swaps emptyView back.
        recyclerView.setEmptyView(emptyView);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(this);
            // The margins are applied only above KitKat, and the cast requires the button's parent
            // to be a RelativeLayout.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                lp.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                lp.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                lp.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
            }
        }

        // A fresh list each time the view is created. The adapter keeps this same object, so later
        // full reloads refill it in place instead of replacing it.
        items = new ArrayList<SubscriberInfo>();
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        adapter = new GroupHistoryAdapter(getActivity(), items, false);
        // Row clicks and long clicks come back through onItemClick and onItemLongClick.
        adapter.listener = this;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The spinner stays visible until the first loadBoardList result arrives, whatever that
        // result holds.
        progressBar.setVisibility(View.VISIBLE);
        // ALL with -1 takes the full-reload branch of loadChat, which fills items and hides the
        // spinner.
        loadChat(ChannelLoadMode.ALL, -1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnGroupFragmentInteractionListener) {
            listener = (OnGroupFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGroupFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void onSearchClosed() {
        // Returns early before the view exists and when no search is active, so calling it twice,
        // or with no search open, does nothing.
        if (adapter == null)
            return;
        if (searchResults == null)
            return;

        // Clearing searchResults marks the search as closed for every later loadChat and
        // long-click branch.
        searchResults = null;
        adapter.updateItems(this.items);
        // Hides any empty view first, then shows the general one only when the full list is empty.
        // On tablets its image is hidden and only the rest of the view shows.
        recyclerView.setEmptyViewVisibility(View.GONE);
        if (items.size() == 0) {
            recyclerView.setEmptyView(emptyView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            if (AppUtils.isTablet(getActivity()))
                emptyImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSearchTextChanged(String text) {
        // A null or empty query is treated as closing the search, which restores the full list.
        if (text == null || text.length() == 0) {
            onSearchClosed();
        } else {
            BoardManager boardManager = BoardManager.getInstance();
            Callback2<List<SubscriberInfo>> callback = new Callback2<List<SubscriberInfo>>() {
                @Override
                public void onResult(final List<SubscriberInfo> list) {
                    // Results that arrive after the fragment is detached are dropped.
                    if (!isAdded())
                        return;

                    // The background result is applied on the main thread, where the adapter and
                    // searchResults are changed.
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No hits keeps searchResults non-null but empty, so the search still
                            // counts as active and the adapter shows an empty list.
                            if (list.size() == 0) {
                                if (searchResults != null)
                                    searchResults.clear();
                                else
                                    searchResults = new ArrayList<>();
                                adapter.updateItems(searchResults);
                                adapter.notifyDataSetChanged();
                            } else {
                                // The first non-empty result, or one arriving after an empty
                                // result, replaces the shown list with a copy instead of merging.
                                if (searchResults == null || searchResults.size() == 0) {
                                    searchResults = new ArrayList<>(list);
                                    adapter.updateItems(searchResults);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // merge the new results into the shown list, both ordered by timestamp
                                    int i = 0, j = 0;
                                    List<SubscriberInfo> newList = list;
                                    // Both lists are walked together. A matching id and channel
                                    // advances both. A new row newer than the shown one is
                                    // inserted before it, and any other shown row is
                                    // removed. Example: shown [A t=5, B t=3], new [C t=7, A
                                    // t=5]. C is inserted at 0, A matches, and the new list then
                                    // runs out, so B is removed, leaving [C, A].
                                    while (i != newList.size() || j != searchResults.size()) {
                                        // The new list has run out, so every shown row from j on
                                        // is stale. They are removed from the end backwards so the
                                        // indices of the rows still to remove do not shift.
                                        if (i == newList.size()) {
                                            for (int k = searchResults.size() - 1; k >= j; k--) {
                                                searchResults.remove(k);
                                                adapter.notifyItemRemoved(k);
                                            }
                                            break;
                                        } else if (j == searchResults.size()) {
                                            for (int k = i; k < newList.size(); k++) {
                                                searchResults.add(newList.get(k));
                                                adapter.notifyItemInserted(searchResults.size() - 1);
                                            }
                                            break;
                                        } else if (newList.get(i).subscriber.boardId != searchResults.get(j).subscriber.boardId || newList.get(i).getChannelId() != searchResults.get(j).getChannelId()) {
                                            if (newList.get(i).getTimestamp() > searchResults.get(j).getTimestamp()) {
                                                searchResults.add(j, newList.get(i));
                                                adapter.notifyItemInserted(j);
                                                i++;
                                                j++;
                                            } else {
                                                // Removing a shown row does not advance i, so the
                                                // same new row is then compared with the next shown
                                                // row.
                                                searchResults.remove(j);
                                                adapter.notifyItemRemoved(j);
                                            }
                                        } else {
                                            i++;
                                            j++;
                                        }
                                    }
                                }
                            }

                            // An empty search swaps in the text-only empty view instead of the
                            // general one.
                            if (searchResults == null || searchResults.size() == 0) {
                                recyclerView.setEmptyView(emptyTextView);
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            } else
                                recyclerView.setEmptyViewVisibility(View.GONE);
                        }
                    });
                }
            };
            // Runs the GROUP-type id lookup for the query on the shared background pool with
            // priority 2. The callback above handles the result.
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new LoadIdsTask(boardManager, BoardType.GROUP, text, callback));
        }
    }

    /**
     * mode is a ChannelLoadMode and iid is the affected board id. ALL with -1 replaces the whole
     * list. The lock taken here covers only the loadBoardList call, and the callback takes it again.
     * Whenever a board or row cannot be found, or a step throws, the method falls back to a full
     * reload.
     */
    private void loadChat(final int mode, final long iid) {
        // Released in the outer finally as soon as loadBoardList returns, whether or not its
        // callback has run.
        lock.lock();
        try {
            BoardManager.getInstance().loadBoardList(new Callback2<List<SubscriberInfo>>() {
                @Override
                public void onResult(final List<SubscriberInfo> list) {
                    // If loadBoardList calls back on the same thread, the reentrant lock lets this
                    // second lock succeed. Otherwise it waits for the outer unlock.
                    lock.lock();
                    try {
                        // The spinner is hidden on every result, including updates and empty
                        // lists.
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        // Shows or hides the general empty view by looking only at items. Each
                        // branch below calls it once after its own change, or before falling back
                        // to a reload.
                        final Callback2 done = new Callback2() {
                            @Override
                            public void onResult(Object o) {
                                // An empty full list shows the general empty view. On tablets its
                                // image is hidden.
                                if (items.isEmpty()) {
                                    recyclerView.setEmptyView(emptyView);
                                    recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                    if (isAdded() && AppUtils.isTablet(getActivity()))
                                        emptyImageView.setVisibility(View.INVISIBLE);
                                } else {
                                    recyclerView.setEmptyViewVisibility(View.GONE);
                                }
                            }
                        };
                        // A full reload refills the existing items object and redraws everything,
                        // then updates the empty view.
                        if (mode == ChannelLoadMode.ALL && iid == -1) {
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    items.clear();
                                    items.addAll(list);
                                    adapter.updateItems(items);
                                    adapter.notifyDataSetChanged();
                                    done.onResult(null);
                                }
                            });
                            // This return still runs the finally block below, so the lock is
                            // released.
                            return;
                        }
                        try {
                            switch (mode) {
                                case ChannelLoadMode.INSERT: {
                                    // INSERT: iid names the new board, which is fetched from
                                    // BoardManager to get its row data.
                                    final SubscriberInfo info = BoardManager.getInstance().getBoard(iid);
                                    // An unknown board cannot be placed, so the empty view is
                                    // updated and the whole list is reloaded.
                                    if (info == null) {
                                        done.onResult(null);
                                        loadChat(ChannelLoadMode.ALL, -1);
                                        return;
                                    }
                                    boolean insertedSearch = false;
                                    // The new board also goes into the search list only when a
                                    // search is active, it has a contact, and its title contains
                                    // the query, ignoring case.
                                    if (searchResults != null && info.contact != null) {
                                        if (searchView != null) {
                                            if (info.getTitle().toLowerCase().contains(searchView.getQuery().toString().toLowerCase()))
                                                insertedSearch = true;
                                        }
                                    }
                                    // The lists are captured in final locals because the runnables
                                    // run later on the main thread.
                                    final List<SubscriberInfo> itemList = items;
                                    // When the row also goes into the search list, the items
                                    // runnable neither notifies the adapter nor calls done. The
                                    // search runnable does both, since the adapter is then showing
                                    // searchResults.
                                    final boolean notifyView = !insertedSearch;
                                    final Callback2 callback = insertedSearch ? null : done;
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The insert position is the first non-null row for
                                            // which info.compareWith returns 0 or less, or the end
                                            // if none does. Example: rows [X, Y, Z], where
                                            // comparing with X gives 1 and with Y gives -1, yield
                                            // index 1 and [X, info, Y, Z].
                                            int index = itemList.size();
                                            for (int i = 0; i < itemList.size(); i++) {
                                                if (itemList.get(i) == null)
                                                    continue;
                                                if (info.compareWith(itemList.get(i)) <= 0) {
                                                    index = i;
                                                    break;
                                                }
                                            }
                                            itemList.add(index, info);
                                            if (notifyView)
                                                adapter.notifyItemInserted(index);
                                            if (callback != null)
                                                callback.onResult(null);
                                        }
                                    });
                                    // Posted after the items runnable on the same handler, so the
                                    // search list is changed after items.
                                    if (insertedSearch) {
                                        final List<SubscriberInfo> searchList = searchResults;
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int index = searchList.size();
                                                for (int i = 0; i < searchList.size(); i++) {
                                                    if (searchList.get(i) == null)
                                                        continue;
                                                    if (info.compareWith(searchList.get(i)) <= 0) {
                                                        index = i;
                                                        break;
                                                    }
                                                }
                                                searchList.add(index, info);
                                                adapter.notifyItemInserted(index);
                                                done.onResult(null);
                                            }
                                        });
                                    }
                                    // INSERT finishes here. The lock is released by the finally
                                    // block.
                                    return;
                                }
                                case ChannelLoadMode.UPDATE: {
                                    // UPDATE: iid names a board already listed whose data changed.
                                    // Its fresh row data is fetched here.
                                    final SubscriberInfo info = BoardManager.getInstance().getBoard(iid);
                                    // An unknown board leads to a full reload, as for INSERT.
                                    if (info == null) {
                                        done.onResult(null);
                                        loadChat(ChannelLoadMode.ALL, -1);
                                        return;
                                    }
                                    boolean updateSearch = false;
                                    // The search list is also updated only when a search is
                                    // active, the board has a contact, and its title contains the
                                    // query, ignoring case.
                                    if (searchResults != null && searchView != null && info.contact != null && info.getTitle().toLowerCase().contains(searchView.getQuery().toString().toLowerCase()))
                                        updateSearch = true;

                                    final List<SubscriberInfo> itemList = items;
                                    final boolean notifyView = !updateSearch;
                                    final Callback2 callback = updateSearch ? null : done;
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The board's current position is the first row whose
                                            // subscriberStatus.boardId equals iid.
                                            int index = -1;
                                            for (int i = 0; i < itemList.size(); i++) {
                                                if (itemList.get(i) == null)
                                                    continue;
                                                if (itemList.get(i).subscriberStatus.boardId == iid) {
                                                    index = i;
                                                    break;
                                                }
                                            }
                                            // The board is not in the list, so the row cannot be
                                            // moved. The list is reloaded from the main thread
                                            // instead.
                                            if (index < 0) {
                                                if (callback != null)
                                                    callback.onResult(null);
                                                loadChat(ChannelLoadMode.ALL, -1);
                                                return;
                                            }
                                            // The target position is found while the old row is
                                            // still in the list, using the same rule as INSERT.
                                            // The old row can therefore be the one that stops the
                                            // scan.
                                            int newIndex = itemList.size();
                                            for (int i = 0; i < itemList.size(); i++) {
                                                if (itemList.get(i) == null)
                                                    continue;
                                                if (info.compareWith(itemList.get(i)) <= 0) {
                                                    newIndex = i;
                                                    break;
                                                }
                                            }
                                            if (newIndex >= 0 && index >= 0) {
                                                // Same position: the row is replaced in place
                                                // without a structural change.
                                                if (index == newIndex)
                                                    itemList.set(newIndex, info);
                                                else if (index == newIndex + 1) {
                                                    // The row sits just below its target, so the two
                                                    // neighbours swap places and one move is notified.
                                                    Collections.swap(itemList, index, newIndex);
                                                    if (notifyView) {
                                                        adapter.notifyItemMoved(index, newIndex);
                                                        adapter.notifyItemChanged(newIndex);
                                                    }
                                                } else {
                                                    // Otherwise the row is removed and inserted again.
                                                    // The target moves down by one when the old position
                                                    // was above it. Example: index 1 and newIndex 4
                                                    // remove at 1, then insert at 3.
                                                    itemList.remove(index);
                                                    if (notifyView)
                                                        adapter.notifyItemRemoved(index);
                                                    if (index < newIndex)
                                                        newIndex--;
                                                    itemList.add(newIndex, info);
                                                    if (notifyView)
                                                        adapter.notifyItemInserted(newIndex);

                                                }
                                                // A row not laid out yet only needs a rebind, which
                                                // notifyItemChanged schedules.
                                                View view = layoutManager.findViewByPosition(newIndex);
                                                if (view == null) {
                                                    adapter.notifyItemChanged(newIndex);
                                                    if (callback != null) {
                                                        callback.onResult(null);
                                                    }
                                                    return;
                                                }
                                                GroupHistoryAdapter.BaseRowHolder holder = (GroupHistoryAdapter.BaseRowHolder) recyclerView.getChildViewHolder(view);
                                                // When isHolderCompatible returns false for the
                                                // board's lifecycle, the visible holder is refreshed
                                                // in place. When it returns true, a rebind is
                                                // requested.
                                                if (!adapter.isHolderCompatible(info.subscriber.lifecycle, holder)) {
                                                    if (notifyView) {
                                                        view = layoutManager.findViewByPosition(newIndex);
                                                        if (view == null) {
                                                            adapter.notifyItemChanged(newIndex);
                                                        } else {
                                                            holder = (GroupHistoryAdapter.BaseRowHolder) recyclerView.getChildViewHolder(view);
                                                            holder.refresh();
                                                        }
                                                    }
                                                } else
                                                    adapter.notifyItemChanged(newIndex);
                                                // When the list is at or next to its top, it is
                                                // scrolled to position 0 so a row moved to the top
                                                // becomes visible.
                                                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                                                if (firstCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == 1)
                                                    recyclerView.scrollToPosition(0);
                                                if (callback != null) {
                                                    callback.onResult(null);
                                                }
                                            } else {
                                                if (callback != null)
                                                    callback.onResult(null);
                                                loadChat(ChannelLoadMode.ALL, -1);
                                            }
                                        }
                                    });
                                    // The search list gets the same find, move and rebind steps.
                                    // This runnable always notifies the adapter and calls done.
                                    if (updateSearch) {
                                        final List<SubscriberInfo> searchList = searchResults;
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int index = -1;
                                                for (int i = 0; i < searchList.size(); i++) {
                                                    if (searchList.get(i) == null)
                                                        continue;
                                                    if (searchList.get(i).subscriberStatus.boardId == iid) {
                                                        index = i;
                                                        break;
                                                    }
                                                }
                                                // The board is not among the search hits, so
                                                // everything is reloaded.
                                                if (index < 0) {
                                                    done.onResult(null);
                                                    loadChat(ChannelLoadMode.ALL, -1);
                                                    return;
                                                }
                                                // Same target rule as above, applied to the search
                                                // list.
                                                int newIndex = searchList.size();
                                                for (int i = 0; i < searchList.size(); i++) {
                                                    if (searchList.get(i) == null)
                                                        continue;
                                                    if (info.compareWith(searchList.get(i)) <= 0) {
                                                        newIndex = i;
                                                        break;
                                                    }
                                                }
                                                // Same move cases as for items: replace in place,
                                                // swap with the row above, or remove and reinsert
                                                // with the target adjusted.
                                                if (newIndex >= 0 && index >= 0) {
                                                    if (index == newIndex)
                                                        searchList.set(newIndex, info);
                                                    else if (index == newIndex + 1) {
                                                        Collections.swap(searchList, index, newIndex);
                                                        adapter.notifyItemMoved(index, newIndex);
                                                        adapter.notifyItemChanged(newIndex);
                                                    } else {
                                                        searchList.remove(index);
                                                        adapter.notifyItemRemoved(index);
                                                        if (index < newIndex)
                                                            newIndex--;
                                                        searchList.add(newIndex, info);
                                                        adapter.notifyItemInserted(newIndex);

                                                    }
                                                    // An off-screen row is only rebound, and done is
                                                    // still called before returning.
                                                    View view = layoutManager.findViewByPosition(newIndex);
                                                    if (view == null) {
                                                        adapter.notifyItemChanged(newIndex);
                                                        done.onResult(null);
                                                        return;
                                                    }
                                                    GroupHistoryAdapter.BaseRowHolder holder = (GroupHistoryAdapter.BaseRowHolder) recyclerView.getChildViewHolder(view);
                                                    // Same holder check as for items. Here the adapter
                                                    // shows searchResults, so it is always applied.
                                                    if (!adapter.isHolderCompatible(info.subscriber.lifecycle, holder)) {
                                                        view = layoutManager.findViewByPosition(newIndex);
                                                        if (view == null) {
                                                            adapter.notifyItemChanged(newIndex);
                                                        } else {
                                                            holder = (GroupHistoryAdapter.BaseRowHolder) recyclerView.getChildViewHolder(view);
                                                            holder.refresh();
                                                        }
                                                    } else
                                                        adapter.notifyItemChanged(newIndex);
                                                    // Same scroll-to-top rule as for items.
                                                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                                                    if (firstCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == 1)
                                                        recyclerView.scrollToPosition(0);
                                                    done.onResult(null);
                                                } else {
                                                    done.onResult(null);
                                                    loadChat(ChannelLoadMode.ALL, -1);
                                                }
                                            }
                                        });
                                    }
                                }
                                // UPDATE finishes here. The lock is released by the finally block.
                                break;
                                // DELETE: iid names the board that was removed.
                                case ChannelLoadMode.DELETE: {
                                    Main.mainHandler.post(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  // Deleting the board that is currently open asks
                                                                  // MainActivity to close it. The host must
                                                                  // be a MainActivity for this cast.
                                                                  if (iid == MessageRepository.getInstance().userIid)
                                                                      ((MainActivity) getActivity()).closeDetail();
                                                              }
                                                          }
                                    );
                                    final List<SubscriberInfo> itemList = items;
                                    // Adapter notifications and the done call come from the items
                                    // runnable only when no search is shown.
                                    final boolean notifyView = searchResults == null;
                                    final Callback2 callback = searchResults != null ? null : done;
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The loop does not stop at a match, so the last row
                                            // with this board id is the one removed. Example:
                                            // matches at positions 2 and 5 remove only position 5.
                                            int index = -1;
                                            for (int i = 0; i < itemList.size(); i++) {
                                                if (itemList.get(i) == null)
                                                    continue;
                                                if (itemList.get(i).subscriberStatus.boardId == iid) {
                                                    index = i;
                                                }
                                            }
                                            // A board that is not listed leaves the list
                                            // unchanged. Unlike UPDATE, this does not trigger a
                                            // reload.
                                            if (index < 0) {
                                                if (callback != null)
                                                    callback.onResult(null);
                                                return;
                                            }
                                            itemList.remove(index);
                                            if (notifyView)
                                                adapter.notifyItemRemoved(index);

                                            if (callback != null) {
                                                callback.onResult(null);
                                            }
                                        }
                                    });
                                    // While a search is active, the deleted board is also removed
                                    // from the shown search list, and the adapter is notified
                                    // there.
                                    if (searchResults != null) {
                                        final List<SubscriberInfo> searchList = searchResults;
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Also picks the last match, as above.
                                                int index = -1;
                                                for (int i = 0; i < searchList.size(); i++) {
                                                    if (searchList.get(i) == null)
                                                        continue;
                                                    if (searchList.get(i).subscriberStatus.boardId == iid) {
                                                        index = i;
                                                    }
                                                }
                                                if (index < 0) {
                                                    done.onResult(null);
                                                    return;
                                                }
                                                searchList.remove(index);
                                                adapter.notifyItemRemoved(index);
                                                done.onResult(null);
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        } catch (Exception e) {
                            // A step that throws is logged, and the list is rebuilt by a full
                            // reload.
                            Main.logger.error(e);
                            done.onResult(null);
                            loadChat(ChannelLoadMode.ALL, -1);
                        }
                    } catch (Exception e) {
                        // Only logged here. The lock is still released below.
                        Main.logger.error(e);
                    } finally {
                        lock.unlock();
                    }
                }
            });
        } finally {
            // Releases the lock taken at the start of this method, even when loadBoardList throws.
            lock.unlock();
        }
    }

    @Override
    public void onItemClick(SubscriberInfo item, GroupParcel parcel) {
        if (listener != null) {
            // Tapping the board that is already open does nothing.
            if (MessageRepository.getInstance().userIid == item.subscriberStatus.boardId)
                return;
            // The call message id is passed only when the row has call info, otherwise null.
            listener.onGroupSelected(item.subscriberStatus.boardId, BoardType.GROUP, parcel, item.callInfo == null ? null : Long.valueOf(item.callInfo.messageId));
        }
    }

    @Override
    public void onItemLongClick(final SubscriberInfo item) {

        // Long press asks for confirmation before leaving and deleting the group.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);

        alertDialogBuilder.setTitle(R.string.profile_BisPhone);
        alertDialogBuilder
                .setMessage(R.string.group_leave_and_delete_group_dialog)
                .setPositiveButton(R.string.group_leave_and_delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // If the local call is in this group, the talking room is cleared
                                // before the board is deleted. getLocalId is checked for null
                                // first.
                                if (CallManager.getInstance().getLocalId() != null && CallManager.getInstance().getLocalId() == item.subscriberStatus.boardId)
                                    CallManager.getInstance().setTalkingRoom(null, null, null);
                                // The board is deleted first, then the first row with that board
                                // id is removed from the full list.
                                BoardManager.getInstance().deleteBoard(item.subscriberStatus.boardId, false);
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).subscriberStatus.boardId == item.subscriberStatus.boardId) {
                                        items.remove(i);
                                        // While a search is shown, the adapter is not notified,
                                        // because it is rendering searchResults, not items.
                                        if (searchResults == null)
                                            adapter.notifyItemRemoved(i);
                                        break;
                                    }
                                }
                            }
                        })

                .setNegativeButton(R.string.group_cancel_upper_case,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.show();
    }


    @Override

    public void onClick(View v) {
        // Both the empty-view button and the floating button ask the host to create a new group.
        switch (v.getId()) {
            case R.id.empty_view_chat_button:
            case R.id.fab: {
                listener.onNewGroupRequested();
                break;
            }
        }
    }

    /**
     * Redraws two rows: the chat just opened (userIid) and the one opened before it (lastChatId).
     * Positions are read and used on the main thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.ASYNC)
    public void onChatOpenedEvent(ChatOpenedEvent e) {
        // Events that arrive before the view is created are ignored.
        if (adapter == null)
            return;
        if (items == null)
            return;

        // The positions are read on the main thread, where items is changed.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each row matching the open board or the previous board gets its own redraw.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    if (items.get(i).subscriberStatus.boardId == MessageRepository.getInstance().userIid) {
                        final int position = i;
                        // Posted again, so each redraw runs after this loop and the lastChatId
                        // update below.
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                View view = layoutManager.findViewByPosition(position);
                                if (view == null) {
                                    adapter.notifyItemChanged(position);
                                } else {
                                    GroupHistoryAdapter.BaseRowHolder holder = (GroupHistoryAdapter.BaseRowHolder) recyclerView.getChildViewHolder(view);
                                    holder.refresh();
                                }
                            }
                        });
                    } else if (items.get(i).subscriberStatus.boardId == lastChatId) {
                        // The previously open board is redrawn so it no longer appears selected.
                        final int position = i;
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                View view = layoutManager.findViewByPosition(position);
                                if (view == null) {
                                    adapter.notifyItemChanged(position);
                                } else {
                                    GroupHistoryAdapter.BaseRowHolder holder = (GroupHistoryAdapter.BaseRowHolder) recyclerView.getChildViewHolder(view);
                                    holder.refresh();
                                }
                            }
                        });
                    }
                }
                // The board now open becomes the previous one for the next event.
                lastChatId = MessageRepository.getInstance().userIid;
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageSendReceivedEvent(ItemListWithCount event) {
        // Events without messages, or with an empty list, cause no scroll.
        if (event.items == null)
            return;
        // A copy is taken on the event thread so the posted runnable reads a fixed list.
        final List<ChatMessage> list = new ArrayList<>(event.items);
        if (list.size() == 0)
            return;
        // event.count is used as an ordinal of ConversationType. Only group conversations are
        // handled, and an out-of-range count throws ArrayIndexOutOfBoundsException.
        if (Conversation2.ConversationType.values()[event.count] != Conversation2.ConversationType.GROUP) {
            return;
        }
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the top only when the first message's modifiedTime equals the local
                // account's contact userId.
                if (list.get(0).modifiedTime == UserAccount.getInstance().myContact.userId)
                    recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGroupChangedEvent(IndexedCounter event) {
        // Changes that arrive before onViewCreated has created items are dropped.
        if (items == null)
            return;
        try {
            // count is passed as the ChannelLoadMode and stamp as the board id.
            loadChat(event.count, event.stamp);
        } catch (Exception e) {
            // If the targeted load throws before its callback runs, a full reload is requested
            // instead.
            loadChat(ChannelLoadMode.ALL, -1);
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces.
     */
    public interface OnGroupFragmentInteractionListener {
        /**
         * callId is null when the clicked row has no call info.
         */
        void onGroupSelected(long groupId, BoardType type, GroupParcel parcel, Long callId);

        /**
         * Raised by both the floating button and the empty-view button.
         */
        void onNewGroupRequested();
    }
}
