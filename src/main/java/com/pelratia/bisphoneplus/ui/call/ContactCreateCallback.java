/*
 * Second step of the contact lookup begun in CallingFragment.onCreate(); it always leaves the
 * fragment's contactInfo set. If no contact exists for the id, it makes a type-1 placeholder with
 * the fragment's contactId, asks ContactManager to add that id and save the placeholder, and
 * stores it. Views are not refreshed.
 */
package com.pelratia.bisphoneplus.ui.call;

import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;

final class ContactCreateCallback implements Callback2 {
    final ContactLookupCallback lookup;

    ContactCreateCallback(ContactLookupCallback lookup) {
        this.lookup = lookup;
    }

    @Override
    public void onResult(Object result) {
        ContactEntity entity = (ContactEntity) result;
        if (entity == null) {
            ContactEntity contactEntity = new ContactEntity();
            contactEntity.userId = lookup.fragment.contactId;
            contactEntity.type = 1;
            ContactManager.getInstance().addContacts(new ContactIdList(this));
            ContactManager.getInstance().updateContact(contactEntity, true, null);
            lookup.fragment.contactInfo = new ContactPhonePair(contactEntity);
        } else {
            lookup.fragment.contactInfo = new ContactPhonePair(entity);
        }
    }
}
