/*
 * Click listener that calls the chat fragment's clearSelection on every tap, whatever view was
 * clicked.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final ChatFragment chat;

    ActionClickListener(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void onClick(View view) {
        chat.clearSelection();
    }
}
