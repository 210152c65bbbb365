/*
 * Receives the channel page response through Callback2, casts it to ChannelPageResponseModel and
 * posts a ChannelPageRunnable to Main.mainHandler, which decides whether the campaigns request
 * follows.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.discovery.ChannelPageResponseModel;

final class ChannelPageCallback implements Callback2 {
    final DiscoveryFragment fragment;

    ChannelPageCallback(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object response) {
        final ChannelPageResponseModel model = (ChannelPageResponseModel) response;
        Main.mainHandler.post(new ChannelPageRunnable(this, model));
    }
}
