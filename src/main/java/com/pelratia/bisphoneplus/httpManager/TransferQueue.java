package com.pelratia.bisphoneplus.httpManager;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The local file-copy queue: requests by key, and the worker that copies them one at a time.
 */
public final class TransferQueue {

    static PriorityBlockingQueue<DownloadRequest> queue;

    static Map<String, DownloadRequest> requests;

    static DownloadWorker worker;

    /**
     * Forgets the request under key; a queued copy still runs.
     */
    public static void remove(String key) {
        requests.remove(key);
    }

    /**
     * Drops the request under key from the queue, and stops it if the worker is copying it now.
     */
    public static void cancel(String key) {
        DownloadRequest request = requests.remove(key);
        if (request == null)
            return;
        queue.remove(request);
        DownloadRequest current = worker.currentTask;
        if (current != null && current.key.equals(key))
            worker.running = false;
    }
}
