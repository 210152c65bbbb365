/*
 * Applies one tag search response to a DiscoveryListFragment, in the same way as
 * SearchResultUpdater except that every page, the first included, is notified as an inserted
 * range.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.view.View;

import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;
import com.pelratia.bisphoneplus.model.discovery.SearchOnDiscoveryResponseModel;

import java.util.List;

final class TagSearchResultUpdater implements Runnable
{
    private final SearchOnDiscoveryResponseModel response;
    private final TagSearchCallback              callback;

    TagSearchResultUpdater(TagSearchCallback callback, SearchOnDiscoveryResponseModel response)
    {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run()
    {
        callback.fragment.progressBar.setVisibility(View.INVISIBLE);
        if (!callback.fragment.isAdded()) return;

        // A null response or null list clears loading, so a retry is not blocked by the guard in
        // searchChannelsByTag, and shows the retry view.
        if (response == null || response.list == null)
        {
            callback.fragment.loading = false;
            callback.fragment.recyclerView.setEmptyView(callback.fragment.emptyView);
            callback.fragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
            return;
        }

        if (response.list.size() == 0)
        {
            callback.fragment.recyclerView.setEmptyView(callback.fragment.noResultView);
            callback.fragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
        }
        else
        {
            List<ChannelSubInfoModel> channels = response.list;
            callback.fragment.nextIter = response.itert;
            boolean moreAvailable = (callback.fragment.nextIter != null);

            callback.fragment.channels.addAll(channels);
            // Notifies the range just appended. For example, 0 existing plus 20 new notifies
            // positions 0 to 19, and 20 existing plus 20 new notifies 20 to 39.
            callback.fragment.adapter.notifyItemRangeInserted(callback.fragment.channels.size() - channels.size(), channels.size());

            if(!moreAvailable)
                callback.fragment.adapter.notifyItemChanged(callback.fragment.channels.size());

            callback.fragment.adapter.showGap = moreAvailable;
            callback.fragment.loading = false;
            callback.fragment.setupSpanSizeLookup();
        }
    }
}
