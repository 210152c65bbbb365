/*
 * Takes a contact lookup result and shows a secret chat notification for the given user and chat.
 * When no contact is stored, a placeholder with this user id and type 1 is saved, its result
 * ignored, and the notification uses it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.data.board.Callback2;

public final class NotificationCallback implements Callback2 {
    final ChatManager chatManager;
    final long userId;
    final long chatId;

    public NotificationCallback(ChatManager chatManager, long userId, long chatId) {
        this.chatManager = chatManager;
        this.userId = userId;
        this.chatId = chatId;
    }

    @Override
    public void onResult(Object payload) {
        ContactEntity contact = (ContactEntity) payload;

        if (contact == null) {
            contact = new ContactEntity();
            contact.userId = this.userId;
            contact.type = 1;

            ContactDao.saveContact(contact, new QuietCallback(NotificationCallback.this));
        }

        // Reached on both paths, so the notification is not held back by the placeholder save.
        NotificationGenerator.getInstance().notifySecretChat(contact, this.userId, this.chatId);
    }
}
