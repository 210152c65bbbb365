package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.database.store.PhonesByPcIdQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.concurrent.Callable;

/**
 * Loads contact pairs for contactId through PhonesByPcIdQuery on the write queue, then reads
 * the cursor on the background pool before calling back.
 */
public final class ContactLoadTask implements Callable <Void> {

	final ContactManager contactManager;
	final long contactId;
	final Callback2 callback;

	public ContactLoadTask(ContactManager contactManager, long contactId, Callback2 callback) {

		this.contactManager = contactManager;
		this.contactId = contactId;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception {

		CursorCallback cb = new ContactListCursorCallback(this);
		long IID = this.contactId;
		WriteQueue.queue.putSafely(new PhonesByPcIdQuery(new String[]{String.valueOf(IID)}, cb));
		return null;
	}
}
