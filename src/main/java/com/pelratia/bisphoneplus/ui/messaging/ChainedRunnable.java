package com.pelratia.bisphoneplus.ui.messaging;

final class ChainedRunnable implements Runnable {
    final ChatFragment chat;
    final Runnable first;
    final Runnable second;

    ChainedRunnable(ChatFragment fragment, Runnable first, Runnable second) {
        chat = fragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // With messages and a null first, requestScroll is called with null. second always runs, so
        // it must not be null.
        if (chat.messages.size() > 0 && first == null) {
            ChatFragment.requestScroll(chat, null, false);
        }
        second.run();
    }
}
