/*
 * Takes the cursor from the PhonesGroupedByContactQuery issued by LoadContactsByIdCallable and
 * queues ReadContactListByIdTask with it at priority 2, so reading happens there.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactListByIdCursorCallback implements CursorCallback {
    ContactListByIdCursorCallback(LoadContactsByIdCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ReadContactListByIdTask(this, cursor));
    }

    final LoadContactsByIdCallable owner;
}
