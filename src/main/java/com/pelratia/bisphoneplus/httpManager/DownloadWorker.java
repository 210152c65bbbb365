package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.Caption;
import com.pelratia.bisphoneplus.model.CountingLatch;

import org.greenrobot.eventbus.EventBus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Takes requests off the shared queue and copies source to target, one request at a time per lock
 * holder.
 */
public final class DownloadWorker implements Runnable {

    private PriorityBlockingQueue<DownloadRequest> queue;
    private ReentrantLock lock;
    private CountingLatch storage;

    boolean running = true;
    DownloadRequest currentTask;

    /**
     * Creates a download worker with the given download queue
     */
    DownloadWorker(PriorityBlockingQueue<DownloadRequest> queue, CountingLatch storage, ReentrantLock lock) {
        this.queue = queue;
        this.lock = lock;
        this.storage = storage;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Cleared first so it is null while the worker waits in take().
                currentTask = null;

                // Retrieve the next download task blocking queue
                DownloadRequest request = queue.take();

                // The lock is held for the whole copy, so workers sharing this lock never copy at
                // the same time.
                lock.lock();

                storage.acquire();

                currentTask = request;

                // A missing parent directory, or an existing target without overwrite, skips the
                // request with no event posted; finally still unlocks and releases.
                if (request == null || !request.target.getParentFile().exists() ||
                        (request.target.exists() && !request.overwrite)) {
                    continue;
                }

                // Open input and output streams; both are closed however the copy ends
                try (InputStream input = new FileInputStream(request.source);
                     OutputStream output = new FileOutputStream(request.target)) {
                    byte[] buffer = new byte[1024];
                    // Transfer bytes from the input file to the output file
                    int length = 0;

                    /* Start Downloading */
                    while ((length = input.read(buffer)) != -1 && running) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                } catch (IOException e) {
                    // A copy that failed part way leaves no partial target behind
                    request.target.delete();
                    throw e;
                }

                // Only a fully copied file is announced with its key; a stopped copy's partial
                // target is deleted.
                if (running) {
                    EventBus.getDefault().post(new Caption(request.key));
                } else {

                    // Download is failed so delete the file
                    if (request.target.exists()) {
                        request.target.delete();
                    }
                }
            } catch (Exception e) {
                Main.logger.error(e);
            } finally {
                // Reset so the next request starts as running even if this one was stopped.
                running = true;
                // Only a request taken under the lock holds the permit.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                    storage.release();
                }
            }
        }
    }
}
