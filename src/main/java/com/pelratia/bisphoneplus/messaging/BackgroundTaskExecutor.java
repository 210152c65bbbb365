/*
 * Runs the app's background work on two shared pools: a multi-thread pool and a single-thread
 * serial pool whose tasks can be grouped and cancelled by tag. The singleton instance is also the
 * rejection handler for both pools. deactivate asks the server to revoke the app id and, on
 * success, spreads cleanup across threads. Preferences are cleared on the calling thread, and
 * stores and disk caches are cleared on the background pool. Notifications and in-memory caches
 * are cleared on the main thread, after which the UI may restart and listeners are told. Static
 * helpers prune old transfer temp files and aged media.
 */
package com.pelratia.bisphoneplus.messaging;

import android.content.Context;
import android.content.Intent;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.BadgeManager;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.notification.NotificationScheduler;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.task.ElasticThreadPool;
import com.pelratia.bisphoneplus.task.ReversePriorityQueue;
import com.pelratia.bisphoneplus.ui.SplashScreen;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskExecutor implements RejectedExecutionHandler{
    /**
     * Uses one core fewer than the device has, kept between 2 and 6. With 8 processors, 8-1=7
     * gives min(6,7)=6 threads; with 2 processors, 2-1=1 is raised to 2.
     */
    public static final int poolSize = Math.min(6, Math.max(2, Runtime.getRuntime().availableProcessors()-1));
    public static ElasticThreadPool backgroundPool = new ElasticThreadPool(poolSize, poolSize,
            TimeUnit.MILLISECONDS, new ReversePriorityQueue<Runnable>(10));
    public static ElasticThreadPool serialPool = new ElasticThreadPool(1, 1, TimeUnit.MILLISECONDS,
            new ReversePriorityQueue<Runnable>(20));

    static {
        serialPool.maxGroupSize = 100;

        Main.logger.debug("THREAD_POOL_SIZE: "+poolSize + " and availableProcessors: "+Runtime.getRuntime().availableProcessors());
        backgroundPool.setRejectedExecutionHandler(getInstance());
        serialPool.setRejectedExecutionHandler(getInstance());
    }


    /**
     * Has no initializer, so the object that getInstance stores during the static block above is
     * kept; an explicit initializer here would run after that block and reset it. volatile lets
     * threads that read it outside the lock see a fully constructed object.
     */
    private static volatile BackgroundTaskExecutor instance;

    public static void cancelPending() {
        ChannelCatCache.getInstance();
    }

    /**
     * Uses double-checked locking on the class lock, so the constructor runs once even when
     * several threads call at the same time.
     */
    public static BackgroundTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundTaskExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundTaskExecutor();
                }
            }
        }
        return instance;
    }

    private BackgroundTaskExecutor() {

    }

    // Cancels every unfinished task queued under the tag on the serial pool
    public static void cancelByTag(String tag) {
        // Cancelling with false lets tasks that are already running finish; purge then drops the
        // cancelled futures from the pool's work queue. The tag's group is removed even when it
        // had no queue, and every queued element is cast to Future.
        ElasticThreadPool pool = serialPool;
        Queue queue = pool.groups.get(tag);
        if (queue != null) {
            while (!queue.isEmpty()) {
                Future future = (Future) queue.poll();
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(false);
                }
            }
        }
        pool.purge();
        pool.groups.remove(tag);
    }

    public static volatile boolean deactivating = false;



    /**
     * Asks the server to revoke the current app id. The caller's callback gets the answer for
     * both outcomes, before any cleanup starts.
     */
    public final void deactivate(final Context context, final Callback2<Boolean> callback) {

        RemoteAccountService.getInstance().revokeApp(UserAccount.getInstance().appId, new Callback2<Boolean>() {
            @Override
            public void onResult(Boolean deactivated) {

                // The caller hears the result before any cleanup starts. The Boolean is then
                // unboxed, so a null result throws here after the callback has run.
                if (callback != null)
                    callback.onResult(deactivated);

                if (deactivated) {

                    Main.logger.info("Deactivating User");
                    PreferenceScope.clearAll();

                    // submitWithPriority and the main-thread post below both return at once, so
                    // the restart and the listener calls may happen before this cleanup has
                    // finished.
                    backgroundPool.submitWithPriority(3, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return clearAllData();
                        }
                        private Void clearAllData() throws Exception {
                            // Only queues clear operations on WriteQueue; they run when that queue
                            // processes them, not before this method returns.
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearAllTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearBlockedTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearBoardInfosTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearBoardsTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearCallsTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearChatsRunnable());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearMessagesTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ClearPendingRequestsRunnable());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ContactsClearTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ContactsStoreClearTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ConvSettingClearTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.FileClearTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.PackClearTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.StickerClearAllTask());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.BoardMemberStore$1());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.BroadcastMemberStore$1());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.BroadcastStore$1());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.CallPendingStore$1());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.CallSequenceStore$1());
                            WriteQueue.queue.putSafely(new com.pelratia.bisphoneplus.database.store.ChannelCategoryStore$3());
                            // A media cache failure is only logged, so the Glide disk clear and
                            // the connection shutdown still run.
                            try {
                                MediaStorage.clearCache();
                            } catch (StorageException e) {
                                Main.logger.error(e);
                            }
                            // Glide requires disk cache clearing off the main thread, which is why
                            // this runs in the pool task.
                            Glide.get(context).clearDiskCache();
                            ConnectionManager.getInstance().onDeactivated();


                            return null;
                        }
                    });
                    // Glide requires clearMemory on the main thread, so it and the notification
                    // cleanup are posted to the main handler.
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NotificationScheduler scheduler = NotificationGenerator.getInstance().sender;
                            if (!scheduler.timerTasks.isEmpty()) {
                                // Timers are cancelled and the map is cleared under the
                                // scheduler's lock. The isEmpty check before it is made without
                                // the lock.
                                scheduler.lock.lock();
                                for (Integer id : scheduler.timerTasks.keySet()) {
                                    scheduler.timerTasks.get(id).cancel();
                                }
                                scheduler.timerTasks.clear();
                                scheduler.lock.unlock();
                            }
                            scheduler.notificationManager.cancelAll();
                            BadgeManager.getInstance();
                            BadgeManager.clearBadge();
                            Glide.get(context).clearMemory();
                        }
                    });
                    // The restart only happens when the app is in the foreground; the flags start
                    // SplashScreen in a fresh task and discard the existing back stack.
                    if (LockScreenLifecycle.getInstance().isInForeground()) {
                        Intent intent = new Intent(context, SplashScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                    notifyListeners();
                }
            }
        });

    }

    private void notifyListeners() {
        // Holds the same class lock used by getInstance while each listener runs.
        synchronized (BackgroundTaskExecutor.class) {
            for (DeactivationListener listener : listeners)
                listener.onDeactivated();
        }
    }


    public interface DeactivationListener {
        public void onDeactivated();
    }

    /**
     * Lives on the singleton, so in practice it is one app-wide list; entries are never removed
     * here.
     */
    ArrayList<DeactivationListener> listeners = new ArrayList<>();

    public final void addListener(DeactivationListener listener) {
        listeners.add(listener);
    }


    /**
     * Deletes the transfer temp files, partial downloads and prepared uploads, older than a day.
     */
    public static void clearOldData() {
        // The cutoff is 24 hours in milliseconds. With now at 100,000,000 ms, files last modified
        // before 13,600,000 ms are deleted.
        long cutoff = System.currentTimeMillis() - 86400000L;
        try {
            // The try wraps the whole loop, so a StorageException from either path getter stops
            // both directories from being pruned.
            for (String path : new String[]{MediaStorage.getDtmpPath(), MediaStorage.getUtmpPath()}) {
                // listFiles returns null for a missing or unreadable directory, which is skipped.
                // Only direct entries are checked, and a failed delete is ignored.
                File[] files = new File(path).listFiles();
                if (files == null)
                    continue;
                for (File file : files) {
                    if (file.lastModified() < cutoff)
                        file.delete();
                }
            }
        } catch (StorageException e) {
            Main.logger.error(e);
        }
    }

    public static void updateCleanupSettings() {
        // Passes the stored keep interval, or 4 when it is unset, to clearOldFiles. It then
        // records when this cleanup ran.
        MediaStorage.clearOldFiles(PreferenceScope.SETTING.getInt("keepMediaTimeInterval", 4));
        PreferenceScope.SETTING.putLong("clearDataTimeStamp", System.currentTimeMillis());
    }

    /**
     * Logs the rejected task and pool as a non-fatal error and drops the task, so no exception
     * reaches the code that submitted it.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        Main.logger.error(new NonFatal("Runnable: " + r + " - ThreadPoolExecutor: " + e));
    }
}
