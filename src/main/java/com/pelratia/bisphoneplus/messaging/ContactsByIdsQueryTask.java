/*
 * First step of a lookup by several contact ids. It queries phones for every id in ids and routes
 * the cursor through ContactsByIdsCursorCallback, which keeps this task so that its callback gets
 * the final list.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.ContactQueries;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;
import java.util.concurrent.Callable;

final class ContactsByIdsQueryTask implements Callable <Void> {

	final ContactManager contactManager;
	final List<String> ids;
	final Callback2 callback;

	ContactsByIdsQueryTask(ContactManager contactManager, List<String> ids, Callback2 callback) {

		this.contactManager = contactManager;
		this.ids = ids;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception {

		// The list is copied into a String array of matching size, because the query takes an
		// array.
		ContactQueries.queryPhonesByContactIds(ids.toArray(new String[ids.size()]), new ContactsByIdsCursorCallback(this));
		return null;
	}
}
