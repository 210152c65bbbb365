/*
 * Sets displayMode back to ADD, which lets the scroll listener load again, and then runs done if
 * it is not null.
 */
package com.pelratia.bisphoneplus.ui.messaging;

final class ResetStateRunnable implements Runnable {
    final ChatFragment chat;
    final Runnable done;

    ResetStateRunnable(ChatFragment fragment, Runnable runnable) {
        chat = fragment;
        done = runnable;
    }

    @Override
    public final void run() {
        chat.displayMode = ChatFragment.DisplayMode.ADD;
        if (done != null) {
            done.run();
        }
    }
}
