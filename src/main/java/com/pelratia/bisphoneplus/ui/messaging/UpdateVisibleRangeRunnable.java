/*
 * Final step of the remote-messages chain, run from Main.mainHandler. It hides the progress bar.
 * If the conversation's cachedId is found with position type 0, it refreshes the visible rows
 * padded by three on each side, then scrolls to that message and marks it focused.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.model.ScrollPosition;

final class UpdateVisibleRangeRunnable implements Runnable {
    final UsersLoadedRunnable parent;

    UpdateVisibleRangeRunnable(UsersLoadedRunnable runnable) {
        parent = runnable;
    }

    @Override
    public final void run() {
        // The progress bar is hidden whatever the position type.
        parent.parent.parent.chat.progressBar.setVisibility(View.INVISIBLE);
        ScrollPosition scroll = parent.parent.parent.chat.locateMessage(parent.parent.parent.chat.messages, parent.parent.parent.chat.conversation.cachedId);
        if (scroll.positionType == 0) {
            int first = parent.parent.parent.chat.layoutManager.findFirstVisibleItemPosition() - 3;
            int last = parent.parent.parent.chat.layoutManager.findLastVisibleItemPosition() + 3;
            if (first < 0) {
                first = 0;
            }
            // For example, 10 messages with last visible 8 gives 11, clamped to 9; first visible 2
            // gives -1, clamped to 0.
            if (last >= parent.parent.parent.chat.messages.size()) {
                last = parent.parent.parent.chat.messages.size() - 1;
            }
            ChatFragment.refreshRange(parent.parent.parent.chat, first, last);
            ChatFragment.requestScroll(parent.parent.parent.chat, scroll.position, false);
            parent.parent.parent.chat.messageAdapter.markFocused(parent.parent.parent.chat.messageList, scroll.position);
        }
    }
}
