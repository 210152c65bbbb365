/*
 * Receives a tag search result, casts it to SearchOnDiscoveryResponseModel and posts a
 * TagSearchResultUpdater to the main handler, so the fragment is changed on that handler's thread.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.discovery.SearchOnDiscoveryResponseModel;

final class TagSearchCallback implements Callback2
{
    final DiscoveryListFragment fragment;

    TagSearchCallback(DiscoveryListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result)
    {
        final SearchOnDiscoveryResponseModel response = (SearchOnDiscoveryResponseModel)result;
        Main.mainHandler.post(new TagSearchResultUpdater(this, response));
    }
}
