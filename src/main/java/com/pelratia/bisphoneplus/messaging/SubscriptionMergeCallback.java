/*
 * Receives the result of one contact lookup for a message. If the manager has a board under that
 * message's messageId, it adds a SubscriberInfo to the shared results list that combines the
 * board's data with the contact and the message. The latch is counted down exactly once per call,
 * whether or not anything was added.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

final class SubscriptionMergeCallback implements Callback2 {

    final MessageSortTask sortTask;
    final ChatMessage message;
    final CountDownLatch latch;
    final ArrayList results;

    SubscriptionMergeCallback(MessageSortTask sortTask,
                              ChatMessage message,
                              CountDownLatch latch,
                              ArrayList results)
    {
        this.sortTask = sortTask;
        this.message = message;
        this.latch = latch;
        this.results = results;
    }

    @Override
    public void onResult(Object entity) {
        ContactEntity contact = (ContactEntity) entity;
        // A null contact is replaced with a new ContactEntity of type 1, so the built
        // SubscriberInfo still has a contact.
        if (contact == null) {
            contact = new ContactEntity();
            contact.type = 1;
        }

        // The board is looked up by the message's messageId through the sort task's listener
        // chain.
        SubscriberInfo subscriberInfo = sortTask.listener.loadIdsTask.boardManager.getBoard(message.messageId);
        if (subscriberInfo == null) {
            // The latch counts down even for an unknown board, so each delivered result moves the
            // count by one.
            latch.countDown();
            return;
        }

        // The new SubscriberInfo copies the board's fields but carries the resolved contact and
        // this message.
        SubscriberInfo leaf = new SubscriberInfo(
            subscriberInfo.subscriber,
            subscriberInfo.subscriberStatus,
            subscriberInfo.mute,
            contact,
            subscriberInfo.board,
            subscriberInfo.memberIds,
            message
        );

        results.add(leaf);
        latch.countDown();
    }
}
