/*
 * Holds one message and contact pair with two deadlines: expiryTime while the entry is active, and
 * statusExpiryTime while it has a status. deadline and remainingTime pick between them by the same
 * rules, so queue order matches the order in which entries expire. equals matches on message id
 * and contact id, which lets callers remove an entry using a bare probe.
 */
package com.pelratia.bisphoneplus.ui.i;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import core.comn.type.SendingStatus;

import java.util.Comparator;

/**
 * Entries order by the deadline that remainingTime counts down to, so a priority queue of them
 * always has the soonest-expiring entry at its head.
 */
public final class TimedSendEntry implements Comparable, Comparator {
    public ContactEntity contact;
    public long expiryTime;
    public boolean active;
    public SendingStatus status;
    public long messageId;
    public long statusExpiryTime;

    // Used by Comparable.
    public final int compareTo(final Object other) {
        final TimedSendEntry otherEntry = (TimedSendEntry)other;
        return Long.valueOf(deadline()).compareTo(otherEntry.deadline());
    }

    // Used by Comparator.
    public final int compare(final Object first, final Object second) {
        final TimedSendEntry firstEntry = (TimedSendEntry)first;
        final TimedSendEntry secondEntry = (TimedSendEntry)second;
        return Long.valueOf(firstEntry.deadline()).compareTo(secondEntry.deadline());
    }

    /**
     * Inactive entries use statusExpiryTime. Active entries with a status other than
     * CANCELED_UPLOADING take the earlier of the two deadlines, and all other entries use
     * expiryTime.
     */
    private long deadline() {
        if (!active) {
            return statusExpiryTime;
        }
        if (status != null && status != SendingStatus.CANCELED_UPLOADING) {
            return Math.min(statusExpiryTime, expiryTime);
        }
        return expiryTime;
    }

    public TimedSendEntry() {
    }

    /**
     * Active with no status, so the deadline is expiryTime; created at t=1000, it expires at
     * 16000.
     */
    public TimedSendEntry(long messageId, ContactEntity contact) {
        this.messageId = messageId;
        this.expiryTime = System.currentTimeMillis() + 15000L;
        this.contact = contact;
        this.active = true;
    }

    /**
     * Leaves active false, so the deadline is statusExpiryTime, set 15 seconds out.
     */
    public TimedSendEntry(long messageId, ContactEntity contact, SendingStatus status) {
        this.messageId = messageId;
        this.statusExpiryTime = System.currentTimeMillis() + 15000L;
        this.contact = contact;
        this.status = status;
    }

    /**
     * A PriorityBlockingQueue does not reorder an entry already inside it, so the new time affects
     * queue position only after the entry is removed and added again.
     */
    public final void refresh() {
        this.statusExpiryTime = System.currentTimeMillis() + 15000L;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TimedSendEntry other = (TimedSendEntry)o;

        return other.messageId == messageId && other.contact.userId.longValue() == contact.userId.longValue();
    }

    /**
     * Example: active, status TEXT_SENDING, statusExpiryTime 3000 ms away and expiryTime 9000 ms
     * away gives 3000; once both times have passed, it gives 0.
     */
    public final long remainingTime() {
        if (!active) {
            return Math.max(0, statusExpiryTime - System.currentTimeMillis());
        } else {
            if (status != null && status != SendingStatus.CANCELED_UPLOADING) {
                return Math.max(0, Math.min(statusExpiryTime - System.currentTimeMillis(),
                        expiryTime - System.currentTimeMillis()));
            } else {
                return Math.max(0, expiryTime - System.currentTimeMillis());
            }
        }
    }
}
