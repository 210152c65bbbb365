/*
 * Completes the board update that SyncTask defers until the publisher contact of the last received
 * message has been loaded.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class EntryLoadedCallback implements Callback2
{
    final SyncTask syncTask;
    final SubscriberInfo subscriberInfo;

    EntryLoadedCallback(final SyncTask syncTask, final SubscriberInfo subscriberInfo) {
        this.syncTask = syncTask;
        this.subscriberInfo = subscriberInfo;
    }

    @Override
    public final void onResult(final Object o) {
        // The contact is written into the SubscriberInfo shared with SyncTask before updateBoard
        // runs, so the update sees it.
        subscriberInfo.contact = (ContactEntity)o;
        syncTask.syncStart.owner.boardManager.updateBoard(this.subscriberInfo, true);
    }
}
