/*
 * Applies a category items result to a DiscoveryFragment. When the fragment is still added, it
 * converts the result together with the stored page model into discovery items, stores them in the
 * fragment and gives them to its adapter. In both cases the progress bar ends hidden.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import com.pelratia.bisphoneplus.model.discovery.DiscoveryItemsModel;

import java.util.ArrayList;

final class CategoryItemsRunnable implements Runnable {
    final CategoryItemsCallback callback;
    final ArrayList result;

    CategoryItemsRunnable(CategoryItemsCallback callback, ArrayList result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        if (!callback.fragment.isAdded()) {
            callback.fragment.progressBar.setVisibility(android.view.View.INVISIBLE);
            return;
        }
        if (result != null && result.size() > 0) {
            callback.fragment.items = DiscoveryItemsModel.convertHttpResponseToLineItem(
                    callback.fragment.getContext(), result, callback.model);
            callback.fragment.adapter.setItems(callback.fragment.items);
        } else {
            // A null or empty result passes null, so the list is built from the page model alone.
            callback.fragment.items = DiscoveryItemsModel.convertHttpResponseToLineItem(
                    callback.fragment.getContext(), null, callback.model);
            callback.fragment.adapter.setItems(callback.fragment.items);
        }
        callback.fragment.progressBar.setVisibility(android.view.View.INVISIBLE);
    }
}
