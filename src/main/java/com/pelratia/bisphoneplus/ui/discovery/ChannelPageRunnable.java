/*
 * Second step of the discovery load. With a channel page in hand, it starts the campaigns request
 * and passes a CategoryItemsCallback that keeps the page model for the final conversion. Without a
 * page, it shows the fragment's empty view.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.httpManager.CampaignManager;
import com.pelratia.bisphoneplus.httpManager.CampaignManager$1;
import com.pelratia.bisphoneplus.model.discovery.ChannelPageResponseModel;

final class ChannelPageRunnable implements Runnable {
    final ChannelPageCallback callback;
    final ChannelPageResponseModel model;

    ChannelPageRunnable(ChannelPageCallback callback, ChannelPageResponseModel model) {
        this.callback = callback;
        this.model = model;
    }

    @Override
    public final void run() {
        // When isAdded() is false, only the progress bar is hidden and no campaigns request is made.
        if (!callback.fragment.isAdded()) {
            callback.fragment.progressBar.setVisibility(android.view.View.INVISIBLE);
            return;
        }
        if (model != null) {
            callback.fragment.recyclerView.setEmptyViewVisibility(android.view.View.INVISIBLE);
            CampaignManager campaignManager = CampaignManager.getInstance();
            CategoryItemsCallback itemsCallback = new CategoryItemsCallback(callback.fragment, model);
            // The progress bar stays visible on this path; CategoryItemsRunnable hides it once the
            // items arrive.
            NetworkManager.getInstance().requestSessState(true, new CampaignManager$1(campaignManager, itemsCallback));
        } else {
            // A null page stops the chain here and leaves the empty view with its retry button,
            // which calls loadChannels again.
            callback.fragment.progressBar.setVisibility(android.view.View.INVISIBLE);
            callback.fragment.recyclerView.setEmptyViewVisibility(android.view.View.VISIBLE);
        }
    }
}
