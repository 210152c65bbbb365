package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.model.Conversation2;

/**
 * Checks the current conversation ID to see if it matches the target ID.
 */
final class LoadCheckRunnable implements Runnable {
    final ChatFragment fragment;
    final long targetId;
    final Runnable onDone;

    LoadCheckRunnable(ChatFragment chatFragment, long target, Runnable runnable) {
        fragment = chatFragment;
        targetId = target;
        onDone = runnable;
    }

    @Override
    public final void run() {
        Conversation2 current = fragment.conversation;
        long id;
        // CHAT takes the chat's info id and GROUP or CHANNEL take the board id unless it is a
        // placeholder. A missing chat, a placeholder or any other type gives 0.
        switch (current.type) {
            case CHAT:
                id = current.chat != null ? current.chat.subscriber.parentId : 0;
                break;
            case GROUP:
            case CHANNEL:
                id = current.placeholder ? 0 : current.board.subscriber.boardId;
                break;
            default:
                id = 0;
                break;
        }
        // The pending position is looked up only when the current id differs from targetId. A
        // matching id, or a null lookup, resets the scroll position at once.
        final Integer pendingPosition = id != targetId
                ? ChatFragment.findMarkerPosition(fragment) : null;
        if (pendingPosition == null) {
            ChatFragment.requestScroll(fragment, null, false);
            onDone.run();
        } else {
            // Both the scroll and onDone run inside the posted runnable, so onDone always comes
            // after the scroll.
            Main.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ChatFragment.requestScroll(fragment, pendingPosition, false);
                    onDone.run();
                }
            });
        }
    }
}
