/*
 * Applies a loaded channel list on the fragment's handler thread. It hides the spinner, refills
 * the fragment's shared channels list, and releases the loadingTracker count taken in
 * ChannelLoadCallback.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.view.View;

import com.pelratia.bisphoneplus.R;

import java.util.List;

final class ChannelUpdateRunnable implements Runnable {
    final ChannelLoadCallback callback;
    final List channels;

    ChannelUpdateRunnable(ChannelLoadCallback callback, List channels) {
        this.callback = callback;
        this.channels = channels;
    }

    @Override
    public final void run() {
        // When isAdded() is false, only the spinner is hidden and the tracker released. The list and
        // the empty view are left as they were.
        if (!callback.fragment.isAdded()) {
            callback.fragment.progressBar.setVisibility(View.GONE);
            callback.fragment.loadingTracker.release();
            return;
        }

        callback.fragment.progressBar.setVisibility(View.GONE);
        // Cleared and refilled in place so the adapter's reference stays valid; setItems then
        // points the adapter back at the full list, even if a search list was showing.
        callback.fragment.channels.clear();
        callback.fragment.channels.addAll(channels);
        callback.fragment.adapter.setItems(callback.fragment.channels);
        callback.fragment.adapter.notifyDataSetChanged();
        callback.fragment.loadingTracker.release();

        // An empty result puts the no-channels text on the empty view before showing it.
        if (callback.fragment.channels.isEmpty()) {
            callback.fragment.emptyView.setText(callback.fragment.getString(R.string.channel_no_channels));
            callback.fragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            callback.fragment.recyclerView.setEmptyViewVisibility(View.GONE);
        }
    }
}
