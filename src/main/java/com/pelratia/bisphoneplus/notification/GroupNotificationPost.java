/*
 * Runnable queued on the main handler that shows the group-summary builder through the generator's
 * scheduler under fixed id 12, the id that is cancelled when no group messages remain.
 */
package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.NotificationCompat;

final class GroupNotificationPost implements Runnable {

    final NotificationGenerator generator;
    final NotificationCompat.Builder builder;

    GroupNotificationPost(NotificationGenerator generator, NotificationCompat.Builder builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void run() {

        generator.sender.showNotification(12, builder);

    }

}
