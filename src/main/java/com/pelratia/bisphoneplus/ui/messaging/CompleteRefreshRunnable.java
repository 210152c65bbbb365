/*
 * Fetches conversation history, requests a scroll to the last row of messages and then runs the
 * parent callback's onComplete. Once the fragment is detached it does nothing, not even
 * onComplete.
 */
package com.pelratia.bisphoneplus.ui.messaging;

/**
 * Fetches history, scrolls to the last row and then signals completion.
 */
final class CompleteRefreshRunnable implements Runnable {
    final MessageLoadCallback callback;

    CompleteRefreshRunnable(MessageLoadCallback parent) {
        callback = parent;
    }

    @Override
    public final void run() {
        if (!callback.fragment.isAdded()) {
            return;
        }
        callback.fragment.conversation.fetchHistory();
        ChatFragment.requestScroll(callback.fragment, callback.fragment.messages.size() - 1, false);
        callback.onComplete.run();
    }
}
