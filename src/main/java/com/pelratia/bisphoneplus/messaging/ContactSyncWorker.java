/*
 * Merges an incoming Contact into its stored phones. Every phone read from the cursor is attached
 * to the contact's IID and set to type 2 unless it is type 3. Along the way the code notes whether
 * any phone had a known type and whether any already carried the contact's name. If none carried
 * the name, a new type-3 phone with the contact's name and PNO is appended. The whole list is then
 * inserted, and ContactSyncResultCallback receives both flags.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.PhoneTable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class ContactSyncWorker implements Callable <Void> {

	final ContactSyncCallback syncCallback;
	final Cursor cursor;

	ContactSyncWorker(ContactSyncCallback syncCallback, Cursor cursor) {

		this.syncCallback = syncCallback;
		this.cursor = cursor;
	}

	@Override
	public final Void call() throws Exception {

		ArrayList<PhoneEntity> phones = ContactManager.readRecentContacts(cursor);
		boolean allUnknown = true;
		boolean nameFound = false;

		if(phones.size() > 0) {

			for(int i = 0; i < phones.size(); i++) {

				// allUnknown is checked against each phone's type before that type is overwritten
				// below, so it reflects the stored types. Once it is false it stays false.
				if(allUnknown && PhoneEntity.isKnownType(phones.get(i).type)) allUnknown = false;

				phones.get(i).defaultContactId = this.syncCallback.contact.IID;

				if(phones.get(i).type != 3) {

					phones.get(i).type = 2;
				}

				// TextUtils.equals treats two nulls as equal, so a contact with a null name
				// matches a phone with a null name.
				if(TextUtils.equals(phones.get(i).name, this.syncCallback.contact.name)) {

					nameFound = true;
				}
			}
		}

		if(!nameFound) {

			PhoneEntity.PhoneEntityBuilder builder = new PhoneEntity.PhoneEntityBuilder();
			builder.name = this.syncCallback.contact.name;
			builder.phone = this.syncCallback.contact.PNO;
			builder.type = 3;
			builder.defaultContactId = this.syncCallback.contact.IID;
			builder.status = 5;
			builder.version = 0L;
			phones.add(builder.build());
		}

		PhoneTable.insertPhones(phones, -1L, new ContactSyncResultCallback(this, allUnknown, phones, nameFound));
		return null;
	}
}
