/*
 * Holds the shared expiry state for pending sends: a priority queue of timed entries with the
 * earliest deadline at its head, a map from message id to that message's entries, and one text
 * slot and one media slot. onSendComplete and onUploadCancelled each update matching entries under
 * the fair lock. When a message id's list becomes empty, they drop the key and call removeEntry,
 * which takes the matching entry out of the queue and swaps in a new scheduler timer once the
 * queue is empty. getInstance lazily creates the shared instance.
 */
package com.pelratia.bisphoneplus.ui.i;

import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import core.comn.type.SendingStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

// This is a singleton class.
public class SendQueueManager {
    /**
     * Volatile so that threads skipping the synchronized block in getInstance see a fully
     * constructed instance.
     */
    private static volatile SendQueueManager instance;

    /**
     * Fair lock, so waiting threads get it in arrival order; it guards entriesByKey and the lists
     * inside it.
     */
    public ReentrantLock lock;

    public Timer expiryTimer = new Timer();
    /**
     * Timer used for expiry tasks; removeEntry replaces it because a cancelled Timer rejects new
     * tasks.
     */
    public Timer scheduler;
    public TimerTask expiryTask;

    /**
     * remainingTime never goes below zero, so a value of 0 means the slot's deadline has been
     * reached or has passed.
     */
    public TimerTask expiryCheckTask = new TimerTask() {
        public final void run() {
            if (textEntry != null && textEntry.remainingTime() == 0) {
                textEntry = null;
            }

            if (mediaEntry != null && mediaEntry.remainingTime() == 0) {
                mediaEntry = null;
            }
        }
    };

    {
        this.scheduler = new Timer();
    }

    /**
     * Ordered by TimedSendEntry.compareTo, so peek gives the entry with the soonest deadline; 20
     * is only the starting capacity.
     */
    public PriorityBlockingQueue<TimedSendEntry> queue;
    public TimedSendEntry textEntry;
    public TimedSendEntry mediaEntry;

    /**
     * Key is the message id; the list holds that message's entries, one per contact.
     */
    public LongSparseArray<List<TimedSendEntry>> entriesByKey;

    public SendQueueManager() {
        this.queue = new PriorityBlockingQueue<>(20);
        this.entriesByKey = new LongSparseArray<>(20);
        this.lock = new ReentrantLock(true);
    }

    /**
     * Double-checked locking, so the synchronized block is entered only while no instance exists
     * yet.
     */
    public static SendQueueManager getInstance() {
        if (instance == null) {
            synchronized (SendQueueManager.class) {
                if (instance == null) {
                    instance = new SendQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * TEXT_SENDING is free when no text entry is held. CANCELED_TEXTING and CANCELED_AUDIO return
     * true only while a text entry exists, and CANCELED_UPLOADING always returns true. Any other
     * status, null included, checks the media slot.
     */
    public final boolean isSlotFree(SendingStatus status) {
        if (status == SendingStatus.TEXT_SENDING) {
            return textEntry == null;
        } else if (status == SendingStatus.CANCELED_TEXTING || status == SendingStatus.CANCELED_UPLOADING || status == SendingStatus.CANCELED_AUDIO) {
            if (status == SendingStatus.CANCELED_TEXTING || status == SendingStatus.CANCELED_AUDIO) {
                return textEntry != null;
            } else return true;
        } else {
            return mediaEntry == null;
        }
    }

    // Remove entry from expiry queue.
    public final void removeEntry(long messageId, ContactEntity contact) {
        // A probe entry is enough for removal, because TimedSendEntry.equals compares only
        // messageId and contact.userId.
        TimedSendEntry compEntry = new TimedSendEntry();
        compEntry.messageId = messageId;
        compEntry.contact = contact;

        queue.remove(compEntry);

        // If there are no more timed entries, replace the timer with a new one.
        if (queue.size() == 0) {
            // A cancelled Timer cannot be reused, so a fresh one is created for later scheduling.
            this.scheduler.cancel();
            this.scheduler = new Timer();
        }
    }

    // Marks the matching entries as inactive and drops those without a status.
    public final void onSendComplete(long messageId, long contactUserId) {
        lock.lock();
        try {
            if (this.entriesByKey.get(messageId) != null) {
                List<TimedSendEntry> holder = this.entriesByKey.get(messageId);

                // Walking from the end lets holder.remove(i) run without shifting entries that
                // have not been visited yet.
                for (int i = holder.size() - 1; i >= 0; --i) {
                    if (holder.get(i).contact.userId.longValue() == contactUserId) {
                        holder.get(i).active = false;
                        // An entry with no status is dropped as soon as it is inactive. One with a
                        // status stays until onUploadCancelled also marks it.
                        if (holder.get(i).status == null) {
                            holder.remove(i);
                            if (holder.size() == 0) {
                                this.entriesByKey.delete(messageId);
                                ContactEntity compContact = new ContactEntity();
                                compContact.userId = contactUserId;
                                // The probe uses the userId of the entry removed last, so it
                                // matches only if the queued entry belongs to that contact.
                                this.removeEntry(messageId, compContact);
                            }
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    // Marks the matching entries as upload-cancelled and drops the inactive ones.
    public final void onUploadCancelled(long timeDifference, long userId) {
        lock.lock();
        try {
            if (this.entriesByKey.get(timeDifference) != null) {
                List<TimedSendEntry> holder = this.entriesByKey.get(timeDifference);

                // Same backward walk as onSendComplete with the roles swapped: an entry is dropped
                // only once it is also inactive.
                for (int i = holder.size() - 1; i >= 0; --i) {
                    if (holder.get(i).contact.userId.longValue() == userId) {
                        holder.get(i).status = SendingStatus.CANCELED_UPLOADING;
                        if (!holder.get(i).active) {
                            holder.remove(i);
                            if (holder.size() == 0) {
                                this.entriesByKey.delete(timeDifference);
                                ContactEntity compContact = new ContactEntity();
                                compContact.userId = userId;
                                this.removeEntry(timeDifference, compContact);
                            }
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public final List<TimedSendEntry> getEntries(long key) {
        lock.lock();

        try {
            // Returns the stored list itself, or null for an unknown key; the caller uses it after
            // the lock has been released.
            return this.entriesByKey.get(key);
        } finally {
            lock.unlock();
        }
    }
}
