/*
 * Handles the statuses MessageRangeLoader fetched after the local message query came back empty.
 * Unless the fragment is detached, it sets displayMode to ADD. If statuses remain, it inserts one
 * SortableMessage filler built from the first status: at the end for modes 0 and 2, at the front
 * for mode 1. Every path runs the loader's done. The normal path also posts EmptyStateRunnable.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.model.SortableMessage;

import java.util.List;

final class MessageRangeCallback implements com.pelratia.bisphoneplus.data.board.Callback2 {
    final MessageRangeLoader parent;

    MessageRangeCallback(MessageRangeLoader loader) {
        parent = loader;
    }

    @Override
    public final void onResult(Object messages) {
        List list = (List) messages;
        if (!parent.chat.isAdded()) {
            parent.done.run();
            return;
        }
        parent.chat.displayMode = ChatFragment.DisplayMode.ADD;
        // When the list already starts with a rank 13 item whose conversation id equals the first
        // status's id, that status is dropped so the same filler is not inserted twice.
        if (parent.chat.messages.size() > 0 && parent.chat.messages.get(0).rank == 13 && list.size() > 0) {
            ConversationData item = (ConversationData) list.get(0);
            if (item.id.intValue() == parent.chat.messages.get(0).conversation.id.intValue()) {
                list.remove(0);
            }
        }
        if (list.size() > 0) {
            ConversationData gapData;
            SortableMessage filler;
            switch (parent.mode) {
                case 0:
                case 2:
                    // An existing rank 13 item at the end stops a second filler there.
                    if ((parent.chat.messages.size() > 0 && parent.chat.messages.get(parent.chat.messages.size() - 1).rank == 13)) {
                        parent.done.run();
                        return;
                    }
                    gapData = (ConversationData) list.get(0);
                    filler = new SortableMessage(gapData);
                    parent.chat.messages.add(filler);
                    parent.chat.refreshItems(ChatFragment.KeyboardState.LOADED, parent.chat.messages.size() - 1);
                    break;
                case 1:
                    // A list of zero or one item always gets a front filler. Otherwise a rank 13
                    // item at index 1 counts as one already present.
                    if (parent.chat.messages.size() <= 1 || parent.chat.messages.get(1).rank != 13) {
                        gapData = (ConversationData) list.get(0);
                        filler = new SortableMessage(gapData);
                        parent.chat.messages.add(0, filler);
                        parent.chat.refreshItems(ChatFragment.KeyboardState.LOADED, 0);
                        break;
                    } else {
                        parent.done.run();
                        return;
                    }
            }
        }
        parent.done.run();
        Main.mainHandler.post(new EmptyStateRunnable(this));
    }
}
