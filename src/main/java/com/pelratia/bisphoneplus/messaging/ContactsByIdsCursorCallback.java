/*
 * Submits a ContactsByIdsTask at priority 2 on the background pool to read the cursor of a
 * multi-id phone query. The task keeps a link back to the originating query task.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactsByIdsCursorCallback implements CursorCallback {

	final ContactsByIdsQueryTask task;

	ContactsByIdsCursorCallback(ContactsByIdsQueryTask task) { this.task = task; }

	@Override
	public final void onResult(Cursor cursor) {

		BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ContactsByIdsTask(this, cursor));
	}
}
