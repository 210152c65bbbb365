/*
 * Holds everything one timeline fetch produced: the request, the server's reply, the local pending
 * messages and the sync flag. When called, it ignores its argument and schedules MessageSyncTask
 * at priority 2 on the background pool, which reads these fields.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.func.GetMsgTL;
import core.conv.type.Msgs;

import java.util.List;

final class MessageSyncCallback implements Callback2 {
    final boolean syncing;
    final List pendingMessages;
    final GetMsgTL rawRequest;
    final Msgs msgs;
    final ChatManager chatManager;

    MessageSyncCallback(ChatManager chatManager, List pendingMessages, GetMsgTL msgTL, Msgs msgs, boolean syncing) {
        this.chatManager = chatManager;
        this.pendingMessages = pendingMessages;
        this.rawRequest = msgTL;
        this.msgs = msgs;
        this.syncing = syncing;
    }

    @Override
    public void onResult(Object result) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new MessageSyncTask(this));
    }
}
