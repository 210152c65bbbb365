/*
 * Parses conversation rows from a cursor into the chat manager's conversation map, keyed by each
 * contact's user id. It then releases waiters on initLatch and reloads the conversation list.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.database.store.ConversationReader;

import java.util.List;
import java.util.concurrent.Callable;

final class CursorInsertTask implements Callable<Void> {
    final Cursor cursor;
    final CursorCallback callback;

    CursorInsertTask(CursorCallback callback, Cursor cursor) {
        this.callback = callback;
        this.cursor = cursor;
    }

    @Override
    public Void call() throws Exception {
        final List<ConversationItem> convs = ConversationReader.readConversations(cursor);

        // Map writes happen under convLock, unlocked in finally so a failing insert cannot leave
        // the lock held; a later row with the same user id replaces the earlier one.
        this.callback.task.chatManager.convLock.lock();

        try {
            // storing rows in cache..
            for (ConversationItem conv : convs)
                this.callback.task.chatManager.convMap.put(conv.contact.userId, conv);
        } finally {
            this.callback.task.chatManager.convLock.unlock();
        }

        // Opened after the map is filled, so waiters on initLatch see every row.
        this.callback.task.chatManager.initLatch.countDown();
        this.callback.task.chatManager.loadConvList(null);

        return null;
    }
}
