/*
 * Applies one general search response to a DiscoveryListFragment: it shows the retry view or the
 * no-result view, or appends a page and updates the paging state.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.view.View;

import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;
import com.pelratia.bisphoneplus.model.discovery.SearchOnDiscoveryResponseModel;

import java.util.List;

final class SearchResultUpdater implements Runnable
{
    private final SearchOnDiscoveryResponseModel response;
    private final SearchCallback                 callback;
    SearchResultUpdater(SearchCallback callback, SearchOnDiscoveryResponseModel response)
    {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run()
    {
        // The spinner is hidden before the isAdded check, so it stops even when the fragment has
        // detached.
        callback.fragment.progressBar.setVisibility(View.INVISIBLE);
        if (!callback.fragment.isAdded()) return;

        // A null response or null list counts as a failure. loading is cleared so retry can run
        // again, and the retry view is shown.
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
            // Emptiness is read before appending. A first page refreshes the whole adapter, while
            // later pages notify only the inserted range; for example, 20 existing plus 20 new
            // notifies positions 20 to 39.
            boolean empty = (callback.fragment.channels.size() == 0);

            callback.fragment.channels.addAll(channels);

            if (empty)
            {
                callback.fragment.adapter.notifyDataSetChanged();
            }
            else
            {
                callback.fragment.adapter.notifyItemRangeInserted(callback.fragment.channels.size() - channels.size(), channels.size());
            }

            if(!moreAvailable)
                callback.fragment.adapter.notifyItemChanged(callback.fragment.channels.size());
            callback.fragment.adapter.showGap = moreAvailable;
            callback.fragment.loading = false;
            callback.fragment.setupSpanSizeLookup();
        }
    }
}
