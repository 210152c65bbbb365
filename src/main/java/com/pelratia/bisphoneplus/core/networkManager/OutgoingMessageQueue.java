package com.pelratia.bisphoneplus.core.networkManager;

import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.model.ItemQueue;

import core.bord.func.RetrieveLapsedSubscriptionsByIteration;
import core.bord.func.RetrieveMsgTL;
import core.bord.func.RetrieveSubscriptions;
import core.conv.func.GetConvs;
import core.conv.func.GetMsgTL;
import core.mems.func.DelContacts;
import core.mems.func.GetContacts;
import core.mems.func.GetInboxMsgs;
import core.mems.func.SetContacts;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class representing the queue object for all the outgoing
 * (send) messages.
 */

public class OutgoingMessageQueue implements BackgroundTaskExecutor.DeactivationListener {
    /**
     * A fair lock, so waiting threads get it in arrival order. It is reentrant, so the timer task
     * can hold it and still call processQueue, which locks again.
     */
    public final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Only the starting capacity is 100; the queue grows past it. The head, read with peek, is the
     * record the timeout timer waits on.
     */
    public PriorityBlockingQueue<StreamManagementRecord> pendingMessages = new PriorityBlockingQueue<>(100);
    public LongSparseArray<MessageSender> listeners = new LongSparseArray<>();
    volatile boolean connected = false;
    ItemQueue<OutboundMessage> outbox = null;
    /**
     * Message type codes that get resent on timeout. A timed-out record of any other type has its
     * stream manager stopped instead.
     */
    private HashSet<Short> trackedTypes = new HashSet<>();
    /**
     * Send counts are kept per message code, not per record. All records sharing a code add to one
     * count, and the whole map is cleared once any code goes over three.
     */
    private HashMap<Short, Short> retryCounts = new HashMap<>();
    private static volatile OutgoingMessageQueue instance;

    private Timer timer = new Timer();
    private TimerTask timeoutTask = null;
    /**
     * The tracking ID the current timeoutTask was set for, or -1 before any schedule. acknowledge
     * compares against it.
     */
    private long pendingMessageId = -1;

    public static OutgoingMessageQueue getInstance() {
        if (instance == null) {
            synchronized (OutgoingMessageQueue.class) {
                if (instance == null) {
                    instance = new OutgoingMessageQueue();
                }
            }
        }
        return instance;
    }

