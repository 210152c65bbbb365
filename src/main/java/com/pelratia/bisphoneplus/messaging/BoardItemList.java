/*
 * One-element list holding the board info entry of the given SubscriberInfo, built by
 * InviteSubscriberCallback for BoardInfoDao.saveBoardInfos. The info must be non-null because the
 * constructor reads its subscriber field.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class BoardItemList extends ArrayList<BoardInfo2> {
    final InviteSubscriberCallback owner;
    final SubscriberInfo subscriberInfo;

    BoardItemList(InviteSubscriberCallback owner, SubscriberInfo subscriberInfo) {
        super();
        this.owner = owner;
        this.subscriberInfo = subscriberInfo;
        add(this.subscriberInfo.subscriber);
    }
}
