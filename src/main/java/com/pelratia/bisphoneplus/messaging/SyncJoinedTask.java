/*
 * Reads peer-status notifications from the cursor. For each one of kind 1 whose target id matches
 * a board BoardManager knows, it asks BoardManager to update that board's subscriber seq.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.concurrent.Callable;

final class SyncJoinedTask implements Callable {
    final SyncJoinedCallback callback;
    final Cursor cursor;

    SyncJoinedTask(SyncJoinedCallback callback, Cursor cursor) {
        this.callback = callback;
        this.cursor = cursor;
    }

    @Override
    public final Object call() throws Exception {
        MessageSender.getInstance();
        for (Notification2 notification : MessageSender.readPeerStatuses(cursor)) {
            // Lookups go through BoardManager.getInstance(). targetId is unboxed, so a null target
            // id would throw and end the loop.
            SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(notification.targetId.longValue());
            // Notifications of any other kind, or for unknown boards, are skipped without effect.
            if (subscriberInfo != null && notification.kind == 1) {
                BoardManager.getInstance().updateSubscriberSeq(subscriberInfo.subscriberStatus.boardId, true);
            }
        }
        return null;
    }
}
