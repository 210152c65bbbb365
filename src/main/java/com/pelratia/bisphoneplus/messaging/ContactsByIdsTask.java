/*
 * Reads the cursor of a multi-id phone query into contact-phone pairs and hands them to the
 * callback of the originating ContactsByIdsQueryTask.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.database.store.ContactQueries;

import java.util.List;
import java.util.concurrent.Callable;

final class ContactsByIdsTask implements Callable <Void> {

	final ContactsByIdsCursorCallback cursorCallback;
	final Cursor cursor;

	ContactsByIdsTask(ContactsByIdsCursorCallback cursorCallback, Cursor cursor) {

		this.cursorCallback = cursorCallback;
		this.cursor = cursor;
	}

	@Override
	public final Void call() throws Exception {

		List<ContactPhonePair> phones = ContactQueries.readContacts(cursor);
		// An empty read is reported as null rather than as an empty list, so the callback must
		// handle null.
		if(phones.size() == 0) {

			cursorCallback.task.callback.onResult(null);
		} else {

			cursorCallback.task.callback.onResult(phones);
		}
		return null;
	}
}
