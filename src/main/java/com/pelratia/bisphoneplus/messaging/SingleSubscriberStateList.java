/*
 * One-element list holding the event stored in the given SubscriberInfo's subscriberStatus field.
 * The info must be non-null since the constructor reads that field, and the manager is kept
 * alongside.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

public final class SingleSubscriberStateList extends ArrayList<BoardEvent> {
    final BoardManager manager;
    final SubscriberInfo subscriberInfo;

    public SingleSubscriberStateList(BoardManager manager, SubscriberInfo subscriberInfo) {
        super();
        this.manager = manager;
        this.subscriberInfo = subscriberInfo;
        add(this.subscriberInfo.subscriberStatus);
    }
}
