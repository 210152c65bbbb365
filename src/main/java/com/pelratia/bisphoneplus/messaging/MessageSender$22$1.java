/*
 * Callback that, once a local delete finishes, submits MessageSender$22$1$1 to the background pool
 * at priority 1, so the success report runs on that pool.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class MessageSender$22$1 implements Callback2 {

    final MessageSender$22 parent;

    MessageSender$22$1(MessageSender$22 messageSender$22) {
        parent = messageSender$22;
    }

    @Override
    public final void onResult(Object obj) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new MessageSender$22$1$1(this));
    }
}
