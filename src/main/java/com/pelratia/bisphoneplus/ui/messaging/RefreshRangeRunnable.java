/*
 * Refreshes adapter rows start through end, inclusive, when the fragment is attached. A row with a
 * laid-out view is refreshed in place through its holder; any other row is marked changed so it
 * rebinds when shown.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.ui.messaging.chatrow.BaseChatViewHolder;

final class RefreshRangeRunnable implements Runnable {
    final ChatFragment fragment;
    final int start;
    final int end;
    RefreshRangeRunnable(ChatFragment fragment, int start, int end) {
        this.fragment = fragment;
        this.start = start;
        this.end = end;
    }

    @Override public final void run() {
        if (!fragment.isAdded()) { return; }
        for (int i = start; i <= end; i++) {
            // Bounds are checked per position, so a range past the item count, for example 5..9
            // with 7 items, only touches 5 and 6.
            if (i >= 0 && i < fragment.messageAdapter.getItemCount()) {
                View view = fragment.layoutManager.findViewByPosition(i);
                if (view == null) { // item is not laid out
                    fragment.messageAdapter.notifyItemChanged(i);
                } else {
                    BaseChatViewHolder viewHolder = (BaseChatViewHolder) fragment.messageList.getChildViewHolder(view);
                    viewHolder.refresh();
                }
            }
        }
    }
}
