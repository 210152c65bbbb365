/*
 * Hands the cursor from ContactsInsertTask to BuildPhoneListTask, queued at priority 2 on the
 * background pool, where the merge and reconcile work runs.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class PhoneListCursorCallback implements CursorCallback {
    PhoneListCursorCallback(PhoneListCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new BuildPhoneListTask(this, cursor));
    }

    final PhoneListCallable owner;
}
