/*
 * On any result it posts MessageSyncRunnable to Main.mainHandler and then calls the fragment's
 * loader with null. The posted scroll therefore runs later.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class MessageSyncCallback implements Callback2 {
    final ChatFragment chat;

    MessageSyncCallback(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void onResult(Object result) {
        Main.mainHandler.post(new MessageSyncRunnable(this));
        this.chat.loader.onResult(null);
    }
}
