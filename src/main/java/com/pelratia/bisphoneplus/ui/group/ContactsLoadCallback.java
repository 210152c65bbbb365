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
		String l = "";
		int c = -1;
		int p = 0;
		int n = 0;
		int anyWichOther = 0;

		for (int i = 0, n1 = res.size(); i < n1; i++) {
			if (res.get(i).contactEntity.userId.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
				continue;
			}

			// A null or empty name goes under "#".
			String letter = TextUtils.isEmpty(res.get(i).phoneEntity.name) ? "#" : res.get(i).phoneEntity.name.substring(0, 1).toUpperCase();

			// a header item starts each new initial letter
			if (!TextUtils.equals(l, letter)) {
				// c alternates 0 and 1 per letter group. p is the header's index in items:
				// contacts added so far plus headers so far. Ann, Amy, Bob gives A at p 0, then B
				// at p 3.
				c++;
				c %= 2;
				p = n + anyWichOther;
				l = letter;
				anyWichOther++;

				fragment.items.add(new ContactItem(letter, c, p, true, false, res.get(i)));
			}
			fragment.items.add(new ContactItem(letter, c, p, false, false, res.get(i)));
			n++;
		}

		// Views are only touched from the runnable posted to Main.mainHandler.
		Main.mainHandler.post(new ContactsLoadedRunnable(this));
	}
}
