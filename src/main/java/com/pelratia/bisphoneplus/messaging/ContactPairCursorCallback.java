/*
 * Completes a ContactPairCallback lookup by pairing the first contact read from the cursor with
 * the phone captured earlier. It reports directly on the thread that delivers the cursor, with no
 * background hop.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;

final class ContactPairCursorCallback implements CursorCallback {

	final ContactPairCallback outer;
	final PhoneEntity phone;

	ContactPairCursorCallback(ContactPairCallback outer, PhoneEntity phone) {

		this.outer = outer;
		this.phone = phone;
	}

	@Override
	public final void onResult(Cursor cursor) {

		outer.callback.onResult(new ContactPhonePair(ContactManager.firstContact(cursor), this.phone));
	}
}
