/*
 * Handles the server reply to a request that publishes a talking room on a board. A Failure reply
 * is dropped. A Msg reply is decoded, may start a call, and advances the board's subscriber status
 * and its stored message body. All Msg processing runs under the sender's receiveLock, with
 * pendingTasks started and finished around it. The reply seq picks the branch: the seq right after
 * changeSeq updates the status and replays deferred messages; the seq right after maxId only
 * records the id; a larger gap reloads the chat. onFlush resends the same room request with the
 * resend flag set.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.UpdateMessageBodyTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.squareup.wire.Message;

import core.bord.func.PublishTalkingRoom;
import core.bord.type.BoardType;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.Failure;
import core.comn.type.GroupTalking;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class MessageSender$10 extends com.pelratia.bisphoneplus.core.networkManager.MessageSender {

    final MessageSender sender;
    final PublishTalkingRoom room;
    /**
     * Local sequence of this publish attempt, compared with the sender's latest publish seq for
     * the board so only the newest attempt can mark the status SENT.
     */
    final long publishSeq;

    MessageSender$10(MessageSender sender, PublishTalkingRoom room, long publishSeq) {
        super();
        this.sender = sender;
        this.room = room;
        this.publishSeq = publishSeq;
    }

    @Override
    public final void send(Message m, Runnable onDone) {
        // A Failure ends handling at once, and onDone is not run in that case.
        if (m instanceof Failure) {
            Failure fail = (Failure) m;
            // no failure code needs handling for this request
            switch (fail.code) {
                default:
                    break;
            }
            return;
        }
        // onDone runs before the reply is processed, for any non-Failure reply, even one that is
        // not a Msg.
        onDone.run();
        if (!(m instanceof Msg)) {
            return;
        }

        // The finally block releases this lock and finishes pendingTasks on every exit, including
        // the early return when no board is cached.
        sender.receiveLock.lock();

        try {
            sender.pendingTasks.start();

            Msg msg = (Msg) m;
            MsgInfo msgInfo = msg.msgInfo;
            MsgBody bookMessage = MsgBody.ADAPTER.decode(msg.msgBody);
            // A call is started only when no call peer is set yet and the decoded body carries
            // group-talking details; the reply's seq and the room's board id are passed along.
            if (CallManager.getInstance().getPeerId() == null && bookMessage.groupTalking != null) {
                GroupTalking groupTalking = bookMessage.groupTalking;
                CallManager.getInstance().startCall(
                        groupTalking.registrarAddress,
                        groupTalking.registrarPort,
                        groupTalking.proxyAddress,
                        groupTalking.RID,
                        groupTalking.roomNumber,
                        true,
                        msgInfo.seq,
                        room.BID);
            }
            // Without a cached board nothing more happens: the write queue task and the event post
            // below are skipped as well.
            SubscriberInfo subscriber = BoardManager.getInstance().getBoard(room.BID.longValue());
            if (subscriber == null) {
                return;
            }
            // Example: with changeSeq 41, seq 42 is the next change, so updatedAt, changeSeq and
            // sentAt all become 42.
            if (msgInfo.seq == subscriber.subscriberStatus.changeSeq + 1L) {
                subscriber.subscriberStatus.updatedAt = msgInfo.seq;
                subscriber.subscriberStatus.changeSeq = msgInfo.seq;
                subscriber.subscriberStatus.sentAt = msgInfo.seq;
                subscriber.contact = UserAccount.getInstance().myContact;
                // A draft keeps its own preview; otherwise the preview becomes a group-talking
                // entry owned by the current user.
                if (subscriber.subscriberStatus.kind != ChatMessage.Status.DRAFT) {
                    subscriber.subscriberStatus.createdAt = msgInfo.timestamp;
                    subscriber.subscriberStatus.content = "Group Talking Message";
                    subscriber.subscriberStatus.type = MsgType.GROUPTALKING;
                    subscriber.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;
                    // The shared map is locked while read; if a newer publish for the same board
                    // has replaced this one, the status kind is left unchanged instead of SENT.
                    synchronized (sender.lastPublishedSeq) {
                        if (publishSeq == sender.lastPublishedSeq.get(room.BID).longValue())
                            subscriber.subscriberStatus.kind = ChatMessage.Status.SENT;
                    }
                }
                subscriber.board.setMaxId(msgInfo.seq);
                BoardManager.getInstance().updateBoard(subscriber, true);
                // The updated status is saved as a one-element list.
                BoardDao.saveBoards(new ArrayList<BoardEvent>() {
                    {
                        add(subscriber.subscriberStatus);
                    }
                }, null);
                // Deferred messages for the board are removed from the map before replay, so each
                // is handed to onMessageReceived once.
                List<Msg> list = sender.deferredMsgs.get(msgInfo.BID);
                if (list != null) {
                    sender.deferredMsgs.remove(msgInfo.BID);
                    for (Msg msg1 : list) {
                        sender.onMessageReceived(msg1, false);
                    }
                }
            } else if (msgInfo.seq == subscriber.board.maxId + 1L) {
                subscriber.board.setMaxId(msgInfo.seq);
                subscriber.board.ids.add(msgInfo.seq);
            } else if (msgInfo.seq > subscriber.subscriberStatus.changeSeq + 1L) {
                MessageRepository.getInstance().loadMessagesForChat(msgInfo.BID.longValue(), msgInfo.BID.longValue(),
                        subscriber.subscriber.boardType == BoardType.GROUP ? Conversation2.ConversationType.GROUP : Conversation2.ConversationType.CHANNEL, true);
                ConnectionManager.getInstance().notifySocketDisconnection();
            }
            // Queued for every Msg reply that reaches this point, whichever branch ran, storing
            // the body as SENT under this publish seq.
            WriteQueue.queue.putSafely(new UpdateMessageBodyTask(
                    msgInfo.seq, ChatMessage.Status.SENT, MsgBody.ADAPTER.encode(bookMessage), room.BID, publishSeq));

            // The envelope is posted only when MessageRepository's userIid equals this board id.
            if (MessageRepository.getInstance().userIid == msgInfo.BID.longValue()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEnvelope(msgInfo, publishSeq, msg.msgBody.toByteArray(), msgInfo.BID.longValue()));
            }

        } catch (InterruptedException ex) {
            Main.logger.error(ex);
        } catch (IOException ex) {
            Main.logger.error(ex);
        } finally {
            sender.pendingTasks.finish();

            sender.receiveLock.unlock();
        }
    }

    @Override
    public final void onFlush() {
        // A flush rebuilds the same room request with resend set and publishes it again under the
        // original publishSeq.
        PublishTalkingRoom.Builder builder = room.newBuilder();
        builder.resend = true;

        MessageSender.publishTalkingRoom(sender, builder.build(), publishSeq);
    }
}
