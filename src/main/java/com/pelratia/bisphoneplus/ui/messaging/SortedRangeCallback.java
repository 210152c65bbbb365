package com.pelratia.bisphoneplus.ui.messaging;

import java.util.List;

final class SortedRangeCallback implements com.pelratia.bisphoneplus.data.board.Callback2 {
    final MessageRangeLoader parent;
    final List cached;

    SortedRangeCallback(MessageRangeLoader loader, List list) {
        parent = loader;
        cached = list;
    }

    @Override
    public final void onResult(Object statuses) {
        List list = (List) statuses;
        if (!parent.chat.isAdded()) {
            parent.done.run();
            return;
        }
        // If the fragment is detached, only done runs; otherwise the sorted messages and statuses
        // go to onMessagesLoaded with the loader's mode.
        ChatFragment.onMessagesLoaded(parent.chat, cached, list, parent.mode, parent.done);
    }
}
