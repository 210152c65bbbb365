/*
 * Handles a Boolean result. On false, with the fragment still added, it posts a task that searches
 * for the first row with rank 13 whose conversation id's int value equals messageId. Under
 * chatLock, it removes that row and notifies the adapter at its index. A true result does nothing.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * When the result is false, removes the row of type 13 that carries the given ID.
 */
final class RemoveByIdCallback implements Callback2 {
    final MessageLoadCallback callback;
    final int messageId;

    RemoveByIdCallback(MessageLoadCallback parent, int id) {
        callback = parent;
        messageId = id;
    }

    @Override
    public final void onResult(Object o) {
        // succeeded must be non-null, because it is unboxed in the test below.
        Boolean succeeded = (Boolean) o;
        if (!callback.fragment.isAdded() || succeeded) {
            return;
        }
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                callback.fragment.chatLock.lock();
                try {
                    int size = callback.fragment.messages.size();
                    for (int i = 0; i < size; ++i) {
                        if (callback.fragment.messages.get(i).rank == 13
                                && callback.fragment.messages.get(i).conversation.id.intValue() == messageId) {
                            callback.fragment.messages.remove(i);
                            callback.fragment.notifyAdapter(ChatFragment.KeyboardState.KEYBOARD, i, null);
                            // Returns after the first match, so at most one row is removed. The
                            // finally block still releases chatLock on this early return.
                            return;
                        }
                    }
                } finally {
                    callback.fragment.chatLock.unlock();
                }
            }
        });
    }
}
