/*
 * Last step of peer resolution during a sync. It attaches the loaded mute setting, or a default
 * one built from the peer's IID, and adds the item as a conversation. It then reports the saved
 * sequence range, message, request, syncing flag and pending messages to the chat manager.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class PeerResolvedCallback implements Callback2 {
    final PeerLookupCallback parent;

    PeerResolvedCallback(PeerLookupCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object payload) {
        MuteSetting mute = (MuteSetting) payload;

        if (mute == null)
            mute = new MuteSetting(this.parent.peer.IID.longValue());

        this.parent.item.mute = mute;

        // add to conversation..
        ChatManager.getInstance().addConversation(this.parent.item);

        this.parent.parent.callback.chatManager.onMessagesSaved(this.parent.fromSeq, this.parent.toSeq, this.parent.msg, this.parent.parent.callback.rawRequest,
                this.parent.parent.callback.syncing, this.parent.parent.callback.pendingMessages);
    }
}
