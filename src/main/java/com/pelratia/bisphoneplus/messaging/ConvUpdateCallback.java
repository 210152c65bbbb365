/*
 * Forwards a contact to ContactManager.updateContact with false and no callback. The exception is
 * a non-null contact that carries the signed-in user's id, for which nothing is done.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.UserAccount;

final class ConvUpdateCallback implements Callback2 {
    final ChatManager chatManager;

    ConvUpdateCallback(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void onResult(Object result) {
        ContactEntity contact = (ContactEntity) result;
        // A null contact also reaches updateContact.
        if (contact == null || contact.userId.longValue() != UserAccount.getInstance().myContact.userId.longValue()) {
            // self-check: skip if updating self profile
            ContactManager.getInstance().updateContact(contact, false, null);
            return;
        }

    }
}
