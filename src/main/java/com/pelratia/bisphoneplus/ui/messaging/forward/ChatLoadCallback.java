/*
 * Receives the loaded conversation list and posts a ChatUpdateRunnable to Main.mainHandler, so the
 * fragment's views are changed only from that handler's thread.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.chathistory.ConversationItem;

import java.util.List;

final class ChatLoadCallback implements Callback2 {
    final ChatForwardFragment fragment;
    ChatLoadCallback(ChatForwardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object object) {
        @SuppressWarnings("unchecked")
        List<ConversationItem> result = (List<ConversationItem>) object;
        Main.mainHandler.post(new ChatUpdateRunnable(this, result));
    }
}
