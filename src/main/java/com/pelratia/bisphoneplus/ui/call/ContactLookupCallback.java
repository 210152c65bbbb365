/*
 * First step of the contact lookup started in CallingFragment.onCreate(). A found ContactPhonePair
 * is stored in the fragment's contactInfo; a null result hands over to ContactCreateCallback,
 * which loads or creates the contact by the same id.
 */
package com.pelratia.bisphoneplus.ui.call;

import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;

final class ContactLookupCallback implements Callback2 {
    final CallingFragment fragment;

    ContactLookupCallback(CallingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        ContactPhonePair pair = (ContactPhonePair) result;
        if (pair != null) {
            fragment.contactInfo = pair;
        } else {
            ContactManager.getInstance().loadContact(fragment.contactId, new ContactCreateCallback(this));
        }
    }
}
