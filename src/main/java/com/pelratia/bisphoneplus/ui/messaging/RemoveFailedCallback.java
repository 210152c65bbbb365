/*
 * Handles a Boolean result while the fragment is still added. On false, it removes row 0 under
 * chatLock and refreshes items at index 0. Then it fetches history in either case.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Removes the first row when the result is false, then fetches history.
 */
final class RemoveFailedCallback implements Callback2 {
    final MessageLoadCallback callback;

    RemoveFailedCallback(MessageLoadCallback parent) {
        callback = parent;
    }

    @Override
    public final void onResult(Object o) {
        Boolean succeeded = (Boolean) o;
        if (!callback.fragment.isAdded()) {
            return;
        }
        if (!succeeded) {
            callback.fragment.chatLock.lock();
            try {
                // messages must hold at least one row whenever the result is false.
                callback.fragment.messages.remove(0);
                callback.fragment.refreshItems(ChatFragment.KeyboardState.KEYBOARD, 0);
            } finally {
                callback.fragment.chatLock.unlock();
            }
        }
        callback.fragment.conversation.fetchHistory();
    }
}
