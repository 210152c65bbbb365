/*
 * Takes a loaded message list and collects each message's modifiedTime that differs from the
 * account's own contact id and is not already in the fragment's contactCache. It then asks
 * ContactManager to load those contacts, handing the list to FilteredUsersLoadedCallback, which
 * passes it on to next.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.model.UserAccount;

import java.util.ArrayList;
import java.util.List;

final class FilteredUsersCallback implements com.pelratia.bisphoneplus.data.board.Callback2 {
    final ChatFragment chat;
    final com.pelratia.bisphoneplus.data.board.Callback2 next;

    FilteredUsersCallback(ChatFragment fragment, com.pelratia.bisphoneplus.data.board.Callback2 callback) {
        this.chat = fragment;
        this.next = callback;
    }

    @Override
    public final void onResult(Object messages) {
        List list = (List) messages;
        List<Long> missingIds = new ArrayList<>();
        for (ChatMessage message : (List<ChatMessage>) list) {
            if (message.modifiedTime != UserAccount.getInstance().myContact.userId.longValue() && chat.contactCache.get(message.modifiedTime) == null && chat.contactCache.get(message.modifiedTime) == null) {
                missingIds.add(message.modifiedTime);
            }
        }
        // The load is requested even when missingIds is empty, so next gets the list only through
        // FilteredUsersLoadedCallback.
        ContactManager.getInstance().loadContactsByIds(missingIds, new FilteredUsersLoadedCallback(this, list), true);
    }
}
