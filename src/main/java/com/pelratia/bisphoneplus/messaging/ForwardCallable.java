/*
 * Sends a forward request for a message reference to a board and handles the server's reply. The
 * reply handler runs under the sender's receiveLock while holding a pendingTasks permit, and
 * checks the reply's seq against the board's counters. The next expected change refreshes the
 * board's preview and status and replays deferred messages. The next max id only extends the id
 * list, and a larger gap reloads the chat and may signal a disconnect. The local copy's seq and
 * status are then updated, and a MessageEnvelope is posted when the board matches
 * MessageRepository's userIid.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;

import com.squareup.wire.Message;

import core.bord.func.ForwardMsg;
import core.bord.type.BoardType;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.Failure;
import core.comn.type.MessageRef;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class ForwardCallable implements Callable {
    final MessageSender sender;
    final long boardId, appScopeId;
    final MessageRef ref;
    final boolean resend;
    /**
     * The local message being forwarded; its seq identifies the local row, and its body and type
     * feed the board preview.
     */
    final Msg original;

    @Override
    public final Object call() throws Exception {
        ForwardMsg forwardMessage = new ForwardMsg(boardId, ref, appScopeId, resend);
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(forwardMessage, MessageTypeRegistry.getTypeCode(ForwardMsg.class).shortValue(), new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
            @Override
            public void send(Message networkMessage, Runnable onSent) {
                // Runs before the reply is inspected, so the request is completed even when the
                // reply is a Failure or not a Msg.
                onSent.run();
                if (networkMessage instanceof Failure) {
                    switch (((Failure) networkMessage).code) {
                        default:
                            break;
                    }
                }
                if (!(networkMessage instanceof Msg)) return;
                final Msg reply = (Msg) networkMessage;
                // The lock is taken before the permit; acquired records whether acquire()
                // returned, so the finally block releases only a permit it actually holds.
                sender.receiveLock.lock();
                boolean acquired = false;
                try {
                    sender.pendingTasks.acquire();
                    acquired = true;
                    MsgInfo msgInfo = reply.msgInfo;
                    final SubscriberInfo subscriber = BoardManager.getInstance().getBoard(boardId);
                    // Returning here still passes through finally, which releases the permit and
                    // the lock.
                    if (subscriber == null) return;
                    // Example: changeSeq 41 and reply seq 42 take this branch, setting sentAt,
                    // changeSeq and updatedAt to 42.
                    if (msgInfo.seq == subscriber.subscriberStatus.changeSeq + 1) {
                        subscriber.subscriberStatus.updatedAt = (subscriber.subscriberStatus.changeSeq = subscriber.subscriberStatus.sentAt = msgInfo.seq);
                        subscriber.contact = UserAccount.getInstance().myContact;
                        // Draft boards keep their own preview and status.
                        if (subscriber.subscriberStatus.kind != ChatMessage.Status.DRAFT) {
                            subscriber.subscriberStatus.createdAt = msgInfo.timestamp;
                            subscriber.subscriberStatus.content = ConvUtils.getPreviewText(original.msgBody, original.msgInfo.type);
                            subscriber.subscriberStatus.type = original.msgInfo.type;
                            subscriber.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;
                            synchronized (sender.lastPublishedSeq) {
                                // SENT is set only when the forwarded message is the last one
                                // published on this board, so an older forward does not mark a
                                // newer pending one as sent.
                                if (original.msgInfo.seq.longValue() == sender.lastPublishedSeq.get(boardId).longValue()) {
                                    subscriber.subscriberStatus.kind = ChatMessage.Status.SENT;
                                }
                            }
                        }
                        subscriber.board.setMaxId(msgInfo.seq);
                        BoardManager.getInstance().updateBoard(subscriber, true);
                        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                            add(subscriber.subscriberStatus);
                        }}, null);
                        // With the seq caught up, messages held back for this board are removed
                        // and fed through onMessageReceived in their stored order.
                        List<Msg> out = sender.deferredMsgs.get(msgInfo.BID);
                        if (out != null) {
                            sender.deferredMsgs.remove(msgInfo.BID);
                            for (Msg deferredMessage : out) sender.onMessageReceived(deferredMessage, false);
                        }
                    } else if (msgInfo.seq == subscriber.board.maxId + 1) {
                        subscriber.board.setMaxId(msgInfo.seq);
                        subscriber.board.ids.add(msgInfo.seq);
                    } else if (msgInfo.seq > subscriber.subscriberStatus.changeSeq + 1) {
                        MessageSender2.getInstance().loadMessagesForChat(msgInfo.BID, msgInfo.BID, subscriber.subscriber.boardType == BoardType.GROUP ? Conversation2.ConversationType.GROUP : Conversation2.ConversationType.CHANNEL, true);
                        if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.UPDATING) {
                            ConnectionManager.getInstance().notifySocketDisconnection();
                        }
                    }
                    // Reached by every branch once the board exists: the local row moves from the
                    // original seq to the server seq.
                    MessageDao.updateMessageSeqAndStatus(boardId, original.msgInfo.seq, msgInfo.seq, ChatMessage.Status.SENT);
                    if (MessageRepository.getInstance().userIid == msgInfo.BID.longValue()) {
                        EventBus.getDefault().post(new MessageEnvelope(msgInfo, original.msgInfo.seq.longValue(), original.msgBody.toByteArray(), msgInfo.BID.longValue()));
                    }
                } catch (final InterruptedException e) {
                    Main.logger.error(e);
                } finally {
                    if (acquired) sender.pendingTasks.release();
                    sender.receiveLock.unlock();
                }
            }
        }));
        return null;
    }

    ForwardCallable(MessageSender sender, long boardId, MessageRef ref, long appScopeId, boolean resend, Msg original) {
        this.sender = sender;
        this.boardId = boardId;
        this.ref = ref;
        this.appScopeId = appScopeId;
        this.resend = resend;
        this.original = original;
    }
}
