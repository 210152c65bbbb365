/*
 * Task that reports success by calling, with true, the callback of the MessageSender$22 two levels
 * up, then returns null.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.concurrent.Callable;

final class MessageSender$22$1$1 implements Callable<Void> {
    final MessageSender$22$1 parent;

    MessageSender$22$1$1(MessageSender$22$1 messageSender$221) {
        parent = messageSender$221;
    }

    @Override
    public final Void call() throws Exception {
        parent.parent.callback.onResult(true);

        return null;
    }
}
