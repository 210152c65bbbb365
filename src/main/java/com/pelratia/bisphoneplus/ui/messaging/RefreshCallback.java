/*
 * On a result it runs the parent's onComplete and notifies the message observer, whether or not
 * the fragment is attached. Then, only if the fragment is still added, it posts clearScroll to the
 * main handler.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Signals completion, notifies the message observer and scrolls to the latest message.
 */
final class RefreshCallback implements Callback2 {
    final MessageLoadCallback callback;

    RefreshCallback(MessageLoadCallback parent) {
        callback = parent;
    }

    @Override
    public final void onResult(Object o) {
        callback.onComplete.run();
        callback.fragment.messageObserver.notifyChanged();
        if (callback.fragment.isAdded()) {
            Main.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ChatFragment.clearScroll(callback.fragment);
                }
            });
        }
    }
}
