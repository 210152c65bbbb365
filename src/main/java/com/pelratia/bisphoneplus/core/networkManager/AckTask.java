/*
 * Runnable that, when run, passes its stored short code to the OutgoingMessageQueue singleton's
 * acknowledge method.
 */
package com.pelratia.bisphoneplus.core.networkManager;

final class AckTask implements Runnable {
    private short code;

    AckTask(short pointer) {
        this.code = pointer;
    }

    @Override
    public final void run() {
        OutgoingMessageQueue queue = OutgoingMessageQueue.getInstance();
        queue.acknowledge(code);
    }
}
