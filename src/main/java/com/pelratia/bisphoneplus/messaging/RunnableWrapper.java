package com.pelratia.bisphoneplus.messaging;

/**
 * Runs a held delegate when one is set; the constructor here stores the sender and leaves the
 * delegate null.
 */
final class RunnableWrapper implements Runnable {
    final MessageSender sender;
    final Runnable delegate;

    @Override
    public final void run() {
        if (this.delegate != null) {
            this.delegate.run();
        }
    }

    RunnableWrapper(MessageSender messageSender) {
        this.sender = messageSender;
        this.delegate = null;
    }
}
