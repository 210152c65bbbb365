/*
 * Applies one progress update to a FileMessageRow's progress wheel; its progress listener posts it
 * through the main handler.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.view.View;

/**
 * Updates the progress wheel of a file message row.
 */
final class ProgressRunnable implements Runnable {

    final FileMessageRow row;
    final double value, total;

    ProgressRunnable(FileMessageRow row, double value, double total) {
        this.row = row;
        this.value = value;
        this.total = total;
    }

    @Override
    public void run() {
        if (row.progressWheel == null || row.progressWheel.getVisibility() == View.INVISIBLE ||
            row.progressWheel.getVisibility() == View.GONE)
            return;
        // Skipped while the wheel is hidden; for example, 25 of 100 gives 90 of 360 degrees.
        row.progressWheel.setProgress((int) (value / total * 360.0));
    }
}
