package com.pelratia.bisphoneplus.ui.chathistory;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.comn.type.MutePolicy;
import core.conv.type.DFFieldParams;
import core.conv.type.DFState;

/**
 * One chat-history row. Type 0 reads from conversation and other types read from chatInfo. When
 * message is set, the message fields take over in most getters.
 */
public final class ConversationItem implements Comparable {
    public Label label = null;
    public int type;

    public com.pelratia.bisphoneplus.contact.entity.ConversationItem conversation;

    public com.pelratia.bisphoneplus.contact.entity.ConversationItem chatInfo;
    public long cachedTime = 0L;
    public ChatMessage message;

    public ConversationItem() {

    }

    public ConversationItem(com.pelratia.bisphoneplus.contact.entity.ConversationItem item) {
        this.conversation = item;
        this.type = 0;
    }

    @Override
    public int compareTo(Object another) {
        ConversationItem o = (ConversationItem) another;
        if (o != null) {
            long sortTime1;
            long sortTime2;
            if (message == null) {
                sortTime1 = (type == 0) ? conversation.subscriber.fileSize : chatInfo.subscriber.fileSize;
                sortTime2 = (o.type == 0) ? o.conversation.subscriber.fileSize : o.chatInfo.subscriber.fileSize;
            } else {
                sortTime1 = message.timestamp;
                sortTime2 = o.message.timestamp;
            }
            if (sortTime1 > sortTime2) {
                return -1;
            } else if (sortTime1 == sortTime2) {
                return 0;
            }
        }
        return +1;
    }

    /**
     * With a message, the message id is the sort key. Type 0 uses cachedTime, falling back to the
     * conversation's sort time when it is zero. Other types use chatInfo.id.
     */
    public long getSortTime() {
        if (message != null)
            return message.messageId;

        switch (type) {
            case 0:
                // a non-zero cachedTime takes the place of the conversation's own sort time
                return cachedTime == 0 ? conversation.subscriber.fileSize : cachedTime;
            default:
                return chatInfo.subscriber.parentId;
        }
    }

    public long getId() {
        return (type == 0) ? conversation.subscriber.parentId : chatInfo.subscriber.parentId;
    }

    /**
     * The conversation the row belongs to, as chat events and the open chat name it.
     */
    public long getConversationId() {
        return chatInfo.subscriber.seq;
    }

    public int getUnreadCount() {
        if (message != null) return 0;
        switch (this.type) {
            case 0:
                return conversation.getUnreadCount();
            case 1:
                return 0;
        }
        return 0;
    }

    public MutePolicy getMutePolicy() {
        switch (type) {
            case 0:
                return conversation.mute.policy;
            case 1:
                return MutePolicy.UNMUTE;
        }
        return MutePolicy.UNMUTE;
    }

    public ChatMessage.Status getMessageStatus() {
        if (this.message != null) {
            // A negative id is reported as SENDING. Otherwise the sender id alone picks SENT or
            // RECEIVED.
            if (message.messageId < 0) {
                return ChatMessage.Status.SENDING;
            }
            return message.senderId == UserAccount.getInstance().myContact.userId.longValue() ? ChatMessage.Status.SENT : ChatMessage.Status.RECEIVED;
        }
        switch (this.type) {
            case 0:
                return conversation.subscriber.state;
            case 1:
                return ChatMessage.Status.RECEIVED;
        }
        return ChatMessage.Status.RECEIVED;
    }

    /**
     * With a message, this returns the message id. Type 0 returns the conversation's read time,
     * and every other case returns 0.
     */
    public long getReadTime() {
        if (this.message != null) {
            return (message.messageId);
        }
        switch (this.type) {
            case 0:
                return conversation.subscriber.readAt;
            case 1:
                return 0;
        }
        return 0L;
    }

    /**
     * Any failure while decoding dfParams, including a null conversation or info, yields null
     * instead of throwing.
     */
    final DFState getFieldState() {
        try {
            return (DFFieldParams.ADAPTER.decode(conversation.subscriber.payload)).state;
        } catch (Exception e) {
            return null;
        }
    }

    public long getTimestamp() {
        if (this.message != null) {
            return (message.timestamp);
        }
        switch (this.type) {
            case 0:
                return conversation.subscriber.fileSize;
            case 1:
                return 0;
        }
        return 0;
    }
}
