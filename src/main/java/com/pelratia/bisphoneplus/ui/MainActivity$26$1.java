/*
 * Second step of the contact lookup. It opens the loaded ContactPhonePair's contactEntity with
 * MainActivity$26's contactId and a null Long; the result must be non-null.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class MainActivity$26$1 implements Callback2 {
    final MainActivity$26 parent;

    MainActivity$26$1(MainActivity$26 mainactivitynamespace8) {
        parent = mainactivitynamespace8;
    }

    @Override
    public final void onResult(Object obj) {
        ContactPhonePair contactphonepair = (ContactPhonePair) obj;
        parent.activity.openContact(contactphonepair.contactEntity, parent.contactId, (Long) null);
    }
}
