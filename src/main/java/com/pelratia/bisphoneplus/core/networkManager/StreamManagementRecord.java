/*
 * Pending-acknowledgement entry pairing an outbound message with its tracking id and an expiry
 * time; OutputWriter creates one per tracked send with an expiry of now plus 8000 ms. Records sort
 * by expiry time, earliest first, with a global creation counter breaking ties, while equality
 * looks only at the tracking id, which is what OutputWriter's contains and remove checks rely on.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

public final class StreamManagementRecord implements Comparable, Comparator {
    /**
     * Shared across all records and raised once per construction, so later records get larger seq
     * values.
     */
    static final AtomicLong idCounter = new AtomicLong();
    OutboundMessage message;
    long expiryTime;
    long trackingId;
    public short packetSendCount;
    private long seq;

    /**
     * Same ordering as compareTo. Example: expiries 1000 and 1000 with seq 3 and 5 give -1. If
     * either argument is null it returns 0.
     */
    public final int compare(Object lhs, Object rhs) {
        StreamManagementRecord record = (StreamManagementRecord) lhs;
        StreamManagementRecord other = (StreamManagementRecord) rhs;

        int result;
        if (record != null && other != null) {
            if (record.expiryTime < other.expiryTime) {
                result = -1;
            } else if (other.expiryTime == record.expiryTime) {
                result = 0;
            } else {
                result = 1;
            }
            if (result == 0) {
                if (record.seq < other.seq) {
                    return -1;
                }
                return 1;
            }
            return result;
        }
        return 0;
    }

    @Override
    public final int compareTo(Object obj) {
        StreamManagementRecord other = (StreamManagementRecord) obj;
        int result;
        if (this.expiryTime < other.expiryTime) {
            result = -1;
        } else if (other.expiryTime == this.expiryTime) {
            result = 0;
        } else {
            result = 1;
        }
        // Equal expiries never return 0; the record with the smaller seq, created earlier, comes
        // first.
        if (result == 0) {
            if (this.seq < other.seq) {
                return -1;
            }
            return 1;
        }
        return result;
    }

    public StreamManagementRecord(OutboundMessage sm, long expTime, long trakingID) {
        this.message = sm;
        this.expiryTime = expTime;
        this.trackingId = trakingID;
        this.seq = idCounter.incrementAndGet();
    }

    /**
     * Ignores message, expiry and seq: two records with the same tracking id are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StreamManagementRecord that = (StreamManagementRecord) o;
        return this.trackingId == that.trackingId;
    }

    @Override
    public final String toString() {
        return "StreamManagementRecord{" +
                "serializerMessage=" + message +
                ", trackingId=" + trackingId +
                ", seq=" + seq +
                ", packetSendCount=" + packetSendCount +
                '}';
    }
}
