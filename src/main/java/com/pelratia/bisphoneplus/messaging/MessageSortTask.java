/*
 * Runs on the background pool. It reads ChatMessages from the search cursor and starts a contact
 * load for each message whose board BoardManager knows. It then waits on a latch until every
 * message is accounted for, and finally sorts the merged list and hands it to LoadIdsTask's
 * callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

final class MessageSortTask implements Callable
{
    final Cursor cursor;
    final CursorLoadedListener listener;
    
    MessageSortTask(final CursorLoadedListener listener, final Cursor cursor) {
        this.listener = listener;
        this.cursor = cursor;
    }
    
    @Override
    public final Object call() throws Exception {
        MessageSender2.getInstance();
        final ArrayList<ChatMessage> messages = MessageSender2.readMessages(this.cursor);
        final ArrayList list = new ArrayList();
        // Released once per message, either skipped or after its contact is loaded
        final CountDownLatch countDownLatch = new CountDownLatch(messages.size());
        for (final ChatMessage chatMessage : messages) {
            // Messages with no known board are dropped and counted down here at once, because no
            // merge callback is created to do it for them.
            if (this.listener.loadIdsTask.boardManager.getBoard(chatMessage.messageId) == null) {
                countDownLatch.countDown();
            }
            else {
                ContactManager.getInstance().loadContact(chatMessage.modifiedTime, new SubscriptionMergeCallback(this, chatMessage, countDownLatch, list));
            }
        }
        // Blocks this pool thread until the count reaches zero; with no messages the latch starts
        // at zero, so an empty list is delivered at once.
        countDownLatch.await();
        Collections.sort(list);
        this.listener.loadIdsTask.callback.onResult(list);
        return null;
    }
}
