package com.pelratia.bisphoneplus.ui.i;

import java.util.TimerTask;

// Task for clearing expired text and media entries.
public final class ExpiryCheckTask extends TimerTask {
    final SendQueueManager manager;

    public ExpiryCheckTask(SendQueueManager manager) {
        this.manager = manager;
    }

    /**
     * Clears only the slots whose entry has no time left, so isSlotFree reports them free again.
     */
    public final void run() {
        // If the entry has timed out, clear it.
        if (this.manager.textEntry != null && this.manager.textEntry.remainingTime() == 0) {
            this.manager.textEntry = null;
        }

        if (this.manager.mediaEntry != null && this.manager.mediaEntry.remainingTime() == 0) {
            this.manager.mediaEntry = null;
        }
    }
}
