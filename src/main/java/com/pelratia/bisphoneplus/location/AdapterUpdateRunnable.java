/*
 * Runs on the main thread once the outgoing shares have loaded. It hides the spinner, gives the
 * adapter the fragment's contact rows and the current selection count, then redraws the list.
 */
package com.pelratia.bisphoneplus.location;

import android.view.View;

final class AdapterUpdateRunnable implements Runnable {
    final OutgoingSharesCallback callback;

    AdapterUpdateRunnable(OutgoingSharesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.progressBar.setVisibility(View.GONE);
        callback.fragment.recyclerView.setLayoutManager(callback.fragment.layoutManager);
        callback.fragment.adapter.items = callback.fragment.contacts;
        callback.fragment.adapter.selectedCount = callback.fragment.selectedShares.size();
        callback.fragment.adapter.notifyDataSetChanged();
    }
}
