package com.pelratia.bisphoneplus.ui.messaging;

final class ChainedRunnable implements Runnable {
    final ChatFragment chat;
    final Runnable first;
    final Runnable second;

    ChainedRunnable(ChatFragment fragment, Runnable runnable, Runnable runnable2) {
        chat = fragment;
        first = runnable;
        second = runnable2;
    }

    @Override
    public final void run() {
        // With messages and a null first, access$10400 is called with null. second always runs, so
        // it must not be null.
        if (chat.messages.size() > 0 && first == null) {
            ChatFragment.requestScroll(chat, null, false);
        }
        second.run();
    }
}
