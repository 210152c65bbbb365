/*
 * Continues a message sync once the peer's contact lookup returns. The contact, or a placeholder
 * with the peer's IID and type 1 that is also sent to addContacts, is attached to the item. Mute
 * settings for that user are then loaded and handled by PeerResolvedCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.type.Msg;
import core.conv.type.Peer;

final class PeerLookupCallback implements Callback2 {
    final MessageSyncTask parent;
    final Peer peer;
    final ConversationItem item;
    /**
     * fromSeq, toSeq and msg are carried unchanged to onMessagesSaved once the settings load.
     */
    final long fromSeq;
    final long toSeq;
    final Msg msg;

    PeerLookupCallback(MessageSyncTask parent, Peer peer, ConversationItem item, long fromSeq, long toSeq, Msg msg) {
        this.parent = parent;
        this.peer = peer;
        this.item = item;
        this.fromSeq = fromSeq;
        this.toSeq = toSeq;
        this.msg = msg;
    }

    @Override
    public void onResult(Object payload) {
        ContactEntity contact = (ContactEntity) payload;

        if (contact == null) {
            contact = new ContactEntity();
            contact.userId = this.peer.IID;
            contact.type = 1;

            // auto-add contact..
            ContactManager.getInstance().addContacts(new IidList(PeerLookupCallback.this));
        }

        this.item.contact = contact;

        // load mute settings..
        NotifSettingsManager.getInstance().loadSettings(contact.userId.longValue(), new PeerResolvedCallback(PeerLookupCallback.this));
    }
}
