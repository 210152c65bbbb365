/*
 * Reports the result of the contact load started in ContactSyncResultCallback when some synced
 * phone had a known type. It pairs the loaded contact with the first phone of the synced list and
 * sends the pair to the sync callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class ContactSyncLoadCallback implements Callback2 {

	final ContactSyncResultCallback resultCallback;

	ContactSyncLoadCallback(ContactSyncResultCallback resultCallback) { this.resultCallback = resultCallback; }

	@Override
	public final void onResult(Object result) {
		
		ContactEntity contact = (ContactEntity) result;
		// With no callback set, the loaded contact is discarded.
		if(this.resultCallback.worker.syncCallback.callback != null) {

			if(this.resultCallback.phones.size() > 0) {

				this.resultCallback.worker.syncCallback.callback.onResult(new ContactPhonePair(contact, this.resultCallback.phones.get(0)));
			} else {

				this.resultCallback.worker.syncCallback.callback.onResult(null);
			}
		}
	}
}
