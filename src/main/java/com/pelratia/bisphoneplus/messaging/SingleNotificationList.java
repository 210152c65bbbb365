/*
 * One-element list of notifications, built for PendingChatStore.deletePendingRequests, which also
 * keeps the listener that created it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.Notification2;

import java.util.ArrayList;

/*package*/ final class SingleNotificationList extends ArrayList<Notification2> {
    /*package*/ final DeleteResponseListener listener;
    /*package*/ final Notification2 item;

    /*package*/ SingleNotificationList(DeleteResponseListener listener, Notification2 item) {
        this.listener = listener;
        this.item = item;
        // The item is added in the constructor, so the list holds exactly one entry when it is
        // passed on.
        add(this.item);
    }
}
