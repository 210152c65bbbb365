/*
 * Starts a contact sync by queuing a ContactsCountTask on the write queue. Its Boolean result goes
 * to SyncResultCallback, which moves delivery onto the background pool before callback receives
 * it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.ContactsCountTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.concurrent.Callable;

public final class ContactSyncTask implements Callable <Void> {

	final ContactManager contactManager;
	final Callback2 callback;

	public ContactSyncTask (ContactManager contactManager, Callback2 callback) {
		this.contactManager = contactManager;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception {

		Callback2 cb = new SyncResultCallback(this);
		WriteQueue.queue.putSafely(new ContactsCountTask(cb));
		return null;
	}
};
