/*
 * Handles the stored-conversation lookup for a buffered incoming message whose sequence is not 1.
 * If the self peer's first sequence is exactly one below the message's sequence, a conversation
 * entry is created and then finished by SequenceUpdateCallback. Otherwise the contact is reported,
 * that conversation is fetched, and the conversation's buffered messages are dropped.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.type.Conv;
import core.conv.type.Peer;

final class ConvLookupCallback implements Callback2 {
    final IncomingMessageCallback parent;
    final ContactEntity contact;

    ConvLookupCallback(IncomingMessageCallback parent, ContactEntity contact) {
        this.parent = parent;
        this.contact = contact;
    }

    @Override
    public void onResult(Object payload) {
        final Conv conv = (Conv) payload;
        final Peer peer;

        // A null result does nothing, so the buffered messages stay in bufferedMsgs untouched.
        if (conv != null) {
            peer = ConvUtils.getSelfPeer(conv);

            // Example: first sequence 4 and message sequence 5 create the entry; first sequence 2
            // with message sequence 5 takes the fetch branch instead.
            if (peer.seq.first.longValue() == this.parent.msg.msgInfo.seq.longValue()-1) {
                // create conversation entry..
                this.parent.chatManager.createConversation(this.parent.msg.msgInfo.CID.longValue(), this.parent.userId.longValue(), ConvUtils.getPreviewText(this.parent.msg),
                        this.parent.msg.msgInfo.type, ConvUtils.getDirection(this.parent.msg), this.contact, new SequenceUpdateCallback(this, peer, conv));
            } else {
                // invoke callback..
                this.parent.callback.onResult(this.contact);

                // fetch conversation..
                this.parent.chatManager.fetchConversations(new SingleConvList(ConvLookupCallback.this, conv));

                // remove all messages in buffer..
                this.parent.chatManager.bufferedMsgs.remove(this.parent.msg.msgInfo.CID.longValue());
            }
        }
    }
}
