/*
 * A one-element list, filled in the constructor with the board's subscriberStatus, that SyncTask
 * passes to BoardDao.saveBoards.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class EntryTargetList extends ArrayList<BoardEvent>
{
    final SyncTask syncTask;
    final SubscriberInfo subscriberInfo;

    EntryTargetList(final SyncTask syncTask, final SubscriberInfo subscriberInfo) {
        this.syncTask = syncTask;
        this.subscriberInfo = subscriberInfo;
        this.add(subscriberInfo.subscriberStatus);
    }
}
