/*
 * One-element list holding the board info entry of the given SubscriberInfo. The info must be
 * non-null because its subscriber field is read in the constructor, and the manager is kept as a
 * field.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

public final class SingleItemList extends ArrayList<BoardInfo2> {
    final BoardManager manager;
    final SubscriberInfo subscriberInfo;

    public SingleItemList(BoardManager manager, SubscriberInfo subscriberInfo) {
        super();
        this.manager = manager;
        this.subscriberInfo = subscriberInfo;
        add(this.subscriberInfo.subscriber);
    }
}
