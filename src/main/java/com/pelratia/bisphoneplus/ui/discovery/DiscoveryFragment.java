/*
 * Shows the discovery screen as a list built from two chained requests. loadChannels fetches the
 * channel page for the device language, ChannelPageRunnable then requests campaigns, and
 * CategoryItemsRunnable converts both into DiscoveryItemsModel entries stored in items and shown
 * by DiscoveryAdapter. Menu actions and the callbacks from the adapter and child fragments are
 * forwarded to a DiscoveryListener parent, if there is one. EventBus registration spans onCreate
 * to onDestroy, and channel change events refresh the affected rows.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DiscoveryFragment extends com.pelratia.bisphoneplus.ui.BaseDialogFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, ChannelCategoriesFragment.ChannelSelectionListener, DiscoveryAdapter.DiscoveryListener, CampaignFragment.CampaignClickListener, ChannelFragment.ChannelClickListener {
    /**
     * These fields are read and written by the callback runnables in this package;
     * CategoryItemsRunnable replaces items as a whole, and onChannelChangedEvent reads it.
     */
    com.pelratia.bisphoneplus.ui.component.CustomRecycleView recyclerView;
    android.widget.ProgressBar progressBar;
    List<com.pelratia.bisphoneplus.model.discovery.DiscoveryItemsModel> items;
    /**
     * Kept so onChannelChangedEvent can find a row's on-screen view by position.
     */
    LinearLayoutManager layoutManager;
    DiscoveryAdapter adapter;

    private DiscoveryListener listener;

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This registration is paired with unregister in onDestroy; while registered,
        // onChannelChangedEvent receives IndexedValue events on the main thread.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("DiscoveryFragment"));
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_custom_recycler_plus_toolbar, container, false);
    }

    @Override
    public final void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        android.view.View emptyView = view.findViewById(R.id.general_recycler_plus_toolbar_disco_empty_view);
        view.findViewById(R.id.disco_empty_view_retry_button).setOnClickListener(this);
        // The adapter starts with no items; they arrive later from CategoryItemsRunnable through
        // setItems.
        adapter = new DiscoveryAdapter(getContext(), getChildFragmentManager(), null);
        adapter.listener = this;
        recyclerView = (CustomRecycleView) view.findViewById(R.id.general_recycler_plus_toolbar_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new com.pelratia.bisphoneplus.util.LimitedOffsetDecoration((int) com.pelratia.bisphoneplus.util.AppUtils.dpToPx(8.0F), 0));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) view.findViewById(R.id.general_recycler_plus_toolbar_toolbar);
        toolbar.setTitle(R.string.channel_title_discovery);
        toolbar.inflateMenu(R.menu.fragment_discovery_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        // Must come after progressBar and recyclerView are assigned, since loadChannels uses both;
        // each new view therefore starts a fresh load.
        loadChannels();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public final boolean onMenuItemClick(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.discovery_menu_category:
                if (listener != null) {
                    listener.onCategoryRequested();
                }
                break;
            case R.id.discovery_menu_search:
                if (listener != null) {
                    listener.onSearchRequested(null);
                }
                break;
        }
        // Returning false reports the menu click as not handled, even after it was forwarded.
        return false;
    }

    @Override
    public final void onHeaderClick(int headerKey, String sourceName) {
        if (listener != null) {
            listener.onCategoryClicked(headerKey, sourceName);
        }
    }

    @Override
    public final void onAttach(android.content.Context ctx) {
        super.onAttach(ctx);
        // listener stays null when the parent fragment does not implement DiscoveryListener; every forwarding method
        // then drops the call.
        if (getParentFragment() instanceof DiscoveryListener) {
            listener = (DiscoveryListener) getParentFragment();
        }
    }

    private void loadChannels() {
        // The empty view is hidden and the progress bar shown before the request, so a retry from
        // the empty view shows a loading state until the runnables hide the bar.
        recyclerView.setEmptyViewVisibility(android.view.View.INVISIBLE);
        // items becomes an empty list rather than staying null, so onChannelChangedEvent walks an
        // empty list until results arrive.
        if (items == null) {
            items = new ArrayList<>();
        }
        progressBar.setVisibility(android.view.View.VISIBLE);
        // Continues in ChannelPageCallback with the page fetched for the default locale's language
        // code.
        com.pelratia.bisphoneplus.httpManager.DiscoveryManager.getInstance().fetchChannelPage(Locale.getDefault().getLanguage(), null, new ChannelPageCallback(this));
    }

    @Override
    public final void onChannelSelected(com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel channel) {
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
    }

    @Override
    public final void onChannelClick(com.pelratia.bisphoneplus.contact.entity.CategoryPage categoryPage) {
        if (listener != null) {
            listener.onChannelClicked(categoryPage);
        }
    }

    @Override
    public final void onCampaignClick(String value, String title) {
        // Campaign clicks with a null value or title are dropped instead of being forwarded as a
        // search.
        if (listener != null && value != null && title != null) {
            listener.onSearchSelected(value, title);
        }
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.disco_empty_view_retry_button:
                loadChannels();
                break;
        }
    }

    /**
     * Refreshes rows for the channel whose id arrives as IndexedValue.value. Rows holding a single
     * channel are refreshed whatever the id. Rows holding a horizontal list are scanned for the
     * first channel whose internal id matches. Example: id 42 at index 1 of row 3 refreshes cell 1
     * of that row's inner adapter if row 3 is on screen, and otherwise refreshes the whole of row
     * 3.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public final void onChannelChangedEvent(com.pelratia.bisphoneplus.concurrent.IndexedValue indexedChannelId) {
        if (items == null) {
            return;
        }
        // Events that arrive while the fragment is not added, or before the adapter exists, are
        // ignored.
        if (isAdded()) {
            if (adapter != null) {
                long id = indexedChannelId.value;
                android.support.v7.widget.RecyclerView.ViewHolder holder;
                android.view.View childView;
                int size = items.size();
                com.pelratia.bisphoneplus.model.discovery.DiscoveryItemsModel currentItem;
                int j, chSize;
                for (int i = 0; i < size; i++) {
                    currentItem = items.get(i);
                    // Rows with neither a single channel nor a channel list are skipped.
                    if ((currentItem.channelInfoModelList != null && currentItem.channelInfoModelList.list != null) || (currentItem.channelSubInfoModel != null)) {
                        if (currentItem.channelSubInfoModel != null) {
                            adapter.notifyItemChanged(i);
                        } else {
                            // The channel sits inside a horizontal row: refresh only its cell when the row is on screen
                            chSize = items.get(i).channelInfoModelList.list.size();
                            for (j = 0; j < chSize; j++) {
                                if (items.get(i).channelInfoModelList.list.get(j).internal == id) {
                                    childView = this.layoutManager.findViewByPosition(i);
                                    holder = childView != null ? recyclerView.getChildViewHolder(childView) : null;
                                    if (holder != null) {
                                        // The holder at a row with a channel list is taken to be a
                                        // ChannelRowHolder, and its nested adapter is refreshed
                                        // only at the matching index.
                                        DiscoveryAdapter.ChannelRowHolder rowHolder = (DiscoveryAdapter.ChannelRowHolder) holder;
                                        if (rowHolder.adapter != null) {
                                            rowHolder.adapter.notifyItemChanged(j);
                                        }
                                    } else {
                                        // When the row is off screen, notifying the outer row
                                        // makes it rebind when it next appears.
                                        adapter.notifyItemChanged(i);
                                    }
                                    // Only the first match in a row is refreshed.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment and looked up in onAttach; receives the category, channel
     * and search requests that this screen forwards.
     */
    interface DiscoveryListener {
        void onCategoryClicked(int headerType, String headerTitle);

        void onChannelClicked(CategoryPage channelPage);

        void onChannelSelected(ChannelCatInfoModel channelCatInfoModel);

        void onCategoryRequested();

        void onSearchRequested(String query);

        void onSearchSelected(String value, String title);
    }
}
