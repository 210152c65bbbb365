/*
 * Drains one priority queue of HttpRequest on its own thread and hands each request to a
 * FileDownloader or FileUploadTask, chosen by the worker type. Each request taken is handled under
 * the shared lock with one bus acquire. The matching release comes from the transfer's completion
 * paths, from cancelCurrent, or from this loop when a request is skipped or throws. The loop ends
 * when connectivity is lost, and a connectivity event on the EventBus starts a new thread over the
 * same queue.
 */
package com.pelratia.bisphoneplus.httpManager;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.Flag;
import com.pelratia.bisphoneplus.core.receiver.NetworkConnectivityChangeReceiver;
import com.pelratia.bisphoneplus.model.CountingLatch;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class QueueWorker implements Runnable {

    private PriorityBlockingQueue<HttpRequest> queue;
    private volatile boolean running = true;
    private CountingLatch bus;
    private HttpRequest currentRequest;
    private ReentrantLock lock;
    private FileUploadTask uploader;
    private FileDownloader downloader;


    QueueWorker(PriorityBlockingQueue<HttpRequest> queue, CountingLatch bus, ReentrantLock lock, int type) {
        // Registering here lets the worker receive network events before any thread runs it.
        EventBus.getDefault().register(this);
        this.lock = lock;
        this.queue = queue;
        this.bus = bus;

        // Types 1 and 2 get an uploader, while 0 and 4 get a downloader built with the same type.
        // Any other type leaves both null.
        switch (type) {
            case 1:
            case 2:
                uploader = new FileUploadTask(this.bus);
                break;
            case 0:
                downloader = new FileDownloader(this.bus, type);
                break;
            case 4:
                downloader = new FileDownloader(this.bus, type);
                break;
            default:
                break;
        }
    }


    @Override
    public final void run() {
        // runs while connected; restarted by the network state event
        while (NetworkConnectivityChangeReceiver.isConnected()) {
            try {

                // The lock is taken before the bus, and each skip below releases the bus and then
                // unlocks.
                HttpRequest task = queue.take();
                lock.lock();
                bus.acquire();

                this.currentRequest = task;

                if (task == null) {
                    bus.release();
                    lock.unlock();
                    continue;
                }

                final String tag = task.tag;

                final int id = task.id;

                // A request cancelled or removed from the scheduler's maps while it was queued is
                // not found here and is skipped.
                HttpRequest request = RequestScheduler.find(tag, id);

                if (request == null) {
                    bus.release();
                    lock.unlock();
                    continue;
                }

                if (task.type == 0 || task.type == 4) {

                    // download returns once the call is enqueued, after its blocking wait for the
                    // session value. Releasing the bus is left to the download's completion path,
                    // while the lock is freed at the end of this iteration.
                    downloader.download(task, false);

                } else if (task.type == 1 || task.type == 2) {
                    Main.logger.debug("Starting File Upload");

                    uploader.upload(task);
                }
            } catch (Exception e) {
                // Only a request taken under the lock holds the bus.
                if (lock.isHeldByCurrentThread()) bus.release();
                Main.logger.error(e);
            }
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
        // Cleared only when the loop ends, which lets the next connected event start a replacement
        // thread.
        running = false;
    }

    /**
     * Matches the running request by tag only, not id. The transfer is stopped first, and then the
     * bus is released for it.
     */
    final void cancelCurrent(HttpRequest request) {
        if (currentRequest == null) return;

        if (TextUtils.equals(currentRequest.tag, request.tag)) {
            switch (request.type) {
                case 1:
                case 2:
                    FileUploadTask.cancelUpload();
                    bus.release();
                    break;
                case 0:
                case 4:
                    if (downloader.call != null) downloader.call.cancel();
                    bus.release();
                    break;
                default:
                    break;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final synchronized void onNetworkStateChangeReceiverEvent(Flag flag) {
        // The running check sits inside a synchronized method, so a burst of connected events
        // after the loop has ended starts one new thread.
        if (flag.value) {
            if (!running) {
                running = true;
                new Thread(this).start();
            }
        }
    }
}
