/*
 * Holds a one-element list carrying a subscriber's board entry, so SubscriptionHandler can pass a
 * single record to BoardInfoDao.saveBoardInfos.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class BoardTypeSingleList extends ArrayList<BoardInfo2> {
    final SubscriptionHandler handler;
    final SubscriberInfo info;

    BoardTypeSingleList(SubscriptionHandler handler, SubscriberInfo info) {
        this.handler = handler;
        this.info = info;
        // Seeds the list with info.subscriber, the entry that SubscriptionHandler has just
        // rebuilt.
        add(info.subscriber);
    }
}
