/*
 * Starts loading cached conversations into the chat manager. It queues a read on the shared write
 * queue, and the resulting cursor goes to a CursorCallback tied to this task, which reaches the
 * chat manager through it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.ConversationReader$1;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class CacheLoadTask implements Callable<Void> {
    final ChatManager chatManager;

    CacheLoadTask(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public Void call() throws Exception {
        final CursorCallback cursorCallback = new CursorCallback(CacheLoadTask.this);
        WriteQueue.queue.putSafely(new ConversationReader$1(cursorCallback));

        return null;
    }
}
