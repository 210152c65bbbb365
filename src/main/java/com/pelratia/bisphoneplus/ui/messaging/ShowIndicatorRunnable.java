package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

/**
 * Shows the new-messages indicator (FAB) on the UI thread.
 */
final class ShowIndicatorRunnable implements Runnable {
    final MessageLoadCallback callback;

    ShowIndicatorRunnable(MessageLoadCallback parent) {
        callback = parent;
    }

    @Override
    public final void run() {
        // The view is set directly, without posting, so this runnable must be run on the main
        // thread.
        callback.fragment.fab.setVisibility(View.VISIBLE);
    }
}
