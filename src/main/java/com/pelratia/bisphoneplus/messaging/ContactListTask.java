/*
 * Reads every contact-phone pair from the cursor of a ContactLoadTask query and passes the whole
 * list to that task's callback.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.database.store.ContactQueries;

import java.util.List;
import java.util.concurrent.Callable;

final class ContactListTask implements Callable <Void> {

	final ContactListCursorCallback cursorCallback;
	final Cursor cursor;

	ContactListTask(ContactListCursorCallback cursorCallback, Cursor cursor) {

		this.cursorCallback = cursorCallback;
		this.cursor = cursor;
	}

	@Override
	public final Void call() throws Exception {

		List<ContactPhonePair> result = ContactQueries.readContacts(cursor);
		// There is no empty check here, so whatever list readContacts returns is passed through
		// unchanged, unlike the single-id lookup, which turns an empty read into null.
		this.cursorCallback.task.callback.onResult(result);
		return null;
	}
}
