/*
 * Builds a message by filling the public fields of MessageBuilder and calling build. build passes
 * the builder to the constructor, which copies each field across. MessageKind holds five integer
 * kind constants and gives out their list only as a copy.
 */
package com.pelratia.bisphoneplus.contact.entity;

import core.comn.type.MsgType;

public final class Message2 {
    public  static final class MessageKind {
        protected MessageKind() {
        }

        public  static final int KIND_ONE = 1;
        public  static final int KIND_TWO = 2;
        public  static final int KIND_THREE = 3;
        public  static final int KIND_FOUR = 4;
        public  static final int KIND_FIVE = 5;

        /**
         * Private, so callers get a clone from copyKinds and cannot change the shared array.
         */
        private static final int[] KINDS = {KIND_ONE, KIND_TWO, KIND_THREE, KIND_FOUR, KIND_FIVE};

        public static int[] copyKinds() {
            return KINDS.clone();
        }
    }

    public  static final class MessageBuilder {
        public long seq;
        public long sentAt;
        public long readAt;
        public long deliveredAt;
        public Long parentId;
        public long expiresAt;
        public long editedAt;
        public long pinnedAt;

        public String text;
        public MsgType type;
        public ChatMessage.Status state;

        public Long fileSize ;

        public String senderName;
        public String senderPno;
        public int retryCount;
        public byte[] payload;

        public MessageBuilder() {
        }

        /**
         * Each call creates a new Message2. Builder fields can be changed afterwards to build
         * another message.
         */
        public final Message2 build() {
            return new Message2(this);
        }
    }


    public Long parentId;
    public long seq;
    public long sentAt;
    public long readAt;
    public long deliveredAt;
    public long expiresAt;
    public long editedAt;
    public long pinnedAt;

    public String text;
    public MsgType type;
    public ChatMessage.Status state;

    public long fileSize;
    public String senderName;
    public String senderPno;
    public int retryCount;
    public byte[] payload;


    public  Message2(MessageBuilder builder) {
        this.parentId = builder.parentId;
        this.seq = builder.seq;
        this.sentAt = builder.sentAt;
        this.readAt = builder.readAt;
        this.deliveredAt = builder.deliveredAt;
        this.expiresAt = builder.expiresAt;
        this.editedAt = builder.editedAt;
        this.pinnedAt = builder.pinnedAt;
        this.text = builder.text;
        this.type = builder.type;
        this.state = builder.state;
        // The builder's Long is unboxed here; a null fileSize is taken as 0, the long default.
        this.fileSize = builder.fileSize != null ? builder.fileSize : 0L;
        this.senderName = builder.senderName;
        this.senderPno = builder.senderPno;
        this.retryCount = builder.retryCount;
        // The array reference is assigned, not copied. The builder and the message share one
        // payload array.
        this.payload = builder.payload;
    }



    public Message2() {
    }
}
