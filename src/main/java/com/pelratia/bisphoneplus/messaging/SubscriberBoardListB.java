/*
 * One-element BoardInfo2 list holding the subscriber field of the given SubscriberInfo, which must
 * be non-null. Both the manager and the info are kept as fields.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

public final class SubscriberBoardListB extends ArrayList<BoardInfo2> {
    final BoardSubscriberManager manager;
    final SubscriberInfo info;

    public SubscriberBoardListB(BoardSubscriberManager boardSubscriberManager, SubscriberInfo subscriberInfo) {
        this.manager = boardSubscriberManager;
        this.info = subscriberInfo;

        this.add(subscriberInfo.subscriber);
    }
}
