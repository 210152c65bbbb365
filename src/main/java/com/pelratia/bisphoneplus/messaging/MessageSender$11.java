/*
 * Runnable that runs the wrapped callback when one was given and does nothing when it is null; the
 * sender reference is only stored.
 */
package com.pelratia.bisphoneplus.messaging;

final class MessageSender$11 implements Runnable {

    final MessageSender sender;
    final Runnable onDone;

    MessageSender$11(MessageSender messageSender, Runnable runnable) {
        sender = messageSender;
        onDone = runnable;
    }

    @Override
    public final void run() {
        if (onDone != null) {
            onDone.run();
        }
    }
}
