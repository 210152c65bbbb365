/*
 * Lists the user's channels for choosing a forward target and narrows them by a title search.
 * Loading runs a ChannelListTask on a background pool. Its result goes through ChannelLoadCallback
 * to a ChannelUpdateRunnable on this fragment's handler, which refills the shared channels list.
 * Every IndexedValue event on the EventBus repeats that load. filter either points the adapter
 * back at channels or merges the matching channels into the shown list with per-row notifications.
 * A tap is passed up to the parent fragment, which must implement OnChannelForwardListener.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChannelListTask;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;

import core.bord.type.BoardType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ChannelForwardFragment extends AdjustTrackedFragment
    implements ChannelForwardAdapter.OnChannelSelectedListener {

    private OnChannelForwardListener listener;

    CustomRecycleView recyclerView;
    TextView emptyView;
    ProgressBar progressBar;
    Handler handler;

    ChannelForwardAdapter adapter;
    List<SubscriberInfo> channels;

    /**
     * The list the adapter shows while a search is active. The merge below edits it in place, so
     * it must stay the same object the adapter holds.
     */
    private List<SubscriberInfo> filteredChannels;

    /**
     * Acquired in ChannelLoadCallback before an update is posted, and released by
     * ChannelUpdateRunnable or by the callback's error path, so each load is counted until its
     * result reaches the views.
     */
    final CountingLatch loadingTracker = new CountingLatch();
    /**
     * A fair lock held by ChannelLoadCallback while it acquires the tracker and posts, so
     * concurrent load results take that step one at a time in arrival order.
     */
    final java.util.concurrent.locks.ReentrantLock lock = new ReentrantLock(true);

    /**
     * receives the channel chosen for forwarding
     */
    public interface OnChannelForwardListener {
        void onForwardChannel(long channelId, BoardType type);
    }

    public final void filter(String query) {
        // An empty or null query shows the full list again and drops the search list, so the next
        // search starts from a fresh copy.
        if (query == null || query.length() == 0) {
            this.filteredChannels = null;
            this.adapter.setItems(channels);
            recyclerView.setEmptyViewVisibility(View.GONE);
            if (channels.size() == 0) {
                emptyView.setText(getString(R.string.channel_no_channels));
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                return;
            }
        } else {
            List<SubscriberInfo> filtered = new ArrayList<>();

            for (SubscriberInfo info : channels) {
                if (info.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(info);
                }
            }

            // With no match, the adapter gets the new empty list and the old search list is
            // emptied, which makes the next non-empty search rebuild rather than merge.
            if (filtered.size() == 0) {
                if (filteredChannels != null) {
                    filteredChannels.clear();
                }

                adapter.setItems(filtered);
            } else {
                // merge the new results into the shown list one by one so the adapter can animate the changes
                if (filteredChannels == null || filteredChannels.size() == 0) {
                    filteredChannels = new ArrayList<>(filtered);
                    adapter.setItems(filteredChannels);
                } else {
                    int newQueryIndex = 0;
                    int oldQueryIndex = 0;

                    // Two-pointer walk over the shown rows and the new matches, comparing board
                    // ids. Trace with createdAt values: shown A(30), B(20), C(10), matches A(30),
                    // C(10). A equals A, so both indices advance. C against B: 10 > 20 fails, so B
                    // is removed at index 1 and C is compared again. C equals C, and both lists
                    // end. The result equals the matches only while both lists share a decreasing
                    // createdAt order.
                    while (!(newQueryIndex == filtered.size() && oldQueryIndex == filteredChannels.size())) {
                        if (newQueryIndex == filtered.size()) {
                            // Removes from the end so each index is still valid when
                            // notifyItemRemoved reports it.
                            for (int i = filteredChannels.size() - 1; i >= oldQueryIndex; i--) {
                                filteredChannels.remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        } else if (oldQueryIndex == filteredChannels.size()) {
                            // old list is exhausted
                            // just append the rest
                            for (int i = newQueryIndex; i < filtered.size(); i++) {
                                filteredChannels.add(filtered.get(i));
                                adapter.notifyItemInserted(filteredChannels.size() - 1);
                            }
                            break;
                        }

                        if (filtered.get(newQueryIndex).subscriber.boardId == filteredChannels.get(oldQueryIndex).subscriber.boardId) {
                            // it's same thing ...
                            newQueryIndex++;
                            oldQueryIndex++;
                        } else {

                            // A match newer than the shown row is inserted before it. Otherwise
                            // the shown row is dropped; equal createdAt with different ids also
                            // drops it.
                            if (filtered.get(newQueryIndex).subscriberStatus.createdAt > filteredChannels.get(oldQueryIndex).subscriberStatus.createdAt) {
                                // this item is not in the old query
                                // just insert it
                                filteredChannels.add(oldQueryIndex, filtered.get(newQueryIndex));
                                adapter.notifyItemInserted(oldQueryIndex);

                                // update indices
                                oldQueryIndex++;
                                newQueryIndex++;
                            } else {
                                // remove old one
                                filteredChannels.remove(oldQueryIndex);
                                adapter.notifyItemRemoved(oldQueryIndex);
                                // dont change index of new query
                            }
                        }
                    }
                }
            }

            // Null here means nothing matched before any search list existed; the empty view is
            // re-attached and shown, with its text left unchanged.
            if (filteredChannels == null || filteredChannels.size() == 0) {
                recyclerView.setEmptyView(emptyView);
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
            } else {
                recyclerView.setEmptyViewVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        loadingTracker.release();

        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // runnables posted by ChannelLoadCallback touch views there.
        handler = new Handler();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forward_board, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_forward_board_recycler_view);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (TextView) view.findViewById(R.id.fragment_forward_board_empty_view);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        recyclerView.setEmptyView(emptyView);

        // The adapter is given this same list object, which ChannelUpdateRunnable refills in
        // place.
        channels = new ArrayList<>();
        adapter = new ChannelForwardAdapter(getActivity(), channels);
        adapter.listener = this;
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        // The first load starts only after the views exist, because its result writes to
        // progressBar, recyclerView and emptyView.
        loadChannels();
    }

    private void loadChannels() {
        ChannelListTask task = new ChannelListTask(BoardManager.getInstance(), new ChannelLoadCallback(this));
        BackgroundTaskExecutor.backgroundPool.submit(task);
    }

    /**
     * ASYNC mode delivers on an EventBus background thread; this method only submits another load,
     * and the result still reaches the views through the handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onChannelChangedEvent(IndexedValue event) {
        loadChannels();
    }

    @Override
    public final void onChannelSelected(SubscriberInfo selectedItem) {
        if (listener != null) {
            // The id passed up comes from subscriberStatus.boardId, not from the
            // subscriber.boardId that the merge and the avatar color use.
            listener.onForwardChannel(selectedItem.subscriberStatus.boardId, BoardType.CHANNEL);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a parent fragment implementing OnChannelForwardListener; anything else
        // fails here, on attach.
        if (getParentFragment() instanceof OnChannelForwardListener) {
            listener = (OnChannelForwardListener) getParentFragment();
        } else {
            throw new RuntimeException(getParentFragment().toString() + " must implement OnChannelForwardFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }
}
