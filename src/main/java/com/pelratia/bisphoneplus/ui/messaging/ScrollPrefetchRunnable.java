/*
 * Deferred step of MessageScrollListener that refreshes the padded range it captured. It does
 * nothing unless the captured state is 0, RecyclerView's idle state.
 */
package com.pelratia.bisphoneplus.ui.messaging;

final class ScrollPrefetchRunnable implements Runnable {
    final MessageScrollListener parent;
    final int state;
    final int first;
    final int last;

    ScrollPrefetchRunnable(MessageScrollListener listener, int scrollState, int firstIndex, int lastIndex) {
        parent = listener;
        state = scrollState;
        first = firstIndex;
        last = lastIndex;
    }

    @Override
    public final void run() {
        if (state != 0) {
            return;
        }
        ChatFragment.refreshRange(parent.chat, first, last);
    }
}
