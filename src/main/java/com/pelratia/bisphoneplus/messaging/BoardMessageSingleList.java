/*
 * Holds a one-element list carrying a subscriber's board event, so SubscriptionHandler can hand a
 * single record to a list-based save.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class BoardMessageSingleList extends ArrayList<BoardEvent> {
    final SubscriptionHandler handler;
    final SubscriberInfo info;

    BoardMessageSingleList(SubscriptionHandler handler, SubscriberInfo info) {
        this.handler = handler;
        this.info = info;
        // Seeds the list with info.subscriberStatus; BoardDao.saveBoards receives this list in
        // SubscriptionHandler.
        add(info.subscriberStatus);
    }
}
