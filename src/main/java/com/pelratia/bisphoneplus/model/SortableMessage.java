package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;

/**
 * One row of the chat list. rank is the row kind: 1 to 8 are message types (the MsgType value),
 * 9 an unknown message, 10 an action, 11 a date, 12 the new-messages marker, 13 a history hole,
 * 14 a deleted message and 15 a secret message. A hole row carries the hole in conversation and a
 * placeholder message whose sequence is the hole's end.
 */
public final class SortableMessage {
    public ChatMessage message;
    public ConversationData conversation;
    public int rank;

    public SortableMessage(ChatMessage message) {
        this(message, rankOf(message));
    }

    public SortableMessage(ChatMessage message, int rank) {
        this.message = message;
        this.rank = rank;
    }

    public SortableMessage(ConversationData conversation) {
        ChatMessage.MessageBuilder placeholder = new ChatMessage.MessageBuilder();
        placeholder.sequence = conversation.endSeq;
        this.message = placeholder.build();
        this.conversation = conversation;
        this.rank = 13;
    }

    private static int rankOf(ChatMessage message) {
        if (message.deleted) {
            return 14;
        }
        switch (message.msgType) {
            case TEXT:
            case PHOTO:
            case VIDEO:
            case AUDIO:
            case MAP:
            case STICKER:
            case FILE:
            case GROUPTALKING:
                return message.msgType.getValue();
            case ACTION:
                return 10;
            case SECRET:
                return 15;
            default:
                return 9;
        }
    }

    /**
     * Rows that show a message, as opposed to the date, new-messages and hole rows.
     */
    public static boolean isDisplayable(int rank) {
        return rank != 11 && rank != 12 && rank != 13;
    }

    /**
     * Rows that show a message of a user, which the user may select and delete.
     */
    public static boolean isDeletable(int rank) {
        return (rank >= 1 && rank <= 9) || rank == 15;
    }

    /**
     * Moves the sequence of a hole row.
     */
    public void setTime(long sequence) {
        message.sequence = sequence;
    }

    /**
     * The first sequence of a hole row.
     */
    public long getReceivedTime() {
        return conversation.startSeq;
    }

    /**
     * The last sequence of a hole row.
     */
    public long getSentTime() {
        return conversation.endSeq;
    }

    @Override
    public String toString() {
        return "SortableMessage{rank=" + rank + ", sequence=" + (message == null ? null : message.sequence) + "}";
    }
}
