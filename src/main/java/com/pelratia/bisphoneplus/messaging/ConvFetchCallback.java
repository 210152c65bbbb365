/*
 * Handles the contact lookup that comes before opening a conversation. When no contact exists, a
 * new one is built with the stored user id and type 1, then saved with a callback that ignores the
 * result. The conversation fetch starts right afterwards without waiting for that save.
 * ConvCreateCallback later reads this object's convId, fieldParams, chatManager and callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;

import core.conv.type.DFFieldParams;

final class ConvFetchCallback implements Callback2 {
    final Long userId;
    final Long convId;
    final DFFieldParams fieldParams;
    final Callback2 callback;
    final ChatManager chatManager;

    ConvFetchCallback(ChatManager chatManager, Long userId, Long convId, DFFieldParams fieldParams, Callback2 callback) {
        this.chatManager = chatManager;
        this.userId = userId;
        this.convId = convId;
        this.fieldParams = fieldParams;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        ContactEntity contact = (ContactEntity) result;
        if (contact == null) {
            contact = new ContactEntity();
            contact.userId = this.userId;
            contact.type = 1;

            ContactDao.saveContact(contact, new ConvFetchEmptyCallback(this));
        }

        this.chatManager.fetchConv(this.convId, new ConvCreateCallback(this, contact));
    }
}
