/*
 * One-element list holding the event of the given SubscriberInfo, built by
 * InviteSubscriberCallback for BoardDao.saveBoards. The info must be non-null since its
 * subscriberStatus field is read in the constructor.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class SubscriberList extends ArrayList<BoardEvent> {
    final InviteSubscriberCallback owner;
    final SubscriberInfo subscriberInfo;

    SubscriberList(InviteSubscriberCallback owner, SubscriberInfo subscriberInfo) {
        super();
        this.owner = owner;
        this.subscriberInfo = subscriberInfo;
        add(this.subscriberInfo.subscriberStatus);
    }
}
