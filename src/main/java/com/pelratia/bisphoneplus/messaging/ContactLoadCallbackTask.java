/*
 * Removes some stored phone rows for one contact and then reloads that contact. It reads the
 * cursor into phone entities and collects the status ids of those whose default contact is the
 * owner's contactId and whose status is 3. It deletes them, then asks the manager to load the
 * contact, and ContactLoadResultCallback handles the result.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.PhoneTable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class ContactLoadCallbackTask implements Callable <Void> {

	final ContactLoadCallback owner;
	final Cursor cursor;

	ContactLoadCallbackTask(ContactLoadCallback owner, Cursor cursor) {

		this.owner = owner;
		this.cursor = cursor;
	}

	@Override
	public final Void call() throws Exception {

		ArrayList<PhoneEntity> phones = ContactManager.readRecentContacts(cursor);
		ArrayList<String> deleteIds = new ArrayList<>();
		for(PhoneEntity phone : phones) {

			// Both ids are compared as primitive long values, because == on two boxed Long objects
			// would compare identity rather than value.
			if(phone.defaultContactId.longValue() == this.owner.contactId.longValue()
					&& phone.status == 3) {

				deleteIds.add(String.valueOf(phone.defaultStatusId));
			}
		}

		PhoneTable.deletePhonesByIId(deleteIds);
		this.owner.manager.loadContact(this.owner.contactId, new ContactLoadResultCallback(this));
		return null;
	}

}
