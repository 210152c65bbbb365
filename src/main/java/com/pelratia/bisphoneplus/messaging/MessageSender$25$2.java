/*
 * Builds a list of board events that holds exactly one entry, the status object of the subscriber
 * given at construction.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class MessageSender$25$2 extends ArrayList<BoardEvent> {

    final MessageSender$25 parent;
    final SubscriberInfo subscriber;

    MessageSender$25$2(MessageSender$25 messageSender$25, SubscriberInfo subscriberInfo) {
        super();
        parent = messageSender$25;
        subscriber = subscriberInfo;
        // The same status reference is stored, so later edits to it show through the list.
        add(subscriberInfo.subscriberStatus);
    }
}
