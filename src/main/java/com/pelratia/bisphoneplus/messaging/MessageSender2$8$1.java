/*
 * Reply handler for a ForwardMsg request. It runs the request callback, then ignores every reply
 * that is not a Msg. For a Msg, it takes ChatManager's msgSyncLock and pendingLatch, then looks up
 * the conversation for the requested peer. It queues an UpdateForwardInfoTask marking the local
 * message SENT and posts a MessageEnvelope when the recipient is the repository's user. The
 * conversation's sequence counters then advance, or a resync starts, depending on where the
 * reply's seq falls. When no conversation is cached, nothing is updated.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.UpdateForwardInfoTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.conv.type.Msg;
import core.conv.type.MsgInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

final class MessageSender2$8$1 extends MessageSender {
    final MessageSender2$8 parent;

    MessageSender2$8$1(MessageSender2$8 parent) {
        this.parent = parent;
    }

    @Override
    public final void send(Message message, Runnable callback) {
        // The callback runs at once, before the reply is inspected, and only once per request.
        callback.run();
        // Failure replies pass through the empty switch and then stop at the Msg check below.
        if (message instanceof Failure) {
            switch (((Failure) message).code) {
                default:
                    break;
            }
        }
        if (!(message instanceof Msg)) {
            return;
        }
        Msg msg = (Msg) message;
        // msgSyncLock and pendingLatch are held for the whole update. The finally block releases
        // both, also on early return; on interruption only the lock was taken and is released.
        ChatManager.getInstance().msgSyncLock.lock();
        boolean latchAcquired = false;
        try {
            ChatManager.getInstance().pendingLatch.acquire();
            latchAcquired = true;
            MsgInfo msgInfo = msg.msgInfo;
            // The lookup uses the peer id the request was sent for, not the CID in the reply.
            final ConversationItem conversationItem = ChatManager.getInstance().findMessageByPeer(this.parent.peerId);
            if (conversationItem != null) {
                // The task pairs the server's seq and forward info with the local seq of the
                // message that was sent.
                WriteQueue.queue.putSafely(new UpdateForwardInfoTask(msgInfo.seq, ChatMessage.Status.SENT, msgInfo.forwardInfo, this.parent.peerId, this.parent.msg.msgInfo.seq));
                // The envelope is posted only when the reply's recipient equals
                // MessageRepository's userIid.
                if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                    EventBus.getDefault().post(new MessageEnvelope(msgInfo, this.parent.msg.msgInfo.seq.longValue(), this.parent.msg.msgBody.toByteArray(), msgInfo.recipientIID.longValue()));
                }
                // Example: with sentAt 41, a reply seq of 42 moves sentAt, readAt, deliveredAt and
                // the board's max id to 42, and sets fileSize to the server timestamp.
                if (msgInfo.seq.longValue() == conversationItem.subscriber.sentAt + 1L) {
                    conversationItem.subscriber.fileSize = msgInfo.timestamp;
                    conversationItem.board.setMaxId(msgInfo.seq);
                    conversationItem.subscriber.sentAt = msgInfo.seq;
                    conversationItem.subscriber.readAt = msgInfo.seq;
                    conversationItem.subscriber.deliveredAt = msgInfo.seq;
                    // A DRAFT entry keeps its draft text and state; only the counters above
                    // change.
                    if (conversationItem.subscriber.state != ChatMessage.Status.DRAFT) {
                        conversationItem.subscriber.text = ConvUtils.getPreviewText(this.parent.msg.msgBody, this.parent.msg.msgInfo.type);
                        conversationItem.subscriber.type = this.parent.msg.msgInfo.type;
                        synchronized (this.parent.owner.seqByCid) {
                            // The state becomes SENT only when the sent message's local seq equals
                            // the value held in seqByCid for this peer, so a reply for an earlier
                            // message leaves the later one SENDING.
                            if (this.parent.msg.msgInfo.seq.intValue() == this.parent.owner.seqByCid.get(this.parent.peerId).longValue()) {
                                conversationItem.subscriber.state = ChatMessage.Status.SENT;
                            }
                        }
                    }
                    ChatManager.getInstance().updateConversation(conversationItem, true);
                    ChatStore.saveChats(new ArrayList<Message2>() {
                        {
                            add(conversationItem.subscriber);
                        }
                    }, null);
                } else if (msgInfo.seq.longValue() == conversationItem.board.maxId + 1L) {
                    conversationItem.board.setMaxId(msgInfo.seq);
                    conversationItem.board.ids.add(msgInfo.seq);
                } else if (msgInfo.seq > conversationItem.subscriber.sentAt + 1L) {
                    // A gap in the sequence: reconnect and resync the conversation.
                    ConnectionManager.getInstance().notifySocketDisconnection();
                    // The reload is always requested as a CHAT conversation with the flag set to
                    // true. Example: sentAt 41, maxId 45, seq 47 reaches this branch, while a seq
                    // of 41 or less changes nothing.
                    MessageSender2.getInstance().loadMessagesForChat(msgInfo.CID.longValue(), msgInfo.recipientIID.longValue(), Conversation2.ConversationType.CHAT, true);
                }
                return;
            }
        } catch (InterruptedException e) {
            // An interrupted wait for the latch ends the handler without touching the
            // conversation.
            Main.logger.error(e);
            return;
        } finally {
            if (latchAcquired) {
                ChatManager.getInstance().pendingLatch.release();
            }
            ChatManager.getInstance().msgSyncLock.unlock();
        }
    }
}
