/*
 * One-element list of the fragment's contactId, passed to ContactManager.addContacts() and linked
 * back to the callback that made it.
 */
package com.pelratia.bisphoneplus.ui.call;

import java.util.ArrayList;

final class ContactIdList extends ArrayList<Long> {
    final ContactCreateCallback createCallback;

    ContactIdList(ContactCreateCallback createCallback) {
        super();
        this.createCallback = createCallback;
        add(createCallback.lookup.fragment.contactId);
    }
}
