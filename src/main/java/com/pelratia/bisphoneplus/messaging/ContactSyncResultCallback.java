/*
 * Runs after the synced phones are inserted. It saves a ContactEntity built from the incoming
 * Contact, with type 2 when one of the phones already carried the contact's name and type 3
 * otherwise, and ContactSyncSaveCallback reports once the save is done.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;

final class ContactSyncResultCallback implements Callback2 {

	final ContactSyncWorker worker;
	final boolean allUnknown;
	final ArrayList<PhoneEntity> phones;
	final boolean nameFound;

	ContactSyncResultCallback(ContactSyncWorker worker, boolean allUnknown, ArrayList<PhoneEntity> phones, boolean nameFound) {

		this.worker = worker;
		this.allUnknown = allUnknown;
		this.phones = phones;
		this.nameFound = nameFound;
	}

	@Override
	public final void onResult(Object result) {

		if(!this.allUnknown) {

			// This load and the save below run independently. When allUnknown is false, each leads
			// to its own call of the sync callback, so that callback receives two calls.
			this.worker.syncCallback.contactManager.loadContact(this.worker.syncCallback.contact.IID, new ContactSyncLoadCallback(this));
		}

		ContactEntity contactEntity = new ContactEntity();
		contactEntity.userId = this.worker.syncCallback.contact.IID;
		contactEntity.name = this.worker.syncCallback.contact.name;
		if(nameFound) {

			contactEntity.type = 2;

		} else {

			contactEntity.type = 3;
		}

		ContactDao.saveContact(contactEntity, new ContactSyncSaveCallback(this, contactEntity));
	}
}
