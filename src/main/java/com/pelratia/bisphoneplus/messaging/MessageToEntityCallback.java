/*
 * Finishes turning an outgoing message into a stored ChatMessage. It stamps the status and counts.
 * Under sendLock it decides whether the body is queued for sending or the message is redirected to
 * an existing conversation, and it posts UI events. After that it inserts the message with
 * DeliveryCallback, and the updated flag carries the redirect decision to that callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2;

import core.comn.type.MsgBody;
import core.conv.func.SendMsg;
import core.conv.type.MsgInfo;

final class MessageToEntityCallback implements Callback2 {
    final ChatMessage.Status status;
    final int attachCount;
    final int forwardCount;
    final MsgBody body;
    final MsgInfo info;
    final boolean skipQueue;
    final Callback2 callback;
    final MessageSender2 sender;

    MessageToEntityCallback(MessageSender2 sender, ChatMessage.Status status,
                            int attachCount, int forwardCount,
                            MsgInfo info, boolean skipQueue,
                            MsgBody body, Callback2 callback) {
        this.sender = sender;
        this.status = status;
        this.attachCount = attachCount;
        this.forwardCount = forwardCount;
        this.info = info;
        this.skipQueue = skipQueue;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object arg) {
        ChatMessage message = (ChatMessage) arg;
        message.status = status;
        message.attachCount = attachCount;
        message.forwardCount = forwardCount;

        Main.logger.debug("messageToMessageEntity " + message.messageId);

        boolean updated = false;
        // sendLock covers the conversation lookup, the queue change and the event posts.
        // sendQueueLock is taken inside it, so the lock order is always sendLock and then
        // sendQueueLock.
        sender.sendLock.lock();
        try {
            ConversationItem chat = ChatManager.getInstance().getMessage(info.recipientIID.longValue());
            // Having no known conversation, or one whose subscriber parentId equals the message
            // CID, means a normal send. If skipQueue is set, the pending queue is left untouched.
            if ((chat == null) || info.CID.longValue() == chat.subscriber.parentId.longValue()) {
                if (!skipQueue) {
                    sender.sendQueueLock.lock();
                    try {
                        sender.pendingMessages.add(new SendMsg(info, okio.ByteString.of(MsgBody.ADAPTER.encode(body)), Boolean.FALSE));
                    } finally {
                        sender.sendQueueLock.unlock();
                    }
                }
            } else {
                // Otherwise the message takes the conversation's parentId as its id and is
                // dispatched as a stored message. updated is set so that DeliveryCallback skips
                // the outer callback.
                message.messageId = chat.subscriber.parentId;
                MessageSender2.dispatchStoredMessage(message, info.recipientIID.longValue(), MessageSender2.getInstance());
                updated = true;
            }

            // The single-message event is posted only when the recipient matches the repository's
            // userIid. The count event below is posted in every case.
            if (MessageRepository.getInstance().userIid == info.recipientIID.longValue()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithId(new SingleMessageList(MessageToEntityCallback.this, message), info.recipientIID));
                Main.logger.debug("notify UI");
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithCount(new ChatMessageList(MessageToEntityCallback.this, message), Conversation2.ConversationType.CHAT.ordinal()));
        } finally {
            sender.sendLock.unlock();
        }

        // The insert runs after sendLock has been released.
        MessageDao.insertMessage(message, new DeliveryCallback(MessageToEntityCallback.this, updated));
    }

}
