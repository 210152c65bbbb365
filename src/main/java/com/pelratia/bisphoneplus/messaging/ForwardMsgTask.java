/*
 * Forwards a stored chat message to a board. call() builds a timeline for the conversation type
 * and picks a message id and reference: the stored ones when reuseExisting is set, otherwise a
 * temporary id and a new reference. Forward info comes from the stored bytes, or is built with the
 * target as author, and it is wrapped with the unchanged body bytes in a new Msg. The id is then
 * recorded on the board's subscriber, and the message goes to the sender's publishBody with a
 * ForwardSendListener. That listener updates the board and relays the message if publishing was
 * allowed at the start.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;

import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.Author;
import core.comn.type.Channel;
import core.comn.type.Conversation;
import core.comn.type.ForwardInfo;
import core.comn.type.Group;
import core.comn.type.MessageRef;
import core.comn.type.MsgBody;
import core.comn.type.Timeline;
import core.comn.type.User;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A {@link Callable} executing a message forward.
 */
final class ForwardMsgTask implements Callable<Void> {
    /**
     * The package-visible fields are read later by ForwardSendListener when it relays the message.
     */
    final MessageSender sender;
    final long boardId;
    private final Conversation2.ConversationType conversationType;
    final ChatMessage message;
    final boolean reuseExisting;
    private final MessageRef messageRef;
    private final ForwardTarget target;
    final long appScopeId;

    ForwardMsgTask(MessageSender sender, long boardId, Conversation2.ConversationType conversationType, ChatMessage message,
                   boolean reuseExisting, MessageRef messageRef, ForwardTarget target,
                   long appScopeId) {
        this.sender = sender;
        this.boardId = boardId;
        this.conversationType = conversationType;
        this.message = message;
        this.reuseExisting = reuseExisting;
        this.messageRef = messageRef;
        this.target = target;
        this.appScopeId = appScopeId;
    }

    @Override
    public final Void call() throws Exception {
        Main.logger.debug("canSend " + MessageSender.canPublishNow(boardId));
        // This value is read once and then given to both publishBody and the listener, so the
        // publish decision is fixed when the task starts.
        boolean sendable = MessageSender.canPublishNow(boardId);
        Timeline timeline;

        // The timeline fills exactly one of its three slots (chat, channel or group), using
        // message.messageId. Any other conversation type leaves all three slots empty.
        switch (conversationType) {
            case GROUP:
                timeline = new Timeline(null, null, new Group(message.messageId));
                break;

            case CHANNEL:
                timeline = new Timeline(null, new Channel(message.messageId), null);
                break;

            case CHAT:
                timeline = new Timeline(new Conversation(message.messageId), null, null);
                break;

            default:
                timeline = new Timeline(null, null, null);
        }

        long msgId;
        MessageRef mRef;
        // When reusing, the stored sequence becomes the id and the caller's MessageRef is kept.
        // Otherwise the sender supplies a temporary id, and the reference points at the message's
        // sequence in the timeline built above.
        if (reuseExisting) {
            msgId = message.sequence;
            mRef = messageRef;
        } else {
            msgId = sender.nextTempId();
            mRef = new MessageRef(timeline, message.sequence);
        }

        ForwardInfo forwardInfo;
        // Non-empty forwardBytes are decoded and kept as they are, so the mRef chosen above is not
        // put into them.
        if (message.forwardBytes != null && message.forwardBytes.length > 0) {
            forwardInfo = ForwardInfo.ADAPTER.decode(message.forwardBytes);
        } else {
            MessageRef originRef;
            Author author;

            // The built forward info names the target as author. It is a user for group and chat
            // forwards and a channel for channel forwards, which are the only case with the flag
            // set to true. Unknown types are handled like CHAT.
            switch (conversationType) {
                case GROUP:
                    originRef = new MessageRef(new Timeline(null, null, new Group(message.messageId)),
                            message.sequence);
                    author = new Author(target.name, new User(target.id), null);
                    forwardInfo = new ForwardInfo(author, originRef, null, false, mRef);
                    break;

                case CHANNEL:
                    originRef = new MessageRef(new Timeline(null, new Channel(message.messageId), null),
                            message.sequence);
                    author = new Author(target.name, null, new Channel(target.id));
                    forwardInfo = new ForwardInfo(author, originRef, null, true, mRef);
                    break;

                case CHAT:
                    originRef = new MessageRef(new Timeline(new Conversation(message.messageId), null, null),
                            message.sequence);
                    author = new Author(target.name, new User(target.id), null);
                    forwardInfo = new ForwardInfo(author, originRef, null, false, mRef);
                    break;

                default:
                    originRef = new MessageRef(new Timeline(new Conversation(message.messageId), null, null),
                            message.sequence);
                    author = new Author(target.name, new User(target.id), null);
                    forwardInfo = new ForwardInfo(author, originRef, null, false, mRef);
            }
        }

        // The new message gets the current time and the caller's appScopeId.
        MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId,
                System.currentTimeMillis(), msgId, message.msgType, appScopeId,
                forwardInfo, null);
        // The body bytes go out unchanged; only the metadata is new.
        Msg msg = new Msg(msgInfo, okio.ByteString.of(message.bodyBytes), null);

        // With no subscriber entry for the board, nothing is published and only an error is
        // logged.
        SubscriberInfo subscriber = BoardManager.getInstance().getBoard(boardId);
        if (subscriber != null) {
            // The new id is recorded on the board's subscriber before publishing starts.
            subscriber.memberIds.add(msgId);
            ForwardSendListener forwardSendListener = new ForwardSendListener(this, subscriber, sendable, mRef, msg);
            MsgBody body = null;

            try {
                // If the body fails to decode, the error is logged and publishBody receives null
                // for the body.
                body = MsgBody.ADAPTER.decode(msg.msgBody);
            } catch (IOException e) {
                Main.logger.error(e);
            }

            // The message is published as SENDING with its forward count raised by one. For
            // example, a message already forwarded twice goes out with 3.
            sender.publishBody(msg.msgInfo, body, ChatMessage.Status.SENDING,
                    sendable, message.attachCount, message.forwardCount + 1,
                    forwardSendListener);
        } else {
            Main.logger.error("WTF!!????");
        }

        return null;
    }
}
