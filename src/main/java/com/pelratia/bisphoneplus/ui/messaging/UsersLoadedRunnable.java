/*
 * Completion step for MissingUsersCallback's onMessagesLoaded call. It posts
 * UpdateVisibleRangeRunnable to Main.mainHandler rather than running it inline.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;

final class UsersLoadedRunnable implements Runnable {
    final MissingUsersCallback parent;

    UsersLoadedRunnable(MissingUsersCallback callback) {
        parent = callback;
    }

    @Override
    public final void run() {
        Main.mainHandler.post(new UpdateVisibleRangeRunnable(this));
    }
}
