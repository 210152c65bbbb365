/*
 * Posted to Main.mainHandler by MessageRangeCallback after a range load. It shows the fragment's
 * empty text when the message list is empty and hides it otherwise.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

final class EmptyStateRunnable implements Runnable {
    final MessageRangeCallback parent;

    EmptyStateRunnable(MessageRangeCallback callback) {
        parent = callback;
    }

    @Override
    public final void run() {
        // parent.parent is the loader that owns the fragment.
        if (parent.parent.chat.messages.size() == 0) {
            parent.parent.chat.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        parent.parent.chat.emptyText.setVisibility(View.GONE);
    }
}
