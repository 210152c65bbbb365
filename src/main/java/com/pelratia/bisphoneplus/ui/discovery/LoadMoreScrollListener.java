/*
 * Starts the next page of a DiscoveryListFragment when the user scrolls near the end of its list,
 * using the sort order captured at construction.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.support.v7.widget.RecyclerView;

final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private final DiscoveryListFragment fragment;
    private final String                sortOrder;

    LoadMoreScrollListener(DiscoveryListFragment fragment, String sortOrder)
    {
        super();
        this.fragment = fragment;
        this.sortOrder = sortOrder;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (fragment.loading) return;
        if (fragment.adapter.showGap)
        {
            int lastVisiblePosition = fragment.layoutManager.findLastVisibleItemPosition();
            // Fires when the last visible position passes size - 2: with 20 channels, positions 19
            // and 20 trigger and 18 does not. A null or empty list never triggers.
            if (fragment.channels != null && fragment.channels.size() > 0 && lastVisiblePosition > fragment.channels.size() - 2)
            {
                fragment.searchChannels(null, fragment.category, fragment.nextIter, sortOrder);
            }
        }
    }
}
