/*
 * Background task that prepares a forwarded message and starts sending it. It builds a Timeline
 * for the conversation type, then picks the sequence and MessageRef. It decodes or builds the
 * ForwardInfo and assembles the MsgInfo and Msg. With a cached conversation it updates the preview
 * and calls owner.sendMessageBody at once. Without one it defers through loadContact,
 * MessageSender2$7$1 and MessageSender2$7$1$2. In both cases MessageSender2$7$2 finally relays the
 * message if sending was allowed.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;

import core.comn.type.Author;
import core.comn.type.Channel;
import core.comn.type.Conversation;
import core.comn.type.ForwardInfo;
import core.comn.type.Group;
import core.comn.type.MessageRef;
import core.comn.type.MsgBody;
import core.comn.type.Timeline;
import core.comn.type.User;
import core.conv.type.Msg;
import core.conv.type.MsgInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

final class MessageSender2$7 implements Callable {
    final MessageSender2 owner;
    /**
     * When true, message.sequence and existingRef are reused instead of a fresh temp id and a new
     * MessageRef.
     */
    final boolean reuseRef;
    final MessageRef existingRef;
    final ChatMessage message;
    final long appScopeId;
    final Conversation2.ConversationType type;
    final long componentId;
    /**
     * Supplies the author name and id, used only when the message carries no stored forward bytes.
     */
    final ForwardTarget forwardTarget;
    final long recipientIID;

    MessageSender2$7(MessageSender2 owner, Conversation2.ConversationType type, ChatMessage message, boolean reuseRef, MessageRef existingRef, long componentId, ForwardTarget forwardTarget, long recipientIID, long appScopeId) {
        this.owner = owner;
        this.type = type;
        this.message = message;
        this.reuseRef = reuseRef;
        this.existingRef = existingRef;
        this.componentId = componentId;
        this.forwardTarget = forwardTarget;
        this.recipientIID = recipientIID;
        this.appScopeId = appScopeId;
    }

    @Override
    public final Object call() throws Exception {
        Timeline timeline;
        // messageId fills one of the three Timeline slots, ordered conversation, channel, group,
        // chosen by type; an unknown type gives a Timeline with all three null.
        switch (this.type) {
            case CHAT:
                timeline = new Timeline(new Conversation(Long.valueOf(this.message.messageId)), null, null);
                break;
            case GROUP:
                timeline = new Timeline(null, null, new Group(Long.valueOf(this.message.messageId)));
                break;
            case CHANNEL:
                timeline = new Timeline(null, new Channel(Long.valueOf(this.message.messageId)), null);
                break;
            default:
                timeline = new Timeline(null, null, null);
                break;
        }
        long sequence;
        MessageRef messageRef;
        if (this.reuseRef) {
            sequence = this.message.sequence;
            messageRef = this.existingRef;
        } else {
            // A new send gets a temporary sequence from nextTempId, while the new ref still points
            // at message.sequence within the timeline.
            sequence = this.owner.nextTempId();
            messageRef = new MessageRef(timeline, Long.valueOf(this.message.sequence));
        }
        Main.logger.debug("canSend " + MessageSender2.canSendNow(this.componentId));
        // The value is taken once here and carried unchanged through every callback of the chain.
        boolean canSend = MessageSender2.canSendNow(this.componentId);
        ForwardInfo forwardInfo;
        if (this.message.forwardBytes != null && this.message.forwardBytes.length > 0) {
            // Stored forward info is used as is; a decode error propagates out of call as an
            // IOException.
            forwardInfo = ForwardInfo.ADAPTER.decode(this.message.forwardBytes);
        } else {
            // Otherwise one is built: the author comes from forwardTarget, the origin ref uses the
            // same type-to-slot mapping as above, and messageRef goes in last. CHANNEL is the only
            // case with a Channel author and the flag set to true; the default case uses the CHAT
            // form.
            switch (this.type) {
                case CHAT:
                    forwardInfo = new ForwardInfo(new Author(this.forwardTarget.name, new User(Long.valueOf(this.forwardTarget.id)), null), new MessageRef(new Timeline(new Conversation(Long.valueOf(this.message.messageId)), null, null), Long.valueOf(this.message.sequence)), null, Boolean.valueOf(false), messageRef);
                    break;
                case GROUP:
                    forwardInfo = new ForwardInfo(new Author(this.forwardTarget.name, new User(Long.valueOf(this.forwardTarget.id)), null), new MessageRef(new Timeline(null, null, new Group(Long.valueOf(this.message.messageId))), Long.valueOf(this.message.sequence)), null, Boolean.valueOf(false), messageRef);
                    break;
                case CHANNEL:
                    forwardInfo = new ForwardInfo(new Author(this.forwardTarget.name, null, new Channel(Long.valueOf(this.forwardTarget.id))), new MessageRef(new Timeline(null, new Channel(Long.valueOf(this.message.messageId)), null), Long.valueOf(this.message.sequence)), null, Boolean.valueOf(true), messageRef);
                    break;
                default:
                    forwardInfo = new ForwardInfo(new Author(this.forwardTarget.name, new User(Long.valueOf(this.forwardTarget.id)), null), new MessageRef(new Timeline(new Conversation(Long.valueOf(this.message.messageId)), null, null), Long.valueOf(this.message.sequence)), null, Boolean.valueOf(false), messageRef);
                    break;
            }
        }
        Main.logger.debug("Alex Story componentId: " + this.componentId + " recipientIID: " + this.recipientIID);
        // The CID is componentId, the sender is the account's own user id, and the timestamp is
        // the current time; the sequence is the reused or temporary one chosen above.
        MsgInfo msgInfo = new MsgInfo(Long.valueOf(this.componentId), UserAccount.getInstance().myContact.userId, Long.valueOf(this.recipientIID), Long.valueOf(System.currentTimeMillis()), Long.valueOf(sequence), this.message.msgType, Long.valueOf(this.appScopeId), forwardInfo, null);
        Msg msg = new Msg(msgInfo, okio.ByteString.of(this.message.bodyBytes));
        // The cached conversation is looked up by componentId, the same id used as the message's
        // CID.
        ConversationItem conversationItem = ChatManager.getInstance().findMessageByPeer(this.componentId);
        if (conversationItem == null) {
            // On this path call itself sends nothing; the send happens later, from
            // MessageSender2$7$1$2.
            ContactManager.getInstance().loadContact(msg.msgInfo.recipientIID, new MessageSender2$7$1(this, msg, canSend, messageRef));
        } else {
            // For an existing conversation, the preview, type and SENDING state are written before
            // saving, and saveChat gets no callback.
            conversationItem.subscriber.text = this.message.text;
            conversationItem.subscriber.type = this.message.msgType;
            conversationItem.subscriber.state = ChatMessage.Status.SENDING;
            conversationItem.subscriber.fileSize = System.currentTimeMillis();
            ChatStore.saveChat(conversationItem.subscriber, null);
            ChatManager.getInstance().updateConversation(conversationItem, true);
        }
        // Only the cached-conversation path sends here, which keeps the message from being sent
        // twice.
        if (conversationItem != null) {
            MsgBody msgBody;
            try {
                // A body that fails to decode is logged and sent on as null rather than aborting
                // the send.
                msgBody = MsgBody.ADAPTER.decode(msg.msgBody);
            } catch (IOException e) {
                Main.logger.error(e);
                msgBody = null;
            }
            this.owner.sendMessageBody(msg.msgInfo, msgBody, ChatMessage.Status.SENDING, canSend, this.message.attachCount, this.message.forwardCount, new MessageSender2$7$2(this, canSend, messageRef, msg));
        }
        return null;
    }
}
