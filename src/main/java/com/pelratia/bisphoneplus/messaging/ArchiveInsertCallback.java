/*
 * Runs when an archive insert reports back. It decodes the archived body held by the owning
 * ArchiveStoreTask and stores the message again in SENDING state. ArchiveRefreshCallback then
 * handles the follow-up refresh.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import core.comn.type.MsgBody;

import java.io.IOException;

/*package*/ final class ArchiveInsertCallback implements Callback2 {

    /*package*/ final ArchiveStoreTask parent;

    /*package*/ ArchiveInsertCallback(ArchiveStoreTask parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object o) {
        Main.logger.debug("ChatConversationArchiver inserted");
        MsgBody msgBody = null;
        try {
            msgBody = MsgBody.ADAPTER.decode(parent.msg.msgBody);
        } catch (IOException e) {
            Main.logger.error(e);
        }
        // The retry count is raised by one, so a request at 0 is stored with 1. The refresh
        // callback reaches the task's fields through this instance.
        MessageSender2.storeMessage(parent.outer.sender, parent.msg.msgInfo, msgBody,
                ChatMessage.Status.SENDING, parent.refreshView,
                parent.outer.request.mode, parent.outer.request.retryCount + 1, new ArchiveRefreshCallback(this));
    }
}
