/*
 * First step of a single-contact lookup. When run, it queries phones for contactId and hands the
 * cursor to a ContactByIdCursorCallback, which keeps this task so the final result reaches
 * callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.ContactQueries;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.concurrent.Callable;

final class ContactByIdQueryTask implements Callable <Void> {

	final ContactManager contactManager;
	final long contactId;
	final Callback2 callback;

	ContactByIdQueryTask(ContactManager contactManager, long contactId, Callback2 callback) {

		this.contactManager = contactManager;
		this.contactId = contactId;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception {

		// The single id is wrapped as a one-element string array because the query takes an array
		// of ids.
		ContactQueries.queryPhonesByContactIds(new String[] { String.valueOf(this.contactId) }, new ContactByIdCursorCallback(this));
		return null;
	}
}
