/*
 * Receives the phone cursor for a contact being synced and submits a ContactSyncWorker on the
 * background pool. It keeps the manager, the incoming Contact and the final callback for the later
 * steps.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.mems.type.Contact;

final class ContactSyncCallback implements CursorCallback {

	final ContactManager contactManager;
	final Contact contact;
	final Callback2 callback;

	ContactSyncCallback(ContactManager contactManager, Contact contact, Callback2 callback) {

		this.contactManager = contactManager;
		this.contact = contact;
		this.callback = callback;
	}

	@Override
	public final void onResult(Cursor cursor) {

		// This submission has no priority, unlike the priority-2 submissions of the lookup
		// callbacks.
		BackgroundTaskExecutor.backgroundPool.submit(new ContactSyncWorker(this, cursor));
	}
}
