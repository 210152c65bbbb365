/*
 * Runs its own Android message loop and lets other threads queue Runnables on it; the constructor
 * starts the thread immediately.
 */
package com.pelratia.bisphoneplus.model;

import android.os.Handler;
import android.os.Looper;

import com.pelratia.bisphoneplus.Main;

import java.util.concurrent.CountDownLatch;

public final class LooperThread extends Thread {

    private volatile Handler handler = null;
    private CountDownLatch readyLatch = new CountDownLatch(1);

    public LooperThread(String name) {
        this.setName(name);
        start();
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        // Counting down only after the Handler exists lets post() wait until it is usable, and the
        // volatile field makes it visible to those threads.
        readyLatch.countDown();
        Looper.loop();
    }

    public void post(Runnable r) {
        try {
            readyLatch.await();
            handler.post(r);
        } catch (Exception e) {
            Main.logger.printStackTrace(e);
        }
    }
}
