package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;
import com.pelratia.bisphoneplus.messaging.data.store.PhoneExistsQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

public final class ContactSyncTask implements Callable <Void> {

	final ContactManager contactManager;
	final ResultCallback callback;

	public ContactSyncTask (ContactManager contactManager, ResultCallback callback) {
		this.contactManager = contactManager;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception {

		// The existence check goes through the write queue; its Boolean reaches the caller through
		// SyncResultCallback and the background pool.
		ResultCallback cb = new SyncResultCallback(this);
		WriteQueue.queue.enqueue(new PhoneExistsQuery(cb));
		return null;
	}
};
