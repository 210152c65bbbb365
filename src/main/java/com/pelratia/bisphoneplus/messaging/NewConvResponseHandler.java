/*
 * Handles the server's reply to the NewConv request that NewConvTask sends. For a Conv reply,
 * under MessageSender2's send lock, the handler fills the placeholder kept in the manager's
 * sendingInfos under the task's cid. That placeholder gets the server's conversation id, last
 * sequence and both peers' counters. If a conversation item already exists for that cid, its
 * summary is updated instead, and queued database tasks move stored rows from the old parent id to
 * the new one. A non-Conv reply or a flush removes the placeholder.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.database.store.UpdateChatRunnable;
import com.pelratia.bisphoneplus.database.store.UpdateConversationIdTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;

import com.squareup.wire.Message;

import core.conv.type.Conv;
import core.conv.type.DFFieldParams;
import core.conv.type.Peer;

final class NewConvResponseHandler extends MessageSender {
    final NewConvTask tAsk;

    NewConvResponseHandler(NewConvTask tAsk) {
        this.tAsk = tAsk;
    }

    @Override
    public void send(Message msg, Runnable retryCheck) {
        retryCheck.run();

        if (!(msg instanceof Conv)) {
            // Without a Conv there is nothing to record, so the pending entry is dropped.
            tAsk.manager.sendingInfos.remove(tAsk.cid);
            return;
        }

        Conv conv = (Conv) msg;
        // The lock covers the read of sendingInfos and every update below; the finally block
        // releases it on every exit.
        MessageSender2.getInstance().sendLock.lock();
        try {
            Message2 entry = tAsk.manager.sendingInfos.get(tAsk.cid);
            // The entry may already be gone, for example after onFlush; the finally block still
            // releases the lock on this return.
            if (entry == null) {
                return;
            }

            Peer selfPeer = ConvUtils.getSelfPeer(conv);
            Peer otherPeer = ConvUtils.getOtherPeer(conv);
            ConversationItem convInfo = (ConversationItem) tAsk.manager.convMap.get(tAsk.cid);

            if (convInfo != null) {
                // The old parent id is read before it is overwritten so that both queued writes
                // can find the rows stored under it.
                long oldCid = convInfo.subscriber.parentId;

                convInfo.subscriber.sentAt = conv.lastSeq;
                convInfo.subscriber.deliveredAt = selfPeer.seq.seen;
                convInfo.subscriber.readAt = selfPeer.seq.received;
                convInfo.subscriber.expiresAt = selfPeer.seq.first;
                convInfo.subscriber.editedAt = otherPeer.seq.received;
                convInfo.subscriber.pinnedAt = otherPeer.seq.seen;
                convInfo.subscriber.parentId = conv.CID;

                convInfo.board.setMaxId(conv.lastSeq);
                tAsk.manager.updateConversation(convInfo, true);

                Message2 info = convInfo.subscriber;
                WriteQueue.queue.putSafely(new UpdateChatRunnable(info, oldCid));

                Long convCid = conv.CID;
                ConvRefreshCallback refresh = new ConvRefreshCallback(this, conv);
                // The refresh callback given to this task later queues a resend of the
                // conversation's messages.
                WriteQueue.queue.putSafely(new UpdateConversationIdTask(convCid, oldCid, refresh));
            } else {
                entry.sentAt = conv.lastSeq;
                entry.deliveredAt = selfPeer.seq.seen;
                entry.readAt = selfPeer.seq.received;
                entry.expiresAt = selfPeer.seq.first;
                entry.editedAt = otherPeer.seq.received;
                entry.pinnedAt = otherPeer.seq.seen;
                entry.parentId = conv.CID;

                if (conv.dfFieldParams != null) {
                    entry.payload = DFFieldParams.ADAPTER.encode(conv.dfFieldParams);
                }
            }

            // The entry is stored back under the same cid in both cases.
            tAsk.manager.sendingInfos.put(tAsk.cid, entry);

            if (tAsk.callback != null) {
                // The callback receives null and runs while the lock is still held.
                tAsk.callback.onResult(null);
            }
        } finally {
            MessageSender2.getInstance().sendLock.unlock();
        }
    }

    @Override
    public void onFlush() {
        tAsk.manager.sendingInfos.remove(tAsk.cid);
    }
}
