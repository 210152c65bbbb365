/*
 * Receives a general discovery search result, casts it to SearchOnDiscoveryResponseModel and posts
 * a SearchResultUpdater to the main handler, so the fragment is changed on that handler's thread.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.discovery.SearchOnDiscoveryResponseModel;

final class SearchCallback implements Callback2
{
    final DiscoveryListFragment fragment;

    SearchCallback(DiscoveryListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result)
    {
        final SearchOnDiscoveryResponseModel response = (SearchOnDiscoveryResponseModel)result;
        Main.mainHandler.post(new SearchResultUpdater(this, response));
    }
}
