/*
 * Finds the row for firstSequence in messages. While the fragment is added, it scrolls to that
 * row, marks it focused and fetches history. onComplete runs whether or not the fragment is added.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.model.ScrollPosition;

/**
 * Scrolls to the row of the first tracked sequence, then signals completion.
 */
final class SyncLastSequenceRunnable implements Runnable {
    final MessageLoadCallback callback;

    SyncLastSequenceRunnable(MessageLoadCallback parent) {
        callback = parent;
    }

    @Override
    public final void run() {
        // The lookup runs before the attachment check, so it happens even for a detached fragment.
        ScrollPosition scrollPosition = callback.fragment.locateMessage(
                callback.fragment.messages, callback.fragment.firstSequence);
        if (callback.fragment.isAdded()) {
            ChatFragment.requestScroll(callback.fragment, scrollPosition.position, false);
            callback.fragment.messageAdapter.markFocused(callback.fragment.messageList, scrollPosition.position);
            callback.fragment.conversation.fetchHistory();
        }
        callback.onComplete.run();
    }
}
