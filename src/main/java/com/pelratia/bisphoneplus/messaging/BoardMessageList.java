/*
 * Holds a one-element list seeded with the subscriber's board event, together with the manager and
 * subscriber it was built from.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class BoardMessageList extends ArrayList<BoardEvent> {
    final BoardManager manager;
    final SubscriberInfo info;

    BoardMessageList(BoardManager manager, SubscriberInfo info) {
        this.manager = manager;
        this.info = info;
        // The list always starts with exactly this one entry, taken from info.subscriberStatus.
        add(info.subscriberStatus);
    }
}
