/*
 * Sets the chat toolbar's status to the received text. It also passes the SendQueueManager entries
 * for this conversation's id, read at the moment it runs.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.ui.i.SendQueueManager;

final class StringResultRunnable implements Runnable {
    final StringResultCallback parent;
    final String text;

    StringResultRunnable(StringResultCallback callback, String s) {
        parent = callback;
        text = s;
    }

    @Override
    public final void run() {
        this.parent.chat.chatToolbar.setStatus(this.text, SendQueueManager.getInstance().getEntries(parent.chat.conversation.getConversationId()));
    }
}
