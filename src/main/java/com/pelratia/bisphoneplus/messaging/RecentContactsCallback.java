/*
 * Reads the delivered cursor into phone entities on the background pool and passes the resulting
 * list straight to callback, so the callback runs on a pool thread.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;

public final class RecentContactsCallback implements CursorCallback {

	final ContactManager contactManager;
	final Callback2 callback;

	public RecentContactsCallback(ContactManager contactManager, Callback2 callback) {
		this.contactManager = contactManager;
		this.callback = callback;
	}

	@Override
	public final void onResult(Cursor cursor) {

		// This uses priority 1, where the lookup callbacks in this package submit at priority 2.
		BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new Runnable() {
			@Override
			public final void run() {

				ArrayList<PhoneEntity> result = ContactManager.readRecentContacts(cursor);
				callback.onResult(result);
			}
		});
	}
}
