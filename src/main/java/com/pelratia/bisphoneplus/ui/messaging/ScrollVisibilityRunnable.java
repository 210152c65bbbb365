/*
 * Runs after new items have been appended and always ends by calling onComplete.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.model.SortableMessage;

import java.util.List;

/**
 * Checks whether the last items are visible; if not, shows the indicator,
 * otherwise scrolls to the latest message.
 */
final class ScrollVisibilityRunnable implements Runnable {
    final MessageLoadCallback callback;
    final List newItems;

    ScrollVisibilityRunnable(MessageLoadCallback parent, List list) {
        callback = parent;
        newItems = list;
    }

    @Override
    public final void run() {
        // The new rows start at index size minus newItems.size(). For example, 20 rows with 3 new
        // start at 17. If the last visible row is not that one and the first new message has a
        // non-negative sequence, the FAB is shown. Otherwise the scroll is cleared.
        // newItems.get(0) is only read once the first test holds.
        if (callback.fragment.layoutManager.findLastVisibleItemPosition() != callback.fragment.messages.size() - newItems.size()
                && ((SortableMessage) newItems.get(0)).message.sequence >= 0L) {
            // Visibility is read here, but the change is posted to the main handler.
            if (callback.fragment.fab.getVisibility() != View.VISIBLE) {
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.fragment.fab.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            ChatFragment.clearScroll(callback.fragment);
        }
        callback.onComplete.run();
    }
}
