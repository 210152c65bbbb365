/*
 * Completion step run after a batch is inserted at position. It inspects the row just above the
 * insert point and removes it when its conversation range is empty, meaning endSeq equals startSeq
 * or startSeq plus one. Otherwise it notifies that row as added, and for a rank-13 row it asks the
 * repository whether messages exist, removing the row by id on the main thread if none do.
 * Whatever happens to that row, it then fetches history and runs the load callback's onComplete.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class RemovePendingRunnable implements Runnable {
    final MessageLoadCallback callback;
    final int position;

    RemovePendingRunnable(MessageLoadCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

	@Override
    public final void run() {
        // The row above the insert point, clamped at 0, so positions 0 and 1 both check row 0.
        int top = Math.max(0, position - 1);
        if (callback.fragment.isAdded()) {
            if (callback.fragment.messages.get(top) != null) {
                if (callback.fragment.messages.get(top).conversation != null &&
                        (callback.fragment.messages.get(top).conversation.endSeq == callback.fragment.messages.get(top).conversation.startSeq + 1 ||
                                callback.fragment.messages.get(top).conversation.endSeq == callback.fragment.messages.get(top).conversation.startSeq)) {
                    callback.fragment.messages.remove(top);
                    callback.fragment.notifyAdapter(ChatFragment.KeyboardState.KEYBOARD, top, null);
                } else {
                    callback.fragment.notifyAdapter(ChatFragment.KeyboardState.ADD, top, null);
                    if (callback.fragment.messages.get(top).rank == 13) {
                        final int id = callback.fragment.messages.get(top).conversation.id;
                        MessageRepository.getInstance().hasMessages(callback.fragment.messages.get(top).conversation.id, new Callback2() {
                            @Override
                            public void onResult(Object exists) {
                                // Nothing is removed when messages exist for that conversation id.
                                if ((Boolean) exists) {
                                    return;
                                }
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.fragment.chatLock.lock();
                                        try {
                                            // The row is found again by conversation id rather
                                            // than by top, because the list may have shifted
                                            // before this posted task runs; only the first match
                                            // is removed, under chatLock.
                                            for (int i = 0; i < callback.fragment.messages.size(); i++) {
                                                if (callback.fragment.messages.get(i).conversation != null
                                                        && callback.fragment.messages.get(i).conversation.id == id) {
                                                    callback.fragment.messages.remove(i);
                                                    callback.fragment.notifyAdapter(ChatFragment.KeyboardState.KEYBOARD, i, null);
                                                    break;
                                                }
                                            }
                                        } finally {
                                            callback.fragment.chatLock.unlock();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }

        // Runs even when the fragment is not added.
        callback.fragment.conversation.fetchHistory();
        callback.onComplete.run();
	}
}
