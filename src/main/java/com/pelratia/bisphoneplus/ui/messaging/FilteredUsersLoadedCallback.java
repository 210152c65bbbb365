/*
 * Second step of FilteredUsersCallback. Each loaded contact whose userId is not yet in
 * contactCache is updated through ContactManager and cached. It then points conversation.messages
 * at that cache and hands the original message list to the parent's next callback.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import java.util.List;

final class FilteredUsersLoadedCallback implements com.pelratia.bisphoneplus.data.board.Callback2 {
    final FilteredUsersCallback parent;
    final List list;

    FilteredUsersLoadedCallback(FilteredUsersCallback callback, List list) {
        parent = callback;
        this.list = list;
    }

    @Override
    public final void onResult(Object contacts) {
        for (ContactEntity contact : (List<ContactEntity>) contacts) {
            if (parent.chat.contactCache.get(contact.userId.longValue()) == null) {
                ContactManager.getInstance().updateContact(contact, true, null);
                parent.chat.contactCache.put(contact.userId.longValue(), contact);
            }
        }
        parent.chat.conversation.messages = parent.chat.contactCache;
        parent.next.onResult(list);
    }
}
