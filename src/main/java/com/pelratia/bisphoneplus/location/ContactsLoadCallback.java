/*
 * Turns the loaded contact list into sectioned rows for the outgoing-sharing screen, then asks the
 * server for the current watcher list; that result marks which rows are already shared. Each new
 * first letter adds a header row before its contact row, and section parity alternates between 0
 * and 1.
 */
package com.pelratia.bisphoneplus.location;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.httpManager.LocationSharingApi;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;

import java.util.ArrayList;
import java.util.List;

final class ContactsLoadCallback implements Callback2 {
    final OutgoingLocationFragment fragment;

    ContactsLoadCallback(OutgoingLocationFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object data) {
        List<ContactPhonePair> pairs = (List<ContactPhonePair>) data;
        fragment.contacts = new ArrayList<>();
        int sectionId = -1;
        String currentHeader = "";
        int counter = 0;
        int headerCounter = 0;
        int position = 0;
        for (int i = 0; i < pairs.size(); i++) {
            // skip the user's own contact
            if (pairs.get(i).contactEntity.userId.longValue() == UserAccount.getInstance().myContact.userId.longValue())
                continue;
            // A null or empty name goes under "#". Input should be sorted by name, because a
            // letter that reappears after a different letter gets a second header.
            String header = TextUtils.isEmpty(pairs.get(i).phoneEntity.name) ? "#" : pairs.get(i).phoneEntity.name.substring(0, 1).toUpperCase();
            if (!TextUtils.equals(currentHeader, header)) {
                // position is the index of this header in contacts. For example, after two headers
                // and five contacts the third header lands at 2 + 5 = 7, and its contact rows
                // carry 7 too.
                position = headerCounter + counter;
                // sectionId is incremented before the modulo, so the first header gets 0, the
                // second 1 and the third 0 again.
                fragment.contacts.add(new ContactItem(header, ++sectionId % 2, position, true, false, pairs.get(i)));
                currentHeader = header;
                headerCounter++;
            }
            fragment.contacts.add(new ContactItem(header, sectionId % 2, position, false, false, pairs.get(i)));
            counter++;
        }
        LocationSharingApi.getInstance().getWatcherList(false, new OutgoingSharesCallback(fragment));
    }
}
