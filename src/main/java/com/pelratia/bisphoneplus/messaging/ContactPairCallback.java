/*
 * Turns a looked-up phone into a ContactPhonePair. A null phone reports null, and a phone without
 * a default contact id is paired with a null contact. Otherwise the contact is queried by that id
 * and ContactPairCursorCallback completes the pair.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class ContactPairCallback implements Callback2 {

	final ContactManager contactManager;
	final Callback2 callback;

	ContactPairCallback(ContactManager contactManager, Callback2 callback) {

		this.contactManager = contactManager;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object result) {

		PhoneEntity phone = (PhoneEntity) result;
		if(phone == null) {

			this.callback.onResult(null);
			return;
		}

		if(phone.defaultContactId == null) {

			this.callback.onResult(new ContactPhonePair(null, phone));
			return;
		}

		String[] ids = new String[] { phone.defaultContactId.toString() };

		// The phone is passed into the cursor callback so it can be paired with whatever contact
		// the query returns.
		ContactDao.queryByIds(ids, new ContactPairCursorCallback(this, phone));
	}
}
