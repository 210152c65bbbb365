/*
 * Each call receives one ChatMessage built from a group Msgs batch and appends it to a list shared
 * by all callbacks of that batch. Once the list size equals the batch's item count, the distinct
 * publisher ids are collected and loaded through ContactManager, with PublisherSyncCallback
 * finishing the batch.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.Msg;
import core.bord.type.Msgs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MsgCollectCallback implements Callback2
{
    final GroupMsgsHandler groupHandler;
    final Msgs msgs;
    /**
     * Shared across the batch; its size serves as the count of finished builds.
     */
    final List collected;
    
    MsgCollectCallback(final GroupMsgsHandler groupHandler, final List collected, final Msgs msgs) {
        this.groupHandler = groupHandler;
        this.collected = collected;
        this.msgs = msgs;
    }
    
    @Override
    public final void onResult(final Object o) {
        final ChatMessage chatMessage = (ChatMessage)o;
        this.collected.add(chatMessage);
        // Only the result that makes the counts equal goes further, so contact loading runs once
        // per batch; for example, a batch of 4 triggers it on the fourth result.
        if (this.collected.size() == this.msgs.items.size()) {
            // A HashSet keeps each publisher once: ids 5, 8 and 5 become {5, 8}.
            final Set set = new HashSet();
            for (final Msg msg : this.msgs.items) {
                set.add(msg.msgInfo.publisherIID);
            }
            // The list passed to the load is a copy, so later removals from the set by
            // PublisherSyncCallback do not affect it.
            ContactManager.getInstance().loadContactsByIds(new ArrayList<Long>(set), new PublisherSyncCallback(this, set), true);
        }
    }
}
