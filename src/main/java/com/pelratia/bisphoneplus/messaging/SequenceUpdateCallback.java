/*
 * Completes the case where a buffered incoming message directly follows the locally stored first
 * sequence. It resends the message and copies sequence markers from the message, the self peer and
 * the other peer into the stored conversation, then updates and saves it. It reports the contact
 * and sends a receipt when another user sent the message. Finally it replays the rest of the
 * conversation's buffer through receiveMsg.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.type.Conv;
import core.conv.type.Msg;
import core.conv.type.Peer;

import java.util.List;

final class SequenceUpdateCallback implements Callback2 {
    final ConvLookupCallback parent;
    final Peer peer;
    final Conv conv;

    SequenceUpdateCallback(ConvLookupCallback parent, Peer peer, Conv conv) {
        this.parent = parent;
        this.peer = peer;
        this.conv = conv;
    }

    @Override
    public void onResult(Object payload) {

        MessageSender2.getInstance().resendMsg(this.parent.parent.msg);

        final ConversationItem conv = this.parent.parent.chatManager.convMap.get(this.parent.parent.userId.longValue());
        conv.board.setMaxId(this.parent.parent.msg.msgInfo.seq);
        conv.subscriber.sentAt = this.parent.parent.msg.msgInfo.seq;
        conv.subscriber.readAt = this.parent.parent.msg.msgInfo.seq;
        // deliveredAt starts as the self peer's seen value and is replaced by the message sequence
        // below when this account sent the message.
        conv.subscriber.deliveredAt = this.peer.seq.seen;
        conv.subscriber.expiresAt = this.peer.seq.first;

        final Peer peer = ConvUtils.getOtherPeer(this.conv);
        conv.subscriber.editedAt = peer.seq.received;
        conv.subscriber.pinnedAt = peer.seq.seen;
        conv.subscriber.fileSize = this.parent.parent.msg.msgInfo.timestamp;
        conv.subscriber.type = this.parent.parent.msg.msgInfo.type;

        if (this.parent.parent.msg.msgInfo.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue())
            conv.subscriber.deliveredAt = this.parent.parent.msg.msgInfo.seq;

        this.parent.parent.chatManager.updateConversation(conv, true);

        // invoke callback..
        this.parent.parent.callback.onResult(conv.contact);

        // store chat..
        ChatStore.saveChat(conv.subscriber, null);

        // send receipt..
        if (this.parent.parent.msg.msgInfo.senderIID.longValue() != UserAccount.getInstance().myContact.userId.longValue())
            this.parent.parent.chatManager.sendRecv(this.parent.parent.msg.msgInfo.CID.longValue(), this.parent.parent.userId.longValue(), false);

        // process all messages in queue..
        final List<Msg> msgs = this.parent.parent.chatManager.bufferedMsgs.get(this.parent.parent.msg.msgInfo.CID.longValue());

        // skip first msg..
        if (msgs.size() > 0)
            msgs.remove(0);

        // reset buffer..
        this.parent.parent.chatManager.bufferedMsgs.remove(this.parent.parent.msg.msgInfo.CID.longValue());

        // The first buffered entry is this message, already handled above, so it is dropped. The
        // map entry is cleared before the replay while the local list still holds the rest.
        // Example: buffer [m5, m6, m7] replays m6, then m7.
        for (Msg msg : msgs)
            this.parent.parent.chatManager.receiveMsg(msg, false);
    }
}
