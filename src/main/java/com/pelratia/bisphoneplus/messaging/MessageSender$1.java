/*
 * Builds a list of board events that holds exactly one entry, the status object of the subscriber
 * given at construction.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

public final class MessageSender$1 extends ArrayList<BoardEvent> {
    final MessageSender sender;
    final SubscriberInfo subscriber;

    public MessageSender$1(MessageSender messageSender, SubscriberInfo subscriberInfo) {
        super();
        sender = messageSender;
        subscriber = subscriberInfo;
        // The list keeps the same status reference the subscriber holds, so later edits to that
        // status show through the list.
        add(subscriberInfo.subscriberStatus);
    }
}
