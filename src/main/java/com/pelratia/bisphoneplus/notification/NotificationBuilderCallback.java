/*
 * When run, it hops to the main thread by posting a second runnable to Main.mainHandler, which
 * shows the held builder under fixed id 20. A later run with a new builder therefore replaces that
 * one notification instead of adding another.
 */
package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.NotificationCompat;

import com.pelratia.bisphoneplus.Main;

public final class NotificationBuilderCallback implements Runnable {

    final NotificationGenerator generator;
    final NotificationCompat.Builder builder;

    public NotificationBuilderCallback(NotificationGenerator generator, NotificationCompat.Builder builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void run() {
        Main.mainHandler.post(new Runnable() {

            @Override
            public final void run() {

                generator.sender.showNotification(20, builder);

            }

        });

    }

}
