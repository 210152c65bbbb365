/*
 * Thread that loops forever taking tasks from WriteQueue and running them in turn, logging any
 * exception so that one failed task does not stop later ones.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;

public final class QueueWorker extends Thread {

    @Override
    public void run() {
        while (true) {
            try {
                Runnable runnable = WriteQueue.queue.take();
                runnable.run();
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }
    }
}
