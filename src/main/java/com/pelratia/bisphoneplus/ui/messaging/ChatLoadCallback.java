/*
 * Runs after chat messages load. If any messages exist while the empty-state text is visible, it
 * posts hiding that text to the main handler. It then always notifies the conversation observer
 * and passes null to the loader's onResult.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Hides the empty-state view once messages exist, notifies the conversation
 * observer and clears the loader data.
 */
final class ChatLoadCallback implements Callback2 {
    final ChatFragment fragment;

    ChatLoadCallback(ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public final void onResult(Object o) {
        if (fragment.messages.size() > 0 && fragment.emptyText.getVisibility() == View.VISIBLE) {
            Main.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    fragment.emptyText.setVisibility(View.GONE);
                }
            });
        }
        fragment.conversationObserver.notifyChanged();
        fragment.loader.onResult(null);
    }
}
