package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

/**
 * A subclass of {@link ArrayList} that contains the single subscriber status
 * of a board.
 */
final class PendingMessageRefList extends ArrayList<BoardEvent> {
    /**
     * Starts with exactly one element, the status object the subscriber held at construction. A
     * later reassignment of subscriberStatus does not show up in this list.
     */
    private final ForwardResponseHandler handler;
    private final SubscriberInfo subscriber;

    PendingMessageRefList(ForwardResponseHandler handler, SubscriberInfo subscriber) {
        this.handler = handler;
        this.subscriber = subscriber;
        add(this.subscriber.subscriberStatus);
    }
}
