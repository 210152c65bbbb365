/*
 * Runnable queued on the main handler that shows a group-invitation builder with the group's BID
 * as its notification id, so each invited group gets its own slot; intValue keeps only the low 32
 * bits of that id.
 */
package com.pelratia.bisphoneplus.notification;

import android.support.v4.app.NotificationCompat;

import core.bord.type.Invited;

final class GroupInvitationPost implements Runnable {

    final NotificationGenerator generator;
    final Invited invited;
    final NotificationCompat.Builder builder;


    GroupInvitationPost(NotificationGenerator generator, Invited invited, NotificationCompat.Builder builder) {
        this.generator = generator;
        this.invited = invited;
        this.builder = builder;
    }

    @Override
    public final void run() {

        //Notify by group id
        generator.sender.showNotification(invited.BID.intValue(), builder);

    }

}
