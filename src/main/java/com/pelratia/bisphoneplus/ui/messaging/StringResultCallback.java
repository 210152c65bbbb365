/*
 * Receives a string result and posts StringResultRunnable to Main.mainHandler, which sets it as
 * the chat toolbar's status.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class StringResultCallback implements Callback2 {
    final ChatFragment chat;

    StringResultCallback(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void onResult(Object result) {
        String subtitle = (String) result;

        Main.mainHandler.post(new StringResultRunnable(this, subtitle));
    }
}
