package com.pelratia.bisphoneplus.ui.messaging;

/**
 * Removes the first row and updates the list items.
 */
final class RemoveFirstRunnable implements Runnable {
    final MessageLoadCallback callback;

    RemoveFirstRunnable(MessageLoadCallback parent) {
        callback = parent;
    }

    @Override
    public final void run() {
        // messages must not be empty here. The removed row is then reported to notifyAdapter as
        // index 0.
        callback.fragment.messages.remove(0);
        callback.fragment.notifyAdapter(ChatFragment.KeyboardState.KEYBOARD, 0, null);
    }
}
