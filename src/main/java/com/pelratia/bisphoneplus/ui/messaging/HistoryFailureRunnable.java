/*
 * Posted to Main.mainHandler when a remote history request fails; it hides the fragment's progress
 * bar.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

final class HistoryFailureRunnable implements Runnable {
    final RemoteHistoryCallback parent;

    HistoryFailureRunnable(RemoteHistoryCallback callback) {
        parent = callback;
    }

    @Override
    public final void run() {
        parent.chat.progressBar.setVisibility(View.INVISIBLE);
    }
}
