/*
 * Reads stored boards from the cursor and, for each one left in an in-between lifecycle state,
 * calls the matching BoardManager action again so it can complete. Every action is invoked with
 * true as its flag. Boards in any state not listed in the switch are skipped.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.database.store.BoardQuery;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import core.bord.type.Invited;

import java.util.concurrent.Callable;

final class StateSyncTask implements Callable {
    final StateSyncCallback callback;
    final Cursor cursor;

    StateSyncTask(StateSyncCallback callback, Cursor cursor) {
        this.callback = callback;
        this.cursor = cursor;
    }

    @Override
    public final Object call() throws Exception {
        for (SubscriberInfo entry : BoardQuery.readBoards(cursor)) {
            switch (entry.subscriber.lifecycle) {
                case STATE_PENDING:
                    // A pending board is rebuilt into an Invited from its stored event, using the
                    // board id, object id and source id, and is passed on with no callback
                    // attached.
                    callback.manager.onInvitedReceived(new Invited(Long.valueOf(entry.subscriberStatus.boardId), entry.subscriberStatus.getObjectId(), entry.subscriberStatus.getSourceId()), null);
                    break;
                case STATE_JOINING:
                    // Resuming a join also needs the stored board type.
                    callback.manager.joinBoard(entry.subscriber.boardId, entry.subscriber.boardType, true);
                    break;
                case STATE_LEAVING:
                    callback.manager.leaveBoard(entry.subscriber.boardId, true);
                    break;
                case STATE_CLOSING:
                    callback.manager.closeBoard(entry.subscriber.boardId, true);
                    break;
                case STATE_OPENING:
                    callback.manager.reopenBoard(entry.subscriber.boardId, true);
                    break;
                case STATE_REJECTING:
                    callback.manager.ignoreInvite(entry.subscriber.boardId, true);
                    break;
                case STATE_DELETING:
                    callback.manager.deleteBoard(entry.subscriber.boardId, true);
                    break;
                // LEFT_DELETE resumes with the same leaveBoard call as LEAVING.
                case STATE_LEFT_DELETE:
                    callback.manager.leaveBoard(entry.subscriber.boardId, true);
                    break;
            }
        }
        return null;
    }
}
