/*
 * Hands the phone cursor from a ContactLoadTask query to a ContactListTask on the background pool
 * at priority 2, so the rows are read off the delivering thread.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactListCursorCallback implements CursorCallback {

	final ContactLoadTask task;

	ContactListCursorCallback(ContactLoadTask task) { this.task = task; }

	@Override
	public final void onResult(Cursor cursor) {

		BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ContactListTask(this, cursor));
	}
};
