/*
 * Shows the user's channel boards in a grid grouped into role sections, where each section starts
 * with a full-width header row that carries the section's size, and lets the user search them
 * locally by title or remotely by an "@" handle. Boards are fetched through a background task
 * whose callback either rebuilds the whole list or, for a single added, changed or removed board,
 * edits the sectioned list in place through runnables posted to the main handler. Event bus
 * messages drive those edits, and a fair lock is taken around each load and its callback. While a
 * search is active, filteredChannels holds the header-free list the adapter shows, and edits to
 * the main list skip adapter notifications; closing the search hands the main list back to the
 * adapter.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.concurrent.SubscriberEntry;
import com.pelratia.bisphoneplus.messaging.AwaitBoardsTask;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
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
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must implement ChannelFragmentListener, which onAttach checks; clicks on the
 * FAB, the empty-view button and the channel cards are forwarded to it.
 */
public final class ChannelListFragment extends SearchableFragment
        implements View.OnClickListener, ChannelListAdapter.ChannelClickListener {
    /**
     * Null while no search is active; otherwise the header-free result list that the adapter
     * shows, kept in step with the results by the diff in onSearchTextChanged.
     */
    ArrayList<ChannelItem> filteredChannels;
    private ProgressBar progressBar;
    CustomRecycleView recyclerView;
    View emptyView;
    private TextView emptyViewText;
    ImageView emptyViewImage;
    ChannelListAdapter adapter;
    WrapContentGridLayoutManager layoutManager;
    /**
     * Number of grid columns; header rows span all of them through the span-size lookup.
     */
    int spanCount;
    /**
     * Pixel width available to the list, set once in onViewCreated.
     */
    private int listWidth;
    /**
     * Holds a LoadMode value; LOADING makes an empty search result show the progress bar instead
     * of the empty text.
     */
    int loadMode;
    /**
     * Board infos from the last full reload; null until onViewCreated, which the change-event
     * handler uses to ignore events that arrive before the view exists.
     */
    List<SubscriberInfo> boards;
    /**
     * Delay before a remote "@" lookup is sent, so a query typed quickly sends a single request.
     */
    private final long timeoutMillis = 1000L;
    /**
     * Replaced on each long "@" query; cancelled and set to null when a new "@" query arrives and
     * on detach.
     */
    private Timer searchTimer = new Timer();
    private ChannelFragmentListener listener;
    /**
     * Sectioned list: a header item (channel null, count set) precedes each role section, followed
     * by that section's channel items.
     */
    ArrayList<ChannelItem> channels;
    /**
     * Fair lock held while a load is submitted and while its callback runs; being reentrant, it
     * lets the callback start a full reload while still holding it.
     */
    final ReentrantLock lock = new ReentrantLock(true);

    public ChannelListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so events can arrive before the view is
        // built; the change and member handlers guard on boards or channels being null.
        EventBus.getDefault().register(this);

        setupSearchView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed from listWidth as measured in onViewCreated; header rows pick up the new
        // value because the span-size lookup reads the field on every call.
        spanCount = calculateSpanCount();
        if (adapter != null) {
            adapter.spanCount = spanCount;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On tablets the list shares the screen with a bottom bar, so its width is the fragment
        // width minus the bar width; on phones it is the full screen width.
        if (getActivity().getResources().getBoolean(R.bool.is_tablet)) {
            listWidth = (int) (getActivity().getResources().getDimension(R.dimen.fragment_main_width) -
                    getActivity().getResources().getDimension(R.dimen.bottombar_width_tablet_mode));
        } else {
            listWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        }

        recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_main_channel_recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        emptyViewImage = (ImageView) view.findViewById(R.id.empty_view_chat_image);
        emptyViewText = (TextView) view.findViewById(R.id.fragment_main_empty_view_text_view);
        View emptyViewButton = view.findViewById(R.id.empty_view_chat_button);
        emptyViewButton.setOnClickListener(this);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The inflated layout may have no FAB.
        if (fab != null) {
            fab.setOnClickListener(this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                layoutParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                layoutParams.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                layoutParams.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
            }
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // Created empty here; before this point boards is null and channel-change events are
        // dropped.
        boards = new ArrayList<>();
        spanCount = calculateSpanCount();
        layoutManager = new WrapContentGridLayoutManager(getActivity(), spanCount);
        // Needs spanCount set first, since header rows take the full span.
        updateSpanSizeLookup();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelListAdapter(getActivity(), listWidth, spanCount);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // RELOAD with no board id always takes the full-rebuild path in the load callback.
        loadChannels(ChannelLoadMode.RELOAD, -1L);
    }

    void updateSpanSizeLookup() {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the main channels list, not filteredChannels, so it only fits while the
                // main list is shown; search results use SingleSpanLookup instead. Header rows
                // span the whole row, channel cards one cell.
                return channels.get(position).channel == null ? spanCount : 1;
            }
        });
    }

    private int calculateSpanCount() {
        int minWidth = Main.appContext.getResources().getDimensionPixelSize(R.dimen.main_channel_fragment_card_width);
        int padding = Main.appContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_8dp);
        // Columns are the list width less one padding, divided by card width plus padding,
        // rounded. Example: width 1080, card 300, padding 16 gives 1064 / 316 = 3.37, so 3
        // columns.
        return Math.round((float) (listWidth - padding) / (minWidth + padding));
    }

    /**
     * Submits a task that waits for the board manager's boards and passes them to the callback
     * below. mode is a ChannelLoadMode and boardId the board it concerns, or -1 for a full reload.
     */
    private void loadChannels(final int mode, final long boardId) {
        lock.lock();
        try {
            final BoardManager boardManager = BoardManager.getInstance();

            final Callback2<List<SubscriberInfo>> callback =
                    new Callback2<List<SubscriberInfo>>() {
                @Override
                public void onResult(final List<SubscriberInfo> list) {
                    // The callback may run on another thread; it takes the same lock so
                    // incremental edits and reloads are started one at a time.
                    lock.lock();
                    try {

                        // Incremental path: taken for a specific board or a non-reload mode, and
                        // only when both the previous boards and the new list are non-empty;
                        // otherwise the whole list is rebuilt. On this path boards keeps its
                        // previous contents and only the item lists change. A mode other than
                        // REMOVED, CHANGED or ADDED changes nothing.
                        if ((mode != ChannelLoadMode.RELOAD || boardId != -1)
                                && boards != null
                                && boards.size() != 0 &&
                                list.size() != 0) {
                            try {
                                switch (mode) {
                                    case ChannelLoadMode.REMOVED:
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // If the removed board's id equals userIid, the
                                                // detail pane is closed, on the main thread because
                                                // it touches the activity.
                                                if (boardId == MessageRepository.getInstance().userIid) {
                                                    ((MainActivity) getActivity()).closeDetail();
                                                }
                                            }
                                        });

                                        // The main list notifies the adapter only when no search
                                        // is active; when a filtered list exists it is the
                                        // displayed one, so its removal always notifies.
                                        removeBoardFromList(channels, boardId, filteredChannels == null, null);
                                        if (filteredChannels != null) {
                                            removeBoardFromList(filteredChannels, boardId, true, null);
                                        }
                                        break;
                                    case ChannelLoadMode.CHANGED:
                                        // A board the manager no longer knows triggers a full
                                        // reload instead; the reentrant lock lets this nested call
                                        // proceed.
                                        SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
                                        if (info == null) {
                                            loadChannels(ChannelLoadMode.RELOAD, -1L);
                                            return;
                                        }

                                        // The board belongs in the filtered list only if a search
                                        // is active and its lower-cased title contains the query.
                                        // While a search is active the main-list update does not
                                        // notify the adapter; otherwise it does.
                                        boolean insertToFilteredList = filteredChannels != null && searchView != null && info.contact != null && info.getTitle().toLowerCase().contains(searchView.getQuery().toString().toLowerCase());
                                        // The reposition runnables run later on the main thread,
                                        // after this callback has released the lock.
                                        Main.mainHandler.post(new ChannelRepositionRunnable(ChannelListFragment.this, channels, boardId, info, filteredChannels == null));
                                        if (insertToFilteredList) {
                                            Main.mainHandler.post(new ChannelRepositionRunnable(ChannelListFragment.this, filteredChannels, boardId, info, true));
                                        }
                                        break;
                                    case ChannelLoadMode.ADDED:
                                        info = BoardManager.getInstance().getBoard(boardId);
                                        if (info == null) {
                                            loadChannels(ChannelLoadMode.RELOAD, -1L);
                                            return;
                                        }

                                        // Same rule as for CHANGED: the new board joins the search
                                        // results only when its title contains the query, ignoring
                                        // case.
                                        insertToFilteredList = filteredChannels != null && info.contact != null && searchView != null && info.getTitle().toLowerCase().contains(searchView.getQuery().toString().toLowerCase());
                                        // Insertion finds the sorted place and the right role
                                        // section; see ChannelInsertRunnable.
                                        Main.mainHandler.post(new ChannelInsertRunnable(ChannelListFragment.this, channels, info, filteredChannels == null));
                                        if (insertToFilteredList) {
                                            Main.mainHandler.post(new ChannelInsertRunnable(ChannelListFragment.this, filteredChannels, info, true));
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                // Any failure in an incremental edit falls back to a full reload.
                                Main.logger.error(e);
                                loadChannels(ChannelLoadMode.RELOAD, -1L);
                            }
                            // The incremental path never reaches the full rebuild below.
                            return;
                        }

                        // The full rebuild runs on the main thread because it changes boards,
                        // channels and the views.
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (boards == null) {
                                    boards = new ArrayList<>();
                                }

                                boards.clear();
                                if (list.size() > 0) {
                                    boards.addAll(list);
                                }
                                buildChannelList();

                                // An empty result shows the empty view, with its image hidden on
                                // tablets. isAdded guards getActivity, which can be null while the
                                // fragment is not attached.
                                if (boards.isEmpty()) {
                                    recyclerView.setEmptyView(emptyView);
                                    recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                    if (isAdded()) {
                                        if (AppUtils.isTablet(getActivity())) {
                                            emptyViewImage.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                } else {
                                    recyclerView.setEmptyViewVisibility(View.GONE);
                                }
                                // Reinstalled because a search may have replaced it with
                                // SingleSpanLookup; buildChannelList has already put the main list
                                // back in the adapter.
                                updateSpanSizeLookup();
                            }
                        });
                    } catch (Exception e) {
                        // Errors in the callback are only logged; no reload follows.
                        Main.logger.error(e);
                    } finally {
                        lock.unlock();
                    }
                }
            };


            AwaitBoardsTask awaitBoardsTask = new AwaitBoardsTask(boardManager, callback);

            BackgroundTaskExecutor.backgroundPool.submit(awaitBoardsTask);
        } finally {
            // The lock covers only submitting the task; the callback takes it again when it runs.
            lock.unlock();
        }

    }

    /**
     * Removes the channel row for boardId from list on the main thread, keeping the section
     * header's count in step and dropping the header once its section is empty. notify controls
     * adapter notifications; callback, if given, is called when done, also when the board is
     * absent.
     */
    private void removeBoardFromList(final ArrayList<ChannelItem> list, final long boardId,
                                     final boolean notify, final Callback2<Void> callback) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                // There is no break, so the last matching row wins.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).channel != null) {
                        if (list.get(i).channel.subscriberStatus.boardId == boardId) {
                            index = i;
                        }
                    }
                }
                Integer subHeaderPosition = null;
                Integer removedHeaderPosition = null;
                // Walks up to the nearest header, which owns the row's section. With index -1 the
                // loop does not run.
                for (int i = index - 1; i >= 0; i--) {
                    if (list.get(i).channel == null) {
                        list.get(i).count--;
                        // Example: [H(2), A, B] removing B at 2 leaves H(1) and marks row 0
                        // changed; [H(1), A, H(3), ...] removing A at 1 drops the header at 0 as
                        // well.
                        if (list.get(i).count == 0) {
                            removedHeaderPosition = i;
                        } else {
                            subHeaderPosition = i;
                        }
                        break;
                    }
                }

                if (index < 0) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                // The row is removed before the header: the header sits above it, so its index is
                // still valid afterward.
                list.remove(index);
                if (notify) {
                    adapter.notifyItemRemoved(index);
                }

                if (notify && subHeaderPosition != null) {
                    adapter.notifyItemChanged(subHeaderPosition);
                }
                // The emptied header is removed from the list even when notify is false.
                if (removedHeaderPosition != null) {
                    list.remove(removedHeaderPosition.intValue());
                    if (notify) {
                        adapter.notifyItemRemoved(removedHeaderPosition);
                    }
                }
                if (list.size() == 0) {
                    recyclerView.setEmptyViewVisibility(View.VISIBLE);
                }
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Acts only when a search list exists. Restores the sectioned span lookup, hands the main list
     * back to the adapter, and shows the empty view again if no boards are loaded.
     */
    @Override
    protected void onSearchClosed() {
        if (adapter != null && filteredChannels != null) {
            progressBar.setVisibility(View.GONE);
            filteredChannels = null;
            updateSpanSizeLookup();
            recyclerView.setEmptyViewVisibility(View.GONE);
            adapter.setItems(channels);
            if (boards.size() == 0) {
                recyclerView.setEmptyView(emptyView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                if (AppUtils.isTablet(getActivity())) {
                    emptyViewImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * An empty or null query closes the search. A query starting with "@" is resolved remotely by
     * the handle after the "@"; any other query filters the loaded channel titles locally. Both
     * paths fill results and then run the runnable below, which turns results into
     * filteredChannels.
     */
    @Override
    protected void onSearchTextChanged(final String query) {
        if (query != null && query.length() != 0) {
            final ArrayList<ChannelItem> results = new ArrayList<>();
            // Makes filteredChannels match results, with per-row adapter notifications where it
            // can, then chooses between progress bar, empty text and list.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Empty results: the adapter gets the empty results list itself, while
                    // filteredChannels is kept non-null and empty so the search still counts as
                    // active.
                    if (results.size() == 0) {
                        if (filteredChannels != null) {
                            filteredChannels.clear();
                        } else {
                            filteredChannels = new ArrayList<>();
                        }
                        adapter.setItems(results);
                    } else if (filteredChannels != null && filteredChannels.size() != 0) {
                        int i = 0;
                        int j = 0;
                        // Example: current [A(5), C(3)], results [A(5), B(4)]: A matches; B at 4
                        // is newer than C at 3, so it is inserted at 1 giving [A, B, C]; results
                        // then run out and C, now at 2, is removed from the end.
                        while (i != results.size() || j != filteredChannels.size()) {
                            if (i == results.size()) {
                                // Trailing rows are removed from the end backward so each notified
                                // index is still correct.
                                for (int k = filteredChannels.size() - 1; k >= j; k--) {
                                    filteredChannels.remove(k);
                                    adapter.notifyItemRemoved(k);
                                }
                                break;
                            } else if (j == filteredChannels.size()) {
                                for (; i < results.size(); i++) {
                                    filteredChannels.add(results.get(i));
                                    adapter.notifyItemInserted(filteredChannels.size() - 1);
                                }
                                break;
                            } else if (results.get(i).channel.subscriber.boardId == filteredChannels.get(j).channel.subscriber.boardId) {
                                i++;
                                j++;
                            } else if (results.get(i).channel.subscriberStatus.createdAt > filteredChannels.get(j).channel.subscriberStatus.createdAt) {
                                filteredChannels.add(j, results.get(i));
                                adapter.notifyItemInserted(j);
                                i++;
                                j++;
                            } else if (results.get(i).channel.subscriberStatus.createdAt <= filteredChannels.get(j).channel.subscriberStatus.createdAt) {
                                filteredChannels.remove(j);
                                adapter.notifyItemRemoved(j);
                            }
                        }
                    } else {
                        // First results of a search: every row becomes a single cell because
                        // search results have no headers.
                        layoutManager.setSpanSizeLookup(new SingleSpanLookup(ChannelListFragment.this));
                        // Copied, so later clears of results do not empty the shown list.
                        filteredChannels = new ArrayList<>(results);
                        adapter.setItems(filteredChannels);
                    }
                    // While a remote lookup is pending (LOADING) an empty list shows the progress
                    // bar; otherwise it shows the empty text view.
                    if (filteredChannels == null || filteredChannels.size() == 0) {
                        if (loadMode == ChannelListFragment.LoadMode.LOADING) {
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setEmptyViewVisibility(View.GONE);
                        } else {
                            recyclerView.setEmptyView(emptyViewText);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        }

                    } else {
                        recyclerView.setEmptyViewVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };

            // A pending lookup is assumed until a path below says otherwise.
            loadMode = ChannelListFragment.LoadMode.LOADING;
            if (query.startsWith("@")) {
                // Each "@" keystroke cancels the scheduled lookup, so only the last query typed
                // within timeoutMillis is sent.
                if (searchTimer != null) {
                    searchTimer.cancel();
                    searchTimer.purge();
                    searchTimer = null;
                }
                // Only handles of at least five characters after the "@" are looked up; "@abcd"
                // has length 5 and is treated as having no match.
                if (query.length() > 5) {
                    loadMode = ChannelListFragment.LoadMode.LOADING;
                    // Runs once with empty results right away, so old results clear and the
                    // progress bar shows while waiting.
                    runnable.run();

                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread and the fetch callback run off the main thread.
                            // The reply is handled on the main handler.
                            BoardManager.getInstance().fetchBoard(null, query.substring(1), new Callback2<SubscriberInfo>() {
                                @Override
                                public void onResult(final SubscriberInfo result) {
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // results is shared with the runnable; it is rebuilt
                                            // here from the reply.
                                            results.clear();
                                            // Only a reply for the query still in the search box
                                            // ends the loading state; a stale reply leaves
                                            // loadMode at LOADING for the newer lookup.
                                            if (TextUtils.equals(query, getSearchQuery())) {
                                                loadMode = ChannelListFragment.LoadMode.IDLE;
                                            }

                                            // The fetched board is shown only if "@" plus its
                                            // title equals the current query, ignoring case.
                                            if (result != null && TextUtils.equals("@" + result.subscriber.title.toLowerCase(), getSearchQuery().toLowerCase())) {
                                                // Built with a null count, as a channel row rather
                                                // than a header.
                                                ChannelItem channelItem = new ChannelItem(result, null);
                                                results.add(channelItem);
                                            }
                                            runnable.run();
                                        }
                                    });
                                }
                            });

                        }
                    };

                    // A new Timer is needed because a cancelled Timer cannot schedule further
                    // tasks.
                    searchTimer = new Timer();
                    searchTimer.schedule(timerTask, timeoutMillis);
                } else {
                    // Short handle: no lookup is sent, so the empty text shows at once.
                    results.clear();
                    loadMode = ChannelListFragment.LoadMode.IDLE;

                    runnable.run();
                }
            } else {
                // Local filter: a case-insensitive substring match on titles; header rows are
                // skipped, so results hold channel rows only, in the main list's order.
                if (channels != null) {
                    for (ChannelItem channelItem : channels) {
                        if (channelItem.channel != null) {
                            if (channelItem.channel.getTitle().toLowerCase().contains(query.toLowerCase())) {
                                results.add(channelItem);
                            }
                        }
                        loadMode = ChannelListFragment.LoadMode.IDLE;
                        runnable.run();
                    }
                }
            }
        } else {
            onSearchClosed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Anything other than a ChannelFragmentListener host fails at once with a
        // RuntimeException.
        if (context instanceof ChannelFragmentListener) {
            this.listener = (ChannelFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // Stops a scheduled lookup so it does not fire after the fragment has left its activity.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer.purge();
            searchTimer = null;
        }
    }

    /**
     * Counts boards with role MEMBER, or, for any other role, all boards whose role is not MEMBER,
     * so admins and leaders share one count that matches their shared section. Null entries and
     * null subscribers are skipped.
     */
    private int countSubscribersByRole(SubscriberRole role) {
        int count = 0;
        if (role == SubscriberRole.MEMBER) {
            for (SubscriberInfo info :
                    boards) {
                if (info != null && info.subscriber != null && info.subscriber.role == SubscriberRole.MEMBER) {
                    count++;
                }
            }
        } else {
            for (SubscriberInfo info :
                    boards) {
                if (info != null && info.subscriber != null && info.subscriber.role != SubscriberRole.MEMBER) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The board id identifies the channel; clicking the one whose id equals userIid does nothing.
     */
    @Override
    public void onChannelClick(SubscriberInfo info) {
        if (listener != null) {
            long accountId = info.subscriberStatus.boardId;

            if (MessageRepository.getInstance().userIid == accountId) {
                return;
            }

            // A board already known to the manager opens as a channel; an unknown one opens as a
            // preview built from the clicked info.
            SubscriberInfo boardInfo = BoardManager.getInstance().getBoard(accountId);
            if (boardInfo == null) {
                listener.openChannelPreview(accountId, new GroupParcel(info));
            } else {
                listener.openChannel(accountId, BoardType.CHANNEL);
            }
        }
    }

    /**
     * EventBus ASYNC delivers on a background thread, so the view work is posted to the main
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageSendReceivedEvent(ItemListWithCount event) {

        if (event.items == null) {
            return;
        }
        // Copied before any checks, so later changes to the event's list do not affect this
        // handler.
        final List<ChatMessage> messages = new ArrayList<>(event.items);

        if (messages.size() == 0) {
            return;
        }

        // event.count holds a ConversationType ordinal; a value outside the enum's range throws.
        final Conversation2.ConversationType type = Conversation2.ConversationType.values()[event.count];
        if (type != Conversation2.ConversationType.CHANNEL) {
            return;
        }

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first message of the batch is checked before scrolling to the top row.
                if (messages.get(0).modifiedTime == UserAccount.getInstance().myContact.userId) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    /**
     * event.index carries a ChannelLoadMode and event.value the board id; events before
     * onViewCreated are dropped because boards is still null.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onChannelChangedEvent(IndexedValue event) {
        if (boards == null) {
            return;
        }
        loadChannels(event.index, event.value);
    }

    /**
     * Delivered on the main thread. When the event concerns the own user in a channel board the
     * manager knows, that board's row is removed from the main list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardMemberModifiedEvent(SubscriberEntry event) {
        if (channels == null) {
            return;
        }

        // The lock is held only while the removal is posted; the removal itself runs later on the
        // main handler.
        lock.lock();
        try {
            final long boardId = event.accountId;
            long subscriberId = event.subscriberId;

            final SubscriberInfo channelInfo = BoardManager.getInstance().getBoard(boardId);
            if (channelInfo == null) {
                return;
            }
            if (channelInfo.subscriber.boardType != BoardType.CHANNEL) {
                return;
            }

            if (subscriberId != UserAccount.getInstance().myContact.userId) {
                return;
            }

            // No-op callback; nothing needs to happen after the removal.
            final Callback2<Void> callback = new Callback2<Void>() {
                @Override
                public void onResult(Void result) {

                }
            };

            // Only the main list is edited here; a filtered search list keeps the row until the
            // search changes.
            removeBoardFromList(channels, boardId,
                    filteredChannels == null, callback);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the FAB and the empty-view button to the host listener; other ids are ignored.
        int idResource = v.getId();
        switch (idResource) {
            case R.id.fab:
                if (listener != null) {
                    listener.onFabClick();
                }
                break;
            case R.id.empty_view_chat_button:
                if (listener != null) {
                    listener.onEmptyViewActionClick();
                }
                break;
        }
    }

    /**
     * Rebuilds the channel list from the loaded boards: each role section is preceded by a
     * header item holding the section size, and admins and leaders share one section.
     */
    private void buildChannelList() {
        // With no boards, channels and the adapter are emptied.
        if (boards != null) {
            // A new list object each time, so a previous channels list is left as it was.
            channels = new ArrayList<>();
            int size = boards.size();
            SubscriberRole previousRole = null;
            for (int i = 0; i < size; i++) {
                if (boards.get(i) != null) {
                    SubscriberRole role = boards.get(i).subscriber.role;
                    // A header is added whenever the role changes, except between ADMIN and LEADER
                    // in either order. Example: roles [LEADER, ADMIN, MEMBER, MEMBER] give [H(2),
                    // L, A, H(2), M, M]. The count covers every board of that role group, so it
                    // matches the section only when boards arrive grouped by role.
                    if (role != previousRole && (previousRole != SubscriberRole.ADMIN || role != SubscriberRole.LEADER)
                            && (previousRole != SubscriberRole.LEADER || role != SubscriberRole.ADMIN)) {
                        int count = countSubscribersByRole(role);
                        // Header rows carry a null channel and a count.
                        channels.add(new ChannelItem(null, count));
                    }
                    channels.add(new ChannelItem(boards.get(i), null));
                    previousRole = role;
                }
            }
            adapter.setItems(channels);
        }
    }


    /**
     * Implemented by the host activity; receives button clicks and requests to open a channel or
     * its preview.
     */
    public interface ChannelFragmentListener {
        void onEmptyViewActionClick();

        void onFabClick();

        void openChannel(long boardId, BoardType channel);

        void openChannelPreview(long boardId, GroupParcel groupParcel);
    }

    /**
     * Gives every row one cell; installed while search results, which have no headers, are shown.
     */
    static final class SingleSpanLookup extends GridLayoutManager.SpanSizeLookup {
        final ChannelListFragment fragment;

        SingleSpanLookup(ChannelListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    }

    /**
     * Counts one more channel in the section of the row at position: the nearest header at or
     * above it. Returns that header's position.
     */
    static int countInSectionAbove(ArrayList<ChannelItem> channels, int position) {
        // A header must sit at or above position, or the index runs below zero. A header with no
        // count yet starts at 1.
        int header = position;
        while (channels.get(header).channel != null) {
            header--;
        }
        if (channels.get(header).count == null) {
            channels.get(header).count = 1;
        } else {
            channels.get(header).count++;
        }
        return header;
    }

    /**
     * Inserts one board into a list at its sorted place, on the main thread. For search results it
     * is a plain insert; for the sectioned main list it also finds or creates the role section and
     * keeps the header count in step.
     */
    static final class ChannelInsertRunnable implements Runnable {
        final ChannelListFragment fragment;
        final Callback2<Void> callback;
        final boolean notify;
        final SubscriberInfo info;
        final ArrayList<ChannelItem> channels;

        ChannelInsertRunnable(ChannelListFragment fragment,
                              ArrayList<ChannelItem> channels,
                              SubscriberInfo info,
                              boolean notify) {
            this.fragment = fragment;
            this.channels = channels;
            this.info = info;
            this.notify = notify;
            callback = null;
        }

        @Override
        public void run() {
            // Defaults to the end; the loop moves it to the first row the new item does not sort
            // after per compareChannel. The scan covers header rows too.
            int pos = channels.size();
            ChannelItem item = new ChannelItem(info, 1);

            for (int i = 0; i < pos; i++) {
                if (item.compareChannel(channels.get(i)) <= 0) {
                    pos = i;
                    break;
                }
            }

            // Identity comparison decides whether this runnable is editing the search results or
            // the main list.
            if (channels == fragment.filteredChannels) {
                // Search results have no headers, so the item goes straight to its sorted place.
                channels.add(pos, item);
                if (notify) {
                    fragment.adapter.notifyItemInserted(pos);
                }
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }

            // Stays 0 when no existing header count is raised, so row 0 is refreshed at the end.
            int subHeaderPosition = 0;
            // Walks up from the target slot to the header of the section it falls in; the row
            // right after that header is the first of its section and gives the section's role.
            for (int i = pos - 1; i >= 0; i--) {
                if (channels.get(i).channel == null) {
                    // Same role group, with ADMIN and LEADER counted as one: the item joins that
                    // section.
                    if (channels.get(i + 1).channel.subscriber.role == info.subscriber.role ||
                            (channels.get(i + 1).channel.subscriber.role == SubscriberRole.ADMIN && info.subscriber.role == SubscriberRole.LEADER) ||
                            (channels.get(i + 1).channel.subscriber.role == SubscriberRole.LEADER && info.subscriber.role == SubscriberRole.ADMIN)) {
                        channels.get(i).count++;
                        channels.add(pos, item);
                        if (notify) {
                            fragment.adapter.notifyItemInserted(pos);
                        }
                        subHeaderPosition = i;
                    } else if (info.subscriber.role == SubscriberRole.LEADER) {
                        channels.add(0, new ChannelItem(null, 1));
                        channels.add(1, item);

                        if (notify) {
                            fragment.adapter.notifyItemRangeInserted(0, 2);
                        }
                    } else if (info.subscriber.role == SubscriberRole.ADMIN) {

                        // An admin: if the section found is the first one, a new admin section
                        // goes on top; otherwise it is placed just before that section's header,
                        // at the end of the section above, which counts it. Example: [H(1), L,
                        // H(2), M, M] with the slot in the member section puts the admin at 2,
                        // giving [H(2), L, A, H(2), M, M].
                        if (i == 0) {
                            channels.add(0, new ChannelItem(null, 1));
                            channels.add(1, item);

                            if (notify) {
                                fragment.adapter.notifyItemRangeInserted(0, 2);
                            }
                        } else {
                            channels.add(i, item);
                            subHeaderPosition = countInSectionAbove(channels, i - 1);

                            if (notify) {
                                fragment.adapter.notifyItemInserted(i);
                            }
                        }
                    } else {
                        // Any other role (a member landing in the admin and leader section) gets a
                        // new header and row appended at the end.
                        channels.add(new ChannelItem(null, 1));

                        subHeaderPosition = channels.size() - 1;

                        channels.add(item);

                        if (notify) {
                            fragment.adapter.notifyItemRangeInserted(subHeaderPosition, 2);
                        }
                    }
                    break;
                }
            }

            // Refreshes the header whose count changed.
            if (notify) {
                fragment.adapter.notifyItemChanged(subHeaderPosition);
            }
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Moves a changed board to where its new data sorts, updating its row in place when the place
     * is unchanged. If the board is not in the list, the whole list is reloaded.
     */
    static final class ChannelRepositionRunnable implements Runnable {
        final ChannelListFragment fragment;
        final long boardId;
        final Callback2<Void> callback;
        SubscriberInfo info;
        final ArrayList<ChannelItem> channels;
        final boolean notify;

        ChannelRepositionRunnable(ChannelListFragment fragment,
                                  ArrayList<ChannelItem> channels,
                                  long boardId,
                                  SubscriberInfo info,
                                  boolean notify) {
            this.fragment = fragment;
            this.channels = channels;
            this.boardId = boardId;
            callback = null;
            this.info = info;
            this.notify = notify;
        }

        @Override
        public void run() {
            // Default target is the last row when no row sorts after the new data.
            int pos = channels.size() - 1;
            int index = -1;
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                if (channels.get(i).channel != null && channels.get(i).channel.subscriberStatus.boardId == boardId) {
                    index = i;
                    break;
                }
            }

            if (index < 0) {
                if (callback != null) {
                    callback.onResult(null);
                }

                // Called on the main thread without the lock, which loadChannels takes itself.
                fragment.loadChannels(ChannelLoadMode.RELOAD, -1L);
                return;
            }


            ChannelItem item = new ChannelItem(info, 1);

            // The sorted place is found against the list as it stands, old row included.
            for (int i = 0; i < count; i++) {
                if (item.compareChannel(channels.get(i)) <= 0) {
                    pos = i;
                    break;
                }
            }

            if (pos < 0 || index < 0) {
                if (callback != null) {
                    callback.onResult(null);
                }

                fragment.loadChannels(ChannelLoadMode.RELOAD, -1L);
                return;
            }

            // Same place: only the data changes; the view is refreshed below.
            if (index == pos) {
                channels.get(pos).channel = info;
            } else if (index == pos + 1) {
                Collections.swap(channels, index, pos);
                if (notify) {
                    fragment.adapter.notifyItemMoved(index, pos);
                    fragment.adapter.notifyItemChanged(pos);
                }
            } else {

                // Otherwise the row is removed as in removeBoardFromList, then reinserted with the
                // same section logic as ChannelInsertRunnable.
                Integer subHeaderPosition = null;
                Integer removedHeaderPosition = null;
                for (int i = index - 1; i >= 0; i--) {
                    if (channels.get(i).channel == null) {
                        channels.get(i).count--;
                        if (channels.get(i).count == 0) {
                            removedHeaderPosition = i;
                        } else {
                            subHeaderPosition = i;
                        }
                        break;
                    }
                }

                if (index < 0) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                channels.remove(index);
                if (notify) {
                    fragment.adapter.notifyItemRemoved(index);
                }

                if (notify && subHeaderPosition != null) {
                    fragment.adapter.notifyItemChanged(subHeaderPosition);
                }
                if (removedHeaderPosition != null) {
                    channels.remove(removedHeaderPosition.intValue());
                    if (notify) {
                        fragment.adapter.notifyItemRemoved(removedHeaderPosition);
                    }
                }
                if (channels.size() == 0) {
                    fragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
                }

                // The item was removed above, so a later target position moves up by one
                int insertPosition = pos;
                // Example: index 1 and pos 4 reinsert at 3; index 5 and pos 2 reinsert at 2.
                if (index < pos) {
                    insertPosition = pos - 1;
                }

                // Same section search as in ChannelInsertRunnable, started from the adjusted slot.
                for (int i = insertPosition - 1; i >= 0; i--) {
                    if (channels.get(i).channel == null) {
                        if (channels.get(i + 1).channel.subscriber.role == info.subscriber.role ||
                                (channels.get(i + 1).channel.subscriber.role == SubscriberRole.ADMIN && info.subscriber.role == SubscriberRole.LEADER) ||
                                (channels.get(i + 1).channel.subscriber.role == SubscriberRole.LEADER && info.subscriber.role == SubscriberRole.ADMIN)) {
                            channels.get(i).count++;
                            channels.add(insertPosition, item);
                            if (notify) {
                                fragment.adapter.notifyItemInserted(insertPosition);
                            }
                        } else if (info.subscriber.role == SubscriberRole.LEADER) {
                            channels.add(0, new ChannelItem(null, 1));
                            channels.add(1, item);

                            if (notify) {
                                fragment.adapter.notifyItemRangeInserted(0, 2);
                            }
                        } else if (info.subscriber.role == SubscriberRole.ADMIN) {
                            if (i == 0) {
                                channels.add(0, new ChannelItem(null, 1));
                                channels.add(1, item);

                                if (notify) {
                                    fragment.adapter.notifyItemRangeInserted(0, 2);
                                }
                            } else {
                                channels.add(i, item);
                                countInSectionAbove(channels, i - 1);

                                if (notify) {
                                    fragment.adapter.notifyItemInserted(i);
                                }
                            }
                        } else {
                            channels.add(new ChannelItem(null, 1));
                            // The header position reported here is the list index of the new
                            // header.
                            int lastIndex = channels.size() - 1;

                            channels.add(item);

                            if (notify) {
                                fragment.adapter.notifyItemRangeInserted(lastIndex, 2);
                            }
                        }

                        break;
                    }
                }
            }

            // Refreshes the row at the target position. If it is not laid out, the adapter is told
            // it changed, whether or not notify is set.
            View view = fragment.layoutManager.findViewByPosition(pos);
            if (view == null) {
                if (callback != null) {
                    callback.onResult(null);
                }
                fragment.adapter.notifyItemChanged(pos);
                return;
            }

            if (notify) {
                view = fragment.layoutManager.findViewByPosition(pos);
                if (view == null) {
                    fragment.adapter.notifyItemChanged(pos);
                } else {
                    // A visible row is refreshed through its holder instead of through a change
                    // notification.
                    ChannelListAdapter.BaseViewHolder holder = (ChannelListAdapter.BaseViewHolder) fragment.recyclerView.getChildViewHolder(view);
                    holder.refresh();
                }
            }

            // When the list is showing its top, it is kept scrolled there so a channel moved into
            // the first rows stays in view.
            int firstPosition = fragment.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == 0 || firstPosition == 1) {
                fragment.recyclerView.scrollToPosition(0);
            }
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Values for loadMode during a search.
     */
    static final class LoadMode {
        public static final int LOADING = 1;
        public static final int IDLE = 2;
    }
}
