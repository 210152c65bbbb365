/*
 * Builds a one-element list of BoardEvent seeded from a SubscriberInfo's subscriberStatus, keeping
 * the manager and that SubscriberInfo alongside.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

public final class PendingSubscriptionList extends ArrayList<BoardEvent> {

    final BoardManager boardManager;
    final SubscriberInfo subscriberInfo;

    public PendingSubscriptionList(BoardManager boardManager, SubscriberInfo subscriberInfo) {
        super();
        this.boardManager = boardManager;
        this.subscriberInfo = subscriberInfo;

        // The constructor adds the event, so a new list already has size 1.
        this.add(subscriberInfo.subscriberStatus);
    }
}
