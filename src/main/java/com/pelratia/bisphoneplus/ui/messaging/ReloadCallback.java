/*
 * Rebuilds the head of the message list after a reload result. On the main handler it removes row
 * 0 and, when a loaded item arrives, inserts it as the new row 0. It then prepends the pending
 * items after it, and on completion fetches history and runs onComplete. A detached fragment skips
 * all of this but still gets onComplete.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.model.ItemIndex;
import com.pelratia.bisphoneplus.model.SortableMessage;

import java.util.List;

/**
 * Replaces the first row with the loaded item, if any, then prepends the pending items.
 */
final class ReloadCallback implements Callback2 {
    final MessageLoadCallback callback;
    final List items;
    final ItemIndex itemIndex;

    ReloadCallback(MessageLoadCallback parent, List list, ItemIndex index) {
        callback = parent;
        items = list;
        itemIndex = index;
    }

    @Override
    public final void onResult(Object o) {
        final List list = (List) o;
        if (!callback.fragment.isAdded()) {
            callback.onComplete.run();
            return;
        }
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Requires messages to hold at least one row. The removal of row 0 is reported to
                // refreshItems before anything is inserted.
                callback.fragment.messages.remove(0);
                callback.fragment.refreshItems(ChatFragment.KeyboardState.KEYBOARD, 0);
                int headerOffset = 0;
                if (list != null && list.size() > 0) {
                    callback.fragment.messages.add(0, new SortableMessage((ConversationData) list.get(0)));
                    callback.fragment.notifyAdapter(ChatFragment.KeyboardState.LOADED, 0, null);
                    // headerOffset is 1 only when a loaded row was just placed at index 0, so
                    // prependMessages receives how many new top rows precede the pending items.
                    headerOffset = 1;
                }
                if (callback.fragment.messages.size() == 0) {
                    headerOffset = 0;
                }
                callback.fragment.prependMessages(items, itemIndex, headerOffset, new Runnable() {
                    @Override
                    public final void run() {
                        callback.fragment.conversation.fetchHistory();
                        callback.onComplete.run();
                    }
                });
                // Cleared after prependMessages is called, not inside its completion runnable.
                callback.fragment.hasPendingNewer = false;
            }
        });
    }
}
