/*
 * Reads contacts from a delivered cursor and reports only the first one, or null when none were
 * read.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FirstContactCallback implements CursorCallback {

	final ContactManager contactManager;
	final Callback2 callback;

	public FirstContactCallback (ContactManager contactManager, Callback2 callback) {
		this.contactManager = contactManager;
		this.callback = callback;
	}

	@Override
	public final void onResult(final Cursor cursor) {

		// The cursor is read inside a task on the background pool, so the callback runs on a pool
		// thread rather than on the thread that delivered the cursor. The parameter is final so
		// the anonymous Callable can capture it.
		BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
			@Override
			public final Void call() throws Exception {

				ArrayList<ContactEntity> contacts = ContactManager.readContacts(cursor);
				callback.onResult(contacts.size() > 0 ? contacts.get(0) : null);
				return null;
			}
		});
	}
}
