/*
 * Callback that ignores its own result and loads the contact for contactId through ContactManager,
 * with MainActivity$26$1 opening it.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.messaging.ContactManager;

final class MainActivity$26 implements Callback2 {
    final MainActivity activity;
    final long contactId;

    MainActivity$26(MainActivity mainactivity, long l) {
        activity = mainactivity;
        contactId = l;
    }

    @Override
    public final void onResult(Object obj) {
        ContactManager.getInstance().loadContactById(contactId, new MainActivity$26$1(this));
    }
}
