/*
 * Completion step for HistoryUsersCallback's onMessagesLoaded call. It posts HistoryRangeRunnable
 * to Main.mainHandler rather than refreshing inline.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;

final class HistoryUsersLoadedRunnable implements Runnable {
    final HistoryUsersCallback parent;

    HistoryUsersLoadedRunnable(HistoryUsersCallback callback) {
        parent = callback;
    }

    @Override
    public final void run() {
        Main.mainHandler.post(new HistoryRangeRunnable(this));
    }
}
