package com.pelratia.bisphoneplus.ui.group;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds items from the loaded contacts, leaving out the user's own contact.
 */
final class ContactsLoadCallback implements Callback2 {
	final GroupInviteFragment fragment;

	ContactsLoadCallback(GroupInviteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(Object contacts) {
		List<ContactPhonePair> res = (List<ContactPhonePair>) contacts;
		fragment.items = new ArrayList<>();
		String lastLetter = "";
		int id = -1;
		int begIndex = 0;
		int contactCount = 0;
		int headerCount = 0;

		for (int i = 0, size = res.size(); i < size; i++) {
			if (res.get(i).contactEntity.userId.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
				continue;
			}

			// A null or empty name goes under "#".
			String letter = TextUtils.isEmpty(res.get(i).phoneEntity.name) ? "#" : res.get(i).phoneEntity.name.substring(0, 1).toUpperCase();

			// a header item starts each new initial letter
			if (!TextUtils.equals(lastLetter, letter)) {
				// id alternates 0 and 1 per letter group. begIndex is the header's index in items:
				// contacts added so far plus headers so far. Ann, Amy, Bob gives A at begIndex 0, then B
				// at begIndex 3.
				id++;
				id %= 2;
				begIndex = contactCount + headerCount;
				lastLetter = letter;
				headerCount++;

				fragment.items.add(new ContactItem(letter, id, begIndex, true, false, res.get(i)));
			}
			fragment.items.add(new ContactItem(letter, id, begIndex, false, false, res.get(i)));
			contactCount++;
		}

		// Views are only touched from the runnable posted to Main.mainHandler.
		Main.mainHandler.post(new ContactsLoadedRunnable(this));
	}
}
