package com.pelratia.bisphoneplus.ui.messaging;

final class ShowLoadingRunnable implements Runnable {
    final ChatFragment chat;

    ShowLoadingRunnable(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void run() {
        // 0 is View.VISIBLE. This only shows the empty text and never hides it.
        this.chat.emptyText.setVisibility(0);
    }
}
