package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

final class ShowLoadingRunnable implements Runnable {
    final ChatFragment chat;

    ShowLoadingRunnable(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void run() {
        // This only shows the empty text and never hides it.
        this.chat.emptyText.setVisibility(View.VISIBLE);
    }
}
