/*
 * Builds a ContactBundle for each id in groupIds from the stored contacts passed to onResult, and
 * creates placeholder contacts for ids with none stored. Matched contacts are paired with their
 * snapshot and removed from the map, so the ids left over are the ones that need a new record. The
 * new records are saved in one batch, and the bundle list reaches callback only when that save
 * reports back through GroupContactsCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ContactGroupsCallback implements Callback2 {

	final ContactManager contactManager;
	/**
	 * Keyed by user id. onResult removes matched entries, so the map passed in is modified.
	 */
	final HashMap<Long, SubscriberSnapshot> groupIds;
	final Callback2 callback;

	ContactGroupsCallback(ContactManager contactManager, HashMap<Long, SubscriberSnapshot> groupIds, Callback2 callback) {

		this.contactManager = contactManager;
		this.groupIds = groupIds;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object result) {

		List<ContactEntity> contacts = (List<ContactEntity>) result;
		ArrayList<ContactBundle> resultSet = new ArrayList<>();
		ArrayList<ContactEntity> contactsToSave = new ArrayList<>();

		if(contacts != null) {

			// Walking backwards reverses the order in resultSet. For example, contacts A, B, C
			// give bundles C, B, A, followed by any placeholders.
			for(int i = contacts.size() - 1; i >= 0; i--) {

				ContactBundle retval = new ContactBundle();
				retval.contact = contacts.get(i);
				// HashMap.get returns null when the user id is not a key, which leaves callInfo
				// null for that bundle.
				retval.callInfo = groupIds.get(contacts.get(i).userId);
				resultSet.add(retval);
				groupIds.remove(contacts.get(i).userId);
			}
		}

		// ids left in the map have no stored contact yet
		for(Long IID : groupIds.keySet()) {

			ContactEntity contact = new ContactEntity();
			contact.userId = IID;
			// Each placeholder gets the localized no-name group string, a group count of 1 and
			// type 1. It is also passed to updateContact before the batch save.
			contact.name = Main.appContext.getString(R.string.group_no_name);
			contact.groupCount = 1;
			contact.type = 1;
			contactsToSave.add(contact);
			contactManager.updateContact(contact, false, null);

			ContactBundle retval = new ContactBundle();
			retval.contact = contact;
			retval.callInfo = groupIds.get(IID);
			resultSet.add(retval);
		}

		ContactDao.saveContacts(contactsToSave, new GroupContactsCallback(this, resultSet));
	}
}
