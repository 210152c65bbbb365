package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.aa;

/**
 * Posts the channel summary under the fixed id 13, the same id notifyChannelMessages cancels.
 */
final class ChannelNotificationPost implements Runnable {

    final NotificationGenerator generator;
    final aa.d builder;

    ChannelNotificationPost(NotificationGenerator generator, aa.d builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void run() {

        generator.sender.showNotification(13, builder);

    }

}
