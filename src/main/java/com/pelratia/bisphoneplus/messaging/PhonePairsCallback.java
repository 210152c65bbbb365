/*
 * Turns a list of phones into contact-phone pairs. A null list reports null and an empty list
 * reports an empty list. Otherwise, phones without a default contact are paired with a null
 * contact at once, and the default contact ids of the rest go to loadContactsByPhones, whose
 * result PhonePairsMergeCallback appends.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.List;

public final class PhonePairsCallback implements Callback2 {

	final ContactManager contactManager;
	final Callback2 callback;

	public PhonePairsCallback(ContactManager contactManager, Callback2 callback) {
		this.contactManager = contactManager;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object result) {

		List<PhoneEntity> phones = (List<PhoneEntity>) result;
		if(phones == null) {

			this.callback.onResult(null);
			return;
		}

		if(phones.size() == 0) {

			this.callback.onResult(new ArrayList<ContactPhonePair>());
			return;
		}

		List<ContactPhonePair> resultPairs = new ArrayList<ContactPhonePair>();
		List<String> queryIds = new ArrayList<>();

		for(int i = 0; i < phones.size(); i++) {

			if(phones.get(i).defaultContactId == null) {

				resultPairs.add(new ContactPhonePair(null, phones.get(i)));
			} else {

				// Ids are added one per phone, so two phones sharing a default contact add that id
				// twice. If no phone has a contact, loadContactsByPhones is still called, with an
				// empty list.
				queryIds.add(String.valueOf(phones.get(i).defaultContactId));
			}
		}

		contactManager.loadContactsByPhones(queryIds, new PhonePairsMergeCallback(this, resultPairs));
	}
}
