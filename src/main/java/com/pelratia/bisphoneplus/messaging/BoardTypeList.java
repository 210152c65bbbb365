/*
 * Holds a one-element list seeded with the subscriber's board entry, together with the manager and
 * subscriber it came from.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class BoardTypeList extends ArrayList<BoardInfo2> {
    final BoardManager manager;
    final SubscriberInfo info;

    BoardTypeList(BoardManager manager, SubscriberInfo info) {
        this.manager = manager;
        this.info = info;
        // The only element is info.subscriber, added at construction.
        add(info.subscriber);
    }
}
