package com.pelratia.bisphoneplus.ui.i;

import com.pelratia.bisphoneplus.concurrent.KeyHolder;

import core.comn.type.SendingStatus;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

// Task that is scheduled to clear expiring entries.
public final class ScheduledExpiryTask extends TimerTask {
    final SendQueueManager manager;

    public ScheduledExpiryTask(SendQueueManager manager) {
        this.manager = manager;
    }

    /**
     * Runs when the earliest deadline is due and handles every expired entry at the head of the
     * queue.
     */
    public final void run() {
        // Get the first entry in the queue.
        // If it has expired, do the required cleanup and get the next entry.
        TimedSendEntry currentEntry;
        for (currentEntry = this.manager.queue.peek(); currentEntry != null && currentEntry.remainingTime() == 0L; currentEntry = this.manager.queue.peek()) {
            SendingStatus status;
            // An inactive entry gets upload cleanup. An active entry with a live status gets
            // whichever window ended first, so statusExpiryTime 1000 against expiryTime 3000 gives
            // CANCELED_UPLOADING. Anything else gets text cleanup.
            if (!currentEntry.active) {
                status = SendingStatus.CANCELED_UPLOADING;
            } else if (currentEntry.status != null && currentEntry.status != SendingStatus.CANCELED_UPLOADING) {
                if (currentEntry.statusExpiryTime < currentEntry.expiryTime) {
                    status = SendingStatus.CANCELED_UPLOADING;
                } else {
                    status = SendingStatus.CANCELED_TEXTING;
                }
            } else {
                status = SendingStatus.CANCELED_TEXTING;
            }

            switch (status) {
                case CANCELED_TEXTING:
                    this.manager.onSendComplete(currentEntry.messageId, currentEntry.contact.userId.longValue());
                    break;
                case CANCELED_UPLOADING:
                    this.manager.onUploadCancelled(currentEntry.messageId, currentEntry.contact.userId);
            }

            // A KeyHolder for the message is passed on for every expired entry.
            EventBus.getDefault().post(new KeyHolder(currentEntry.messageId));
            this.manager.queue.remove(currentEntry);
        }

        // If there are more entries, create a new timer for the next entry.
        if (currentEntry != null) {
            // The task schedules a fresh copy of itself, because a TimerTask instance cannot be
            // scheduled a second time.
            this.manager.expiryTask = new ScheduledExpiryTask(this.manager);
            // The timer will be waiting for the first entry (which will be the earliest) to expire.
            this.manager.scheduler.schedule(this.manager.expiryTask, currentEntry.remainingTime());
        }
    }
}
