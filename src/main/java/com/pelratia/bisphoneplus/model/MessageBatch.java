package com.pelratia.bisphoneplus.model;

import java.util.ArrayList;

import core.mems.type.InboxMsgType;

/**
 * The inbox message types that a newer message overrides, and the key they must share with it.
 */
public final class MessageBatch {
    public final ArrayList<InboxMsgType> messages;
    public final String token;

    public MessageBatch(ArrayList<InboxMsgType> messages, String token) {
        this.messages = messages;
        this.token = token;
    }
}
