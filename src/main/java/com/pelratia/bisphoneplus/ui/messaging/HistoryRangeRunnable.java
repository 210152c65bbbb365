/*
 * Last step of the remote-history chain, run from Main.mainHandler. It hides the progress bar and
 * refreshes the visible rows, padded by three on each side.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

final class HistoryRangeRunnable implements Runnable {
    final HistoryUsersLoadedRunnable parent;

    HistoryRangeRunnable(HistoryUsersLoadedRunnable runnable) {
        parent = runnable;
    }

    @Override
    public final void run() {
        parent.parent.parent.chat.progressBar.setVisibility(View.INVISIBLE);
        int first = parent.parent.parent.chat.layoutManager.findFirstVisibleItemPosition() - 3;
        int last = parent.parent.parent.chat.layoutManager.findLastVisibleItemPosition() + 3;
        if (first < 0) {
            first = 0;
        }
        // Clamps to the last index. With 20 messages and last visible 18, last becomes 21 and then
        // 19.
        if (last >= parent.parent.parent.chat.messages.size()) {
            last = parent.parent.parent.chat.messages.size() - 1;
        }
        ChatFragment.refreshRange(parent.parent.parent.chat, first, last);
    }
}
