/*
 * One-element board event list holding the status of the subscriber kept by the given
 * MessageSender$13, read when the list is built.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;

import java.util.ArrayList;

final class MessageSender$13$1 extends ArrayList<BoardEvent> {
    final MessageSender$13 parent;

    MessageSender$13$1(MessageSender$13 messageSender$13) {
        super();
        parent = messageSender$13;
        add(parent.subscriber.subscriberStatus);
    }
}
