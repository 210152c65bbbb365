/*
 * Runnable queued on the main handler that shows the channel-summary builder through the
 * generator's scheduler under fixed id 13, the id that is cancelled when no channel messages
 * remain.
 */
package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.NotificationCompat;

final class ChannelNotificationPost implements Runnable {

    final NotificationGenerator generator;
    final NotificationCompat.Builder builder;

    ChannelNotificationPost(NotificationGenerator generator, NotificationCompat.Builder builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void run() {

        generator.sender.showNotification(13, builder);

    }

}
