/*
 * Takes the cursor from the PhoneByContactIdQuery issued by LoadContactsByOwnerCallable and queues
 * ReadContactListByOwnerTask with it at priority 2, so the cursor is read there.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactListByOwnerCursorCallback implements CursorCallback {
    ContactListByOwnerCursorCallback(LoadContactsByOwnerCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2,
                new ReadContactListByOwnerTask(this, cursor));
    }

    final LoadContactsByOwnerCallable owner;
}
