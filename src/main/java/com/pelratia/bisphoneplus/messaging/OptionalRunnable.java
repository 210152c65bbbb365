/*
 * A Runnable wrapper that runs the given task and does nothing when that task is null.
 */
package com.pelratia.bisphoneplus.messaging;

final class OptionalRunnable implements Runnable {
    final MessageSender2 sender;
    final Runnable task;

    OptionalRunnable(MessageSender2 sender, Runnable task) {
        this.sender = sender;
        this.task = task;
    }

    @Override
    public final void run() {
        if(task != null) {
            task.run();
        }
    }
}