    private OutgoingMessageQueue() {
        // Registering here means onDeactivated empties the queues when the executor deactivates.
        BackgroundTaskExecutor.getInstance().addListener(this);

        trackedTypes.add(MessageTypeRegistry.getTypeCode(GetInboxMsgs.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(GetContacts.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(DelContacts.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(SetContacts.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(GetConvs.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(GetMsgTL.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(RetrieveSubscriptions.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(RetrieveLapsedSubscriptionsByIteration.class));
        trackedTypes.add(MessageTypeRegistry.getTypeCode(RetrieveMsgTL.class));
    }

    /**
     * Remove the pending record with the given tracking ID from the queue.
     *
     * @param trackingId tracking ID of the record to be deleted
     * @return the removed record, or null if none was found
     */
    final StreamManagementRecord removeById(long trackingId) {
        lock.lock();
        try {
            Iterator<StreamManagementRecord> it = pendingMessages.iterator();

            while (it.hasNext()) {
                StreamManagementRecord record = it.next();
                if (record.trackingId == trackingId) {
                    /** If found: */
                    pendingMessages.remove(record);
                    return record;
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Notify the related queue that a packet has been *acknowledged* by the server. We then can remove
     * such packet from the unAckOutgoing.
     *
     * @param trackingId the ID of the packet sent to the server, that has been acknowledged.
     */

    final void acknowledge(long trackingId) {
        lock.lock();
        try {
            // The probe record carries only the tracking ID. remove matches it against queued
            // records through equals.
            pendingMessages.remove(new StreamManagementRecord(null, 0, trackingId));
            listeners.delete(trackingId);

            /**
             * Reschedule the timer if the acknowledged record was the one being timed
             */
            if (trackingId == this.pendingMessageId) {
                this.timeoutTask.cancel();
                if (pendingMessages.size() != 0) {
                    StreamManagementRecord record = pendingMessages.peek();
                    if (record == null) {
                        throw new RuntimeException("null message in unAckOutgoing !!!???");
                    }

                    // The time left before the new head expires. For example, expiry 10000 at now
                    // 9500 gives 500 ms.
                    long delay = record.expiryTime - System.currentTimeMillis();
                    if (delay < 0) {
                        // already expired: handle it right away
                        this.processQueue(false);
                    } else {
                        this.scheduleRetry(record.trackingId, delay);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Resend the packet
     *
     * @param record is you packet
     */

    final void resend(StreamManagementRecord record) {
        // Each resend moves the expiry 8000 ms past now. For example, now 1000 gives expiry 9000.
        record.packetSendCount++;
        record.expiryTime = System.currentTimeMillis() + 8000L;


        short sendCount = record.packetSendCount;
        // An existing count for this code wins over the record's own count. For example, a map
        // value of 3 gives 4, which trips the limit below even for a record sent only once.
        if (retryCounts.get(record.message.messageCode) != null) {
            sendCount = (short) (retryCounts.get(record.message.messageCode) + 1);
        }
        Main.logger.info("putting key " + record.message.messageCode + " and value " + sendCount + " in syncPacketMessageIdToRetryCont");
        retryCounts.put(record.message.messageCode, sendCount);
        // Past three sends for one code, the record is not re-enqueued. Instead the stream manager
        // stops, every count resets and a socket disconnection is reported.
        if (sendCount > 3) {
            Main.logger.info("Limit reached for retrying message with code: " + record.message.messageCode);
            if (record.message.streamManager != null)
                record.message.streamManager.onFlush();
            retryCounts.clear();
            ConnectionManager.getInstance().notifySocketDisconnection();
            return;
        }


        if (outbox != null) {
            outbox.enqueue(record.message);
        }
    }

    final boolean isTrackedType(short messageType) {
        return this.trackedTypes.contains(messageType);
    }

    /**
     * Go over the queue to resend expired packets.
     *
     * @param skipNow if true, return right after handling the head of the queue without
     *                rescheduling the timer. Used for the recursive call on records that
     *                have already expired.
     */
    final void processQueue(boolean skipNow) {

        // An empty queue or a lost connection returns without polling or rescheduling the timer.
        if (pendingMessages.size() == 0 || !connected) {
            return;
        }

        try {
            lock.lock();
            StreamManagementRecord record = pendingMessages.poll();

            // Only tracked types are resent.
            if (this.isTrackedType(record.message.messageCode)) {
                resend(record);
            } else {
                if (record.message.streamManager != null)
                    record.message.streamManager.onFlush();
            }


            // With skipNow set, the calling loop below schedules the timer, so this call returns
            // right after the head.
            if (pendingMessages.size() == 0)
                return;
            else if (skipNow)
                return;
            // Schedule the timer for the next record
            long delay;
            // Each head that has already expired is handled by processQueue(true), which removes
            // one record per call. The loop stops when the head has time left or the queue is
            // empty, and then one timer is set.
            while (true) {
                record = pendingMessages.peek();
                if (record == null) {
                    return;
                }

                delay = record.expiryTime - System.currentTimeMillis();
                if (delay >= 0)
                    break;

                //instant timeout.
                processQueue(true);
            }

            // The delay is zero or more here, because the loop only breaks on that.
            this.scheduleRetry(record.trackingId, delay);

        } finally {

            lock.unlock();
        }

    }

    /**
     * Schedule a packet retry.
     *
     * @param trackingId identifier for the packet to be rescheduled. It is a in fact a "checkpoint"
     *                   so we can track if the last message is still the same (i.e. nothing was
     *                   received in between.)
     * @param delay      delay in milliseconds
     */
    public final void scheduleRetry(long trackingId, long delay) {
        // No timer is set while disconnected.
        if (!connected)
            return;

        // A negative delay is processed at once instead of scheduled. The exception is only
        // logged, never thrown.
        if (delay < 0) { // should never be less than zero
            this.processQueue(false);
            RuntimeException exception = new RuntimeException("Delay should never be less than zero!");
            Main.logger.warn(exception);

            return;
        }

        // The ID is stored before scheduling so acknowledge can tell whether the acknowledged
        // record is the one being timed.
        this.pendingMessageId = trackingId;
        this.timeoutTask = new TimerTask() {
            public final void run() {
                // This runs on the Timer's thread, so it takes the same lock as the other entry
                // points.
                lock.lock();
                try {
                    processQueue(false);
                } finally {
                    lock.unlock();
                }
            }
        };
        this.timer.schedule(timeoutTask, delay);
    }

    /**
     * Empty the outbox, the pending message queue and the registered listeners.
     **/
    @Override
    public final void onDeactivated() {
        outbox.clear();
        pendingMessages.clear();
        listeners.clear();
    }
}
