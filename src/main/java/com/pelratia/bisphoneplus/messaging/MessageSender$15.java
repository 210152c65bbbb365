/*
 * Callback that receives a newly built ChatMessage and sets its status and its attach and forward
 * counts. Unless the message was already queued, it adds the matching publish request to the
 * sender's pending list. It then posts the message to listeners, once for the open chat when the
 * board matches and once with the conversation type. Finally it inserts the message into the store
 * and calls the captured callback with null when the insert completes.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.data.board.Callback2;
import okio.ByteString;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2;

import core.bord.func.PublishMsg;
import core.bord.type.BoardType;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.MsgBody;

final class MessageSender$15 implements Callback2 {

    final MessageSender sender;
    final ChatMessage.Status status;
    final int attachCount;
    final int forwardCount;
    final boolean queued;
    final MsgInfo info;
    final MsgBody body;
    final Callback2 callback;

    MessageSender$15(MessageSender sender, ChatMessage.Status status, int attachCount, int forwardCount, boolean queued, MsgInfo msgInfo, 
                     MsgBody body, Callback2 callback) {
        this.sender = sender;
        this.status = status;
        this.attachCount = attachCount;
        this.forwardCount = forwardCount;
        this.queued = queued;
        this.info = msgInfo;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object obj) {
        final ChatMessage message = (ChatMessage) obj;
        message.status = status;
        message.attachCount = attachCount;
        message.forwardCount = forwardCount;
        // When not already queued, a PublishMsg wrapping the info and the encoded body is added
        // under sendLock; finally releases the lock even if encoding throws.
        if (!queued) {
            sender.sendLock.lock();
            try {
                sender.pendingMsgs.add(new PublishMsg(info.BID,
                        new Msg(info, ByteString.of(MsgBody.ADAPTER.encode(body)), null),
                        false));
            } finally {
                sender.sendLock.unlock();
            }
        }
        // Posted only when MessageRepository's userIid equals the message's board id.
        if (MessageRepository.getInstance().userIid == info.BID.longValue())
            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithId(new MessageSender$15$1(this, message), info.BID));

        SubscriberInfo board = BoardManager.getInstance().getBoard(info.BID.longValue());
        // Defaults to GROUP when the board is not cached; a cached CHANNEL board gives CHANNEL and
        // any other board type gives GROUP.
        int conversationType = Conversation2.ConversationType.GROUP.ordinal();
        if (board != null)
            conversationType = board.subscriber.boardType == BoardType.CHANNEL ? Conversation2.ConversationType.CHANNEL.ordinal() : Conversation2.ConversationType.GROUP.ordinal();

        // This post goes out for every message, with the conversation type ordinal as its second
        // argument.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithCount(new MessageSender$15$2(this, message), conversationType));

        // The insert runs last, and its completion reaches the captured callback through
        // MessageSender$15$3.
        MessageDao.insertMessage(message, new MessageSender$15$3(this));
    }
}
