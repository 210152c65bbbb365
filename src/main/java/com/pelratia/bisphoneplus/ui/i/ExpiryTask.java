package com.pelratia.bisphoneplus.ui.i;

import com.pelratia.bisphoneplus.concurrent.KeyHolder;

import core.comn.type.SendingStatus;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

// Task for clearing expired entries.
public final class ExpiryTask extends TimerTask {
    final SendQueueManager manager;

    public ExpiryTask(SendQueueManager manager) {
        this.manager = manager;
    }

    /**
     * Handles every expired entry at the head. Because the queue is ordered by deadline, it stops
     * at the first one that has not expired.
     */
    public final void run() {
        // Get the first entry in the queue.
        // If it has expired, do the required cleanup and get the next entry.
        TimedSendEntry currentEntry;
        for (currentEntry = this.manager.queue.peek(); currentEntry != null && currentEntry.remainingTime() == 0L; currentEntry = this.manager.queue.peek()) {
            SendingStatus status;
            // An inactive entry gets upload cleanup. An active entry with a live status gets
            // whichever window ended first. For example, statusExpiryTime 1000 and expiryTime 3000
            // give CANCELED_UPLOADING. Anything else gets text cleanup.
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
            // A new task instance is needed, because a TimerTask cannot be scheduled twice.
            this.manager.expiryTask = new ScheduledExpiryTask(this.manager);
            // The timer will be waiting for the first entry (which will be the earliest) to expire.
            this.manager.scheduler.schedule(this.manager.expiryTask, currentEntry.remainingTime());
        }
    }
}
