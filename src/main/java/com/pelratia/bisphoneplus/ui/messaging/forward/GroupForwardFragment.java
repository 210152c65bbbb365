/*
 * Lists the groups the user is subscribed to and reports a tapped group to the parent fragment,
 * which must implement GroupForwardListener. onViewCreated builds the list and starts loadGroups.
 * BoardManager returns all boards through a callback, which keeps only subscribed ones under a
 * lock and posts the result to the main thread to refill groups and the adapter. Each
 * IndexedCounter event received while registered triggers the same reload. ForwardFragment also
 * reads and writes groups, filteredGroups, adapter, recyclerView and emptyView directly to filter
 * this list.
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

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.IndexedCounter;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.group.GroupHistoryAdapter;

import core.bord.type.BoardType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public final class GroupForwardFragment extends AdjustTrackedFragment
        implements GroupHistoryAdapter.RowActionListener {

    CustomRecycleView recyclerView;
    TextView emptyView;
    ProgressBar progressBar;
    GroupHistoryAdapter adapter;
    /**
     * Full subscribed list, refilled on each load; ForwardFragment uses it as the unfiltered
     * source.
     */
    List<SubscriberInfo> groups;
    /**
     * Set only by ForwardFragment's search; null until a query produces matches and again after
     * the query is cleared.
     */
    List<SubscriberInfo> filteredGroups;
    /**
     * Created in onCreate, so posted work runs on the main thread.
     */
    Handler handler;
    private GroupForwardListener listener;
    /**
     * A fair lock, so concurrent load callbacks take it in arrival order and filter-and-post one
     * result at a time.
     */
    final ReentrantLock lock = new ReentrantLock(true);
    final CountingLatch syncState = new CountingLatch();

    public interface GroupForwardListener {
        void onGroupForward(long boardId, BoardType bg, GroupParcel groupParcel);
    }

    public GroupForwardFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Released once here, before any load; each load callback acquires it and releases it
        // again after the UI update or on failure.
        this.syncState.release();
        this.handler = new Handler();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forward_board, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_forward_board_recycler_view);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(llm);
        this.emptyView = (TextView) view.findViewById(R.id.fragment_forward_board_empty_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        this.recyclerView.setEmptyView(this.emptyView);
        this.groups = new ArrayList<>();
        this.adapter = new GroupHistoryAdapter(this.getActivity(), this.groups, true);
        this.adapter.listener = this;
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.getActivity()));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        // The spinner stays until the first load result or failure is handled on the main thread.
        this.progressBar.setVisibility(View.VISIBLE);
        this.loadGroups();
    }

    private void loadGroups() {
        BoardManager.getInstance().loadBoardList(new Callback2() {
            @Override
            public final void onResult(Object result) {
                List<SubscriberInfo> subscribers = (List<SubscriberInfo>) result;
                GroupForwardFragment.this.lock.lock();
                try {
                    GroupForwardFragment.this.syncState.acquire();
                    final List<SubscriberInfo> subscribed = new ArrayList<>();
                    for (SubscriberInfo sinfo : subscribers) {
                        // Only boards in STATE_SUBSCRIBE are kept.
                        if (sinfo.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE) {
                            subscribed.add(sinfo);
                        }
                    }

                    GroupForwardFragment.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            GroupForwardFragment.this.progressBar.setVisibility(View.GONE);
                            // Refills the existing list instead of replacing the reference.
                            GroupForwardFragment.this.groups.clear();
                            GroupForwardFragment.this.groups.addAll(subscribed);
                            GroupForwardFragment.this.adapter.updateItems(GroupForwardFragment.this.groups);
                            GroupForwardFragment.this.syncState.release();
                            // getString needs an attached fragment, so if the fragment has
                            // detached meanwhile the list is still updated but the empty-view
                            // setup is skipped.
                            if (!GroupForwardFragment.this.isAdded()) {
                                return;
                            }

                            if (GroupForwardFragment.this.groups.isEmpty()) {
                                GroupForwardFragment.this.emptyView.setText(GroupForwardFragment.this.getString(R.string.group_no_groups));
                                GroupForwardFragment.this.recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            } else {
                                GroupForwardFragment.this.recyclerView.setEmptyViewVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception _error) {
                    // On failure the latch is released and the spinner hidden, and the previous
                    // list stays in place.
                    Main.logger.error(_error);
                    GroupForwardFragment.this.syncState.release();
                    GroupForwardFragment.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            GroupForwardFragment.this.progressBar.setVisibility(View.GONE);
                        }
                    });
                } finally {
                    // Released whether the post or the failure path ran.
                    GroupForwardFragment.this.lock.unlock();
                }
            }
        });
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the parent fragment, not the activity; ForwardFragment fills that role.
        if (this.getParentFragment() instanceof GroupForwardListener) {
            this.listener = (GroupForwardListener) this.getParentFragment();
        } else {
            throw new RuntimeException(this.getParentFragment().toString()
                    + " must implement OnGroupForwardFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onItemClick(SubscriberInfo groupInfo, GroupParcel groupParcel) {
        // Passes the board id from subscriberStatus with type GROUP.
        if (this.listener != null)
            this.listener.onGroupForward(groupInfo.subscriberStatus.boardId, BoardType.GROUP, groupParcel);
    }

    @Override
    public final void onItemLongClick(SubscriberInfo subscriberInfo) {
        // do nothing
    }

    /**
     * ASYNC runs this on a background thread; the UI changes of the reload still go through
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onGroupChangedEvent(IndexedCounter event) {
        this.loadGroups();
    }
}
