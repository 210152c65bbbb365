/*
 * Task that reports success by calling, with true, the callback of the MessageSender$22 three
 * levels up, then returns null.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.concurrent.Callable;

final class MessageSender$22$2$1$1 implements Callable<Void> {
    final MessageSender$22$2$1 parent;

    MessageSender$22$2$1$1(MessageSender$22$2$1 messageSender$22$2$1) {
        parent = messageSender$22$2$1;
    }

    @Override
    public final Void call() throws Exception {
        parent.parent.parent.callback.onResult(true);

        return null;
    }
}
