/*
 * Shows the chat-summary builder under fixed id 11 on the main thread. Any Throwable from posting
 * is logged as a NonFatal tagged with the layout type (1 single, 2 one chat with many messages, 3
 * many chats) and then swallowed, except OutOfMemoryError, which is rethrown.
 */
package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.NotificationCompat;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.logger.NonFatal;

final class ChatNotificationPost implements Runnable {

    final NotificationGenerator generator;
    final NotificationCompat.Builder builder;
    final int type;

    ChatNotificationPost(NotificationGenerator generator, NotificationCompat.Builder builder, int type) {
        this.generator = generator;
        this.builder = builder;
        this.type = type;
    }

    @Override
    public final void run() {

        try {

            generator.sender.showNotification(11, builder);

        } catch (Throwable e) {

            NonFatal fatal = new NonFatal("builder type is " + type, e);

            Main.logger.error(fatal);

            if (e instanceof OutOfMemoryError) {
                throw e;
            }


        }

    }

}
