/*
 * Reads the cursor of a single-contact lookup into contact-phone pairs and reports at most one of
 * them to the callback of the originating ContactByIdQueryTask.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.database.store.ContactQueries;

import java.util.List;
import java.util.concurrent.Callable;

final class ContactByIdTask implements Callable <Void> {

	final ContactByIdCursorCallback cursorCallback;
	final Cursor cursor;

	ContactByIdTask(ContactByIdCursorCallback cursorCallback, Cursor cursor) {

		this.cursorCallback = cursorCallback;
		this.cursor = cursor;
	}

	@Override
	public final Void call() throws Exception {

		List<ContactPhonePair> phones = ContactQueries.readContacts(cursor);
		// An empty read is reported as null. Otherwise only the first pair is passed on and any
		// further rows are dropped.
		if(phones.size() == 0) {

			this.cursorCallback.task.callback.onResult(null);
		} else {

			this.cursorCallback.task.callback.onResult(phones.get(0));
		}
		return null;
	}
}
