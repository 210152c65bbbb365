/*
 * Reports the outcome of saving the synced contact to the sync callback, if one is set. It pairs
 * the entity that was saved with the first phone of the synced list.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class ContactSyncSaveCallback implements Callback2 {

	final ContactSyncResultCallback resultCallback;
	final ContactEntity contactEntity;

	ContactSyncSaveCallback(ContactSyncResultCallback resultCallback, ContactEntity contactEntity) {

		this.resultCallback = resultCallback;
		this.contactEntity = contactEntity;
	}

	@Override
	public final void onResult(Object result) {

		if(this.resultCallback.worker.syncCallback.callback != null) {

			if(this.resultCallback.phones.size() > 0) {

				// The entity built in ContactSyncResultCallback is used as is, and the save's own
				// result object is ignored.
				this.resultCallback.worker.syncCallback.callback.onResult(new ContactPhonePair(this.contactEntity, this.resultCallback.phones.get(0)));
			} else {

				this.resultCallback.worker.syncCallback.callback.onResult(null);
			}
		}
	}
}
