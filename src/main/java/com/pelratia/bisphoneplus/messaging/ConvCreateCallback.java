/*
 * Completes opening a conversation. It takes the Conv that ChatManager.fetchConv returns and
 * builds a ConversationItem whose Message2 summary is filled from the conv and from both peers'
 * sequence counters. It saves that summary through ChatStore, adds the item to the owner's
 * ChatManager, and finally hands the contact to the owner's callback. A null result does nothing,
 * so the owner's callback is not reached.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.model.MessageCursor;

import core.comn.type.MsgType;
import core.conv.type.Conv;
import core.conv.type.DFFieldParams;
import core.conv.type.Peer;

final class ConvCreateCallback implements Callback2 {
    final ConvFetchCallback owner;
    final ContactEntity contact;

    ConvCreateCallback(ConvFetchCallback owner, ContactEntity contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onResult(Object result) {
        Conv conv = (Conv) result;
        if (conv != null) {
            Peer selfPeer = ConvUtils.getSelfPeer(conv);

            ConversationItem item = new ConversationItem();

            Message2.MessageBuilder builder = new Message2.MessageBuilder();
            // The summary carries the owner's field parameters encoded as bytes, and its parent id
            // is the conversation id the owner asked for.
            builder.payload = DFFieldParams.ADAPTER.encode(owner.fieldParams);
            builder.sentAt = conv.lastSeq;
            builder.parentId = owner.convId;
            builder.text = "";

            ChatMessage.Status status = ChatMessage.Status.SENT;
            builder.state = status;

            // fileSize receives the local clock in milliseconds, not a value taken from the conv.
            builder.fileSize = System.currentTimeMillis();

            MsgType msgType = MsgType.TEXT;
            builder.type = msgType;

            Long peerReceived = selfPeer.seq.received;
            builder.readAt = peerReceived;

            // The self peer's first sequence fills both expiresAt and deliveredAt.
            Long peerFirst = selfPeer.seq.first;
            builder.expiresAt = peerFirst;
            builder.deliveredAt = peerFirst;

            Peer otherPeer = ConvUtils.getOtherPeer(conv);
            builder.seq = otherPeer.IID;
            builder.editedAt = otherPeer.seq.received;
            builder.pinnedAt = otherPeer.seq.seen;

            item.subscriber = builder.build();
            item.mute = new MuteSetting(otherPeer.IID);
            item.board = new MessageCursor(0);
            item.contact = contact;

            // The save is issued before the item reaches the manager and before the owner's
            // callback runs.
            ChatStore.saveChat(item.subscriber, null);

            owner.chatManager.addConversation(item);

            // The callback receives the contact, not the built item.
            owner.callback.onResult(item.contact);
        }
    }
}
