/*
 * Redraws the conversation after a store finishes, taking every argument from the task reached
 * through its ArchiveSendCallback owner.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

/*package*/ final class ArchiveRefreshFallbackCallback implements Callback2 {

    /*package*/ final ArchiveSendCallback owner;

    /*package*/ ArchiveRefreshFallbackCallback(ArchiveSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object o) {
        // Does nothing unless the task asked for a view refresh. The result object passed in is
        // ignored.
        if (owner.parent.refreshView) {
            MessageSender2.refreshConversation(owner.parent.outer.sender,
                    owner.parent.outer.conversationId,
                    owner.parent.viewerInfo,
                    owner.parent.outer.seq,
                    owner.parent.msg,
                    owner.parent.outer.peerName);
        }
    }
}
