/*
 * Receives the phone cursor for one contact id and submits a ContactByIdTask at priority 2 on the
 * background pool, so the rows are read off the thread that delivered the cursor.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactByIdCursorCallback implements CursorCallback {

	final ContactByIdQueryTask task;

	ContactByIdCursorCallback(ContactByIdQueryTask task) { this.task = task; }

	@Override
	public final void onResult(Cursor cursor) {

		BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ContactByIdTask(this, cursor));
	}
}
