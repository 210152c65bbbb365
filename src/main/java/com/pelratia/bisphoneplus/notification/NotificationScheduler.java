/*
 * Shows notifications after a short delay, keyed by id, so a newer notification for the same id
 * replaces one that is still pending. Each delayed task runs on a Timer thread and then posts the
 * actual notify call to the main handler. A lock guards the map of pending tasks. On Android O and
 * later, a high-importance channel with badges is built here and registered before each post.
 */
package com.pelratia.bisphoneplus.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelratia.bisphoneplus.Main;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public final class NotificationScheduler {

    NotificationChannel channel;

    private Timer timer;

    public NotificationManager notificationManager;

    /**
     * Pending tasks by notification id. An entry stays after its task runs and is replaced or
     * removed on the next schedule or cancel for that id.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, TimerTask> timerTasks = new HashMap<>();

    public ReentrantLock lock;

    NotificationScheduler() {
        notificationManager = (NotificationManager) Main.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("bisphone_default_channel", "Bisphone Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
        }
        timer = new Timer();
        lock = new ReentrantLock();
    }

    /**
     * For example, scheduling id 7 twice within two seconds cancels the first task, so only the
     * second notification is posted.
     */
    public final void scheduleNotification(final int notificationId, final Notification notification, final NotificationChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }
        TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                // The timer fires off the main thread, so the notify call is handed to the main
                // handler.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        notificationManager.notify(notificationId, notification);
                    }
                });
            }
        };
        lock.lock();
        if (timerTasks.containsKey(notificationId)) {
            timerTasks.get(notificationId).cancel();
            timerTasks.remove(notificationId);
        }
        timerTasks.put(notificationId, task);
        lock.unlock();

        timer.schedule(task, 2000);
    }

    /**
     * Below Android O the channel field stays null and is passed on, but scheduleNotification uses
     * it only on O and later.
     */
    public final void showNotification(int notificationId, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channel.getId());
        }
        scheduleNotification(notificationId, builder.build(), channel);
    }


    /**
     * Drops any pending task for the id and also removes a notification that is already shown.
     */
    public final void cancelNotification(int notificationId) {
        if (timerTasks.containsKey(notificationId)) {
            timerTasks.get(notificationId).cancel();
            lock.lock();
            timerTasks.remove(notificationId);
            lock.unlock();
        }
        notificationManager.cancel(notificationId);
    }
}
