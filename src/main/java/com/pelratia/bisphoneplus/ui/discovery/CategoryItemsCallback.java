/*
 * Receives the category items result through Callback2, casts it to an ArrayList and posts a
 * CategoryItemsRunnable to Main.mainHandler, carrying the fragment and the channel page model kept
 * from the earlier page request.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.discovery.ChannelPageResponseModel;

import java.util.ArrayList;

final class CategoryItemsCallback implements Callback2 {
    final DiscoveryFragment fragment;
    final ChannelPageResponseModel model;

    CategoryItemsCallback(DiscoveryFragment fragment, ChannelPageResponseModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public final void onResult(Object items) {
        final ArrayList result = (ArrayList) items;
        Main.mainHandler.post(new CategoryItemsRunnable(this, result));
    }
}
