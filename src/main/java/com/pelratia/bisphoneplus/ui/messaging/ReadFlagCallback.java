/*
 * On any result it sets hasPendingOlder, which stops the scroll listener's mode 0 fetches. It then
 * calls the loader with null.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class ReadFlagCallback implements Callback2 {
    final ChatFragment chat;

    ReadFlagCallback(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void onResult(Object result) {
        this.chat.hasPendingOlder = true;
        this.chat.loader.onResult(null);
    }
}
