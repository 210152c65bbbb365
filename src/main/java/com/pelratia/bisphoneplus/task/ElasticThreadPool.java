/*
 * Prioritized pool that watches for being saturated and groups futures by id. When a task starts
 * while the active count equals the core size, a 30-second timer is armed, replacing any earlier
 * one; any task finishing cancels it. If the timer fires, the pool logs a NonFatal, shuts down
 * now, and installs a fresh ElasticThreadPool as BackgroundTaskExecutor.backgroundPool with the
 * same rejection handler. It then reports a socket disconnection. submitToGroup records each
 * future in its group's bounded queue.
 */
package com.pelratia.bisphoneplus.task;

import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Elastic thread pool will forcefully shutdown and terminate all jobs if it
 * stays at its core pool size for 30 seconds, and replaces the background pool.
 */
public final class ElasticThreadPool extends PrioritizedExecutor {
    private Timer timer = new Timer();
    private TimerTask stuckTask;
    /**
     * Fair lock held while stuckTask is cancelled or replaced.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    private static HashSet<String> knownKeys = new HashSet<>();
    private static HashSet<String> pendingKeys = new HashSet<>();

    /**
     * Maps a group id to its most recent futures, up to maxGroupSize. It is a plain HashMap,
     * written in submitToGroup.
     */
    public HashMap<String, BoundedQueue<Future>> groups = new HashMap<>();

    /**
     * Read only when a group is first created, so changing it later affects only new groups.
     */
    public int maxGroupSize = 30;

    public ElasticThreadPool(int corePoolSize, int maximumPoolSize,
                             TimeUnit unit, PriorityBlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, unit, workQueue);
    }

    @Override
    public final Future<?> submitWithPriority(int priority, Runnable task) {
        return super.submitWithPriority(priority, task);
    }

    @Override
    public final <T> Future<T> submitWithPriority(int priority, Runnable task, T result) {
        return super.submitWithPriority(priority, task, result);
    }

    @Override
    public final <T> Future<T> submitWithPriority(int priority, Callable<T> task) {
        return super.submitWithPriority(priority, task);
    }

    /**
     * Submit a task to a specific group. Each group keeps its most recent futures.
     */
    public final <T> Future<T> submitToGroup(String groupId, Callable<T> task) {
        // A group's queue is created lazily on its first submission.
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, new BoundedQueue<Future>(maxGroupSize));
        }

        // Group tasks always run at priority 1 in this pool.
        Future<T> f = super.submitWithPriority(1, task);
        groups.get(groupId).add(f);
        return f;
    }

    @Override
    protected final void beforeExecute(Thread t, Runnable r) {
        // Workers hold their lock before this hook runs, so the count includes this thread. With a
        // core size of 4, the fourth concurrent task arms the timer.
        if (getActiveCount() == getCorePoolSize()) {
            lock.lock();
            try {
                // Cancelling the previous task keeps one pending timer, and each re-arm pushes the
                // deadline another 30 seconds out.
                if (stuckTask != null) {
                    stuckTask.cancel();
                }
                stuckTask = new TimerTask() {
                    @Override
                    public final void run() {
                        Crashlytics.logException(new NonFatal("ThreadPool stuck at max size. WHY?!!!"));
                        // shutdownNow interrupts running workers and drains the queue. Cancelling
                        // the Timer stops its thread, so this pool cannot arm again.
                        shutdownNow();
                        timer.cancel();
                        // The replacement uses poolSize as both core and maximum size, with an
                        // initial queue capacity of 10.
                        BackgroundTaskExecutor.backgroundPool = new ElasticThreadPool(BackgroundTaskExecutor.poolSize,
                                BackgroundTaskExecutor.poolSize, TimeUnit.MILLISECONDS, new ReversePriorityQueue<Runnable>(10));
                        BackgroundTaskExecutor.backgroundPool.setRejectedExecutionHandler(BackgroundTaskExecutor.getInstance());
                        ConnectionManager.getInstance().notifySocketDisconnection();
                    }
                };
                timer.schedule(stuckTask, 1000 * 30);
            } finally {
                lock.unlock();
            }
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        // Any finished task cancels the pending timer, whatever the active count is; cancelling a
        // task that already ran has no effect.
        if (stuckTask != null) {
            lock.lock();
            stuckTask.cancel();
            lock.unlock();
        }
    }
}
