/*
 * Takes the cursor from the PhonesByPcIdQuery issued by LoadContactsByGroupCallable and queues
 * ReadContactListByGroupTask with it at priority 2, so the cursor is read in that task.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactListByGroupCursorCallback implements CursorCallback {
    ContactListByGroupCursorCallback(LoadContactsByGroupCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ReadContactListByGroupTask(this, cursor));
    }

    final LoadContactsByGroupCallable owner;
}
