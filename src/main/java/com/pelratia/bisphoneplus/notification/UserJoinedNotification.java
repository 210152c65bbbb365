/*
 * Builds the contact-joined notification on the executor and shows it on the main thread with the
 * contact's userId as id, so each joined contact gets its own notification. A pair without a
 * contact is logged and skipped. While locked only generic text is set; otherwise the avatar, name
 * and description are shown.
 */
package com.pelratia.bisphoneplus.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;

public final class UserJoinedNotification implements Runnable {

    final NotificationGenerator generator;
    final ContactPhonePair pair;

    public UserJoinedNotification(NotificationGenerator generator, ContactPhonePair pair) {
        this.generator = generator;
        this.pair = pair;
    }

    @Override
    public final void run() {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext).setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);

        // Checked after the builder is made; returning here posts nothing.
        if (pair.contactEntity == null) {

            Main.logger.warn("NotificationGenerator, notifyNewUsers, unknown contact, return");
            return;

        }

        if (NotificationGenerator.isScreenLocked()) {

            builder.setContentTitle(Main.appContext.getString(R.string.app_name)).setTicker(Main.appContext.getString(R.string.conversation_lock_screen_new_message));

        } else {

            //Set contact avatar
            builder.setLargeIcon(NotificationGenerator.loadContactAvatar(pair.contactEntity));

            //Set text
            builder.setContentTitle(String.format(Main.appContext.getString(R.string.notification_user_joined), pair.contactEntity.getName())).setContentText(Main.appContext.getString(R.string.notification_user_joined_desc)).setTicker(String.format(Main.appContext.getString(R.string.notification_user_joined), pair.contactEntity.getName()));

        }

        //Set led color
        builder.setLights(Color.WHITE, 1000, 1000);

        //on click intent
        Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");
        intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CHAT);
        intent.putExtra("componentIId", pair.contactEntity.userId);
        // The data Uri is part of the PendingIntent's identity, so even with the shared request
        // code 207 each user gets a separate tap intent instead of FLAG_UPDATE_CURRENT rewriting
        // one shared componentIId.
        intent.setData(Uri.fromParts("userjoined", String.valueOf(pair.contactEntity.userId), null));

        intent.setClass(Main.appContext, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 207, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        //on delete intent
        Intent intentDelete = new Intent("com.pelratia.bisphoneplus.action.notification");
        intentDelete.putExtra("action", NotificationReceiver.NotificationAction.CLEAR_CONTACTS);
        intentDelete.setClass(Main.appContext, NotificationReceiver.class);
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(Main.appContext, 208, intentDelete, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(pendingIntentDelete);

        //If sound enabled
        if (generator.soundEnabled) {

            //Enable sound
            String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";

            Uri alarmSound = Uri.parse(path);

            //Generate sound
            generator.muteSoundTemporarily();

            // Setting sound after muting keeps this notification audible while the shared flag
            // silences other notifications for three seconds.
            builder.setSound(alarmSound);
            NotificationGenerator.enableVibration(builder);

        }

        //Perform on UI Thread
        Main.mainHandler.post(new Runnable() {

            @Override
            public final void run() {

                //Send notification
                generator.sender.showNotification(pair.contactEntity.userId.intValue(), builder);

            }

        });

    }

}
