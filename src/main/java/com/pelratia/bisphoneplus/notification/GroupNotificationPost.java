package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.aa;

/**
 * Posts the group summary under the fixed id 12, the same id notifyGroupMessages cancels.
 */
final class GroupNotificationPost implements Runnable {

    final NotificationGenerator generator;
    final aa.d builder;

    GroupNotificationPost(NotificationGenerator generator, aa.d builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void run() {

        generator.sender.showNotification(12, builder);

    }

}
