/*
 * Network callback for a remote history page. On success it sets hasPendingOlder and gathers each
 * modifiedTime that is neither the account's own id nor in contactCache. It then loads those
 * contacts with HistoryUsersCallback carrying the page. On failure it posts
 * HistoryFailureRunnable.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.comn.type.FailureCode;

import java.util.ArrayList;
import java.util.List;

final class RemoteHistoryCallback implements Callback2 {
    final ChatFragment chat;

    RemoteHistoryCallback(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        List list = (List) result;
        // Set before the contact lookup, so from here on the scroll listener makes no mode 0
        // fetches.
        chat.hasPendingOlder = true;
        List<Long> missingIds = new ArrayList<>();
        for (ChatMessage message : (List<ChatMessage>) list) {
            if (message.modifiedTime != UserAccount.getInstance().myContact.userId.longValue() && chat.contactCache.get(message.modifiedTime) == null && chat.contactCache.get(message.modifiedTime) == null) {
                missingIds.add(message.modifiedTime);
            }
        }
        // The lookup is requested even when missingIds is empty; the page moves on only through
        // HistoryUsersCallback.
        ContactManager.getInstance().loadContactsByIds(missingIds, new HistoryUsersCallback(this, list), true);
    }

    @Override
    public final void onFailure(FailureCode code) {
        Main.mainHandler.post(new HistoryFailureRunnable(this));
    }
}
