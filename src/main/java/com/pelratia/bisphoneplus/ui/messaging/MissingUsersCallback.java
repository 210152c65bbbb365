/*
 * Second step of RemoteMessagesCallback. It receives the contacts loaded for the ids found missing
 * and caches each one not yet in contactCache. It then passes the remote page to onMessagesLoaded
 * in mode 1 with null statuses. UsersLoadedRunnable, given as completion, posts
 * UpdateVisibleRangeRunnable.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;

final class MissingUsersCallback implements Callback2 {
    final RemoteMessagesCallback parent;
    final List list;

    MissingUsersCallback(RemoteMessagesCallback callback, List list) {
        parent = callback;
        this.list = list;
    }

    @Override
    public final void onResult(Object result) {
        for (ContactEntity contact : (List<ContactEntity>) result) {
            // Already cached contacts are left untouched and not updated again.
            if (parent.chat.contactCache.get(contact.userId.longValue()) == null) {
                ContactManager.getInstance().updateContact(contact, true, null);
                parent.chat.contactCache.put(contact.userId.longValue(), contact);
            }
        }
        // The conversation shares the fragment's cache map before onMessagesLoaded is called with mode
        // 1.
        parent.chat.conversation.messages = parent.chat.contactCache;
        ChatFragment.onMessagesLoaded(parent.chat, list, null, 1, new UsersLoadedRunnable(this));
    }
}
