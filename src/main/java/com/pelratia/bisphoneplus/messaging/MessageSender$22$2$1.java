/*
 * Callback that, once the local delete for a reply finishes, submits MessageSender$22$2$1$1 to the
 * background pool at priority 1 to report success.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class MessageSender$22$2$1 implements Callback2 {
    final MessageSender$22$2 parent;

    MessageSender$22$2$1(MessageSender$22$2 messageSender$22$2) {
        parent = messageSender$22$2;
    }

    @Override
    public final void onResult(Object obj) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new MessageSender$22$2$1$1(this));
    }
}
