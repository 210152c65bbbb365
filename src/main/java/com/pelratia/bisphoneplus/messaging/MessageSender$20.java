/*
 * Builds a list of board events that holds exactly one entry, the status object of the subscriber
 * given at construction.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class MessageSender$20 extends ArrayList<BoardEvent> {

    final MessageSender sender;
    final SubscriberInfo subscriber;

    MessageSender$20(MessageSender sender, SubscriberInfo subscriberInfo) {
        super();
        this.sender = sender;
        subscriber = subscriberInfo;
        // The same status reference is stored, so later edits to it show through the list.
        add(subscriberInfo.subscriberStatus);
    }
}
