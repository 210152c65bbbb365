/*
 * Last step after an archive insert: it redraws the conversation from data held by the
 * ArchiveStoreTask, which it reaches through the insert callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

/*package*/ final class ArchiveRefreshCallback implements Callback2 {

    /*package*/ final ArchiveInsertCallback insert;

    /*package*/ ArchiveRefreshCallback(ArchiveInsertCallback insert) {
        this.insert = insert;
    }

    @Override
    public void onResult(Object o) {
        // Skipped when the task was created without refreshView, so storing a message alone leaves
        // the view untouched.
        if (insert.parent.refreshView) {
            MessageSender2.refreshConversation(insert.parent.outer.sender,
                    insert.parent.outer.conversationId,
                    insert.parent.viewerInfo,
                    insert.parent.outer.seq,
                    insert.parent.msg,
                    insert.parent.outer.peerName);
        }
    }
}
