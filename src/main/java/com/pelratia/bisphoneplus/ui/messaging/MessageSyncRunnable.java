/*
 * Looks up the conversation's cachedId in the fragment's messages. When locateMessage reports
 * position type 0, it scrolls to that position and marks it focused in the adapter; any other type
 * does nothing.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.model.ScrollPosition;

final class MessageSyncRunnable implements Runnable {
    final MessageSyncCallback parent;

    MessageSyncRunnable(MessageSyncCallback callback) {
        parent = callback;
    }

    @Override
    public final void run() {
        ScrollPosition scroll = parent.chat.locateMessage(parent.chat.messages, parent.chat.conversation.cachedId);
        if (scroll.positionType == 0) {
            ChatFragment.requestScroll(parent.chat, scroll.position, false);
            parent.chat.messageAdapter.markFocused(parent.chat.messageList, scroll.position);
        }
    }
}
