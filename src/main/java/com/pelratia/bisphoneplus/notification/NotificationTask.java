/*
 * Prepares a link notification on a builder supplied by the caller: the given title and text, a
 * white LED, and a tap intent to NotificationReceiver with the OPEN_WEB_VIEW action plus the URL
 * and campaign extras. onComplete runs as soon as the builder is filled, and again after Glide
 * delivers an image when imageUrl is non-empty, so it may run once or twice and must cope with a
 * second call.
 */
package com.pelratia.bisphoneplus.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class NotificationTask implements Runnable {

    final NotificationGenerator generator;
    final NotificationCompat.Builder builder;
    final String title;
    final String text;
    final String url;
    final String campaignId;
    final String campaignTitle;
    final Runnable onComplete;
    final String imageUrl;

    public NotificationTask(NotificationGenerator generator, NotificationCompat.Builder builder, String title, String text, String url, String campaignId, String campaignTitle, Runnable onComplete, String imageUrl) {
        this.generator = generator;
        this.builder = builder;
        this.title = title;
        this.text = text;
        this.url = url;
        this.campaignId = campaignId;
        this.campaignTitle = campaignTitle;
        this.onComplete = onComplete;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void run() {

        //Set notification icon
        builder.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).setContentTitle(title).setContentText(text);

        //setup led color
        builder.setLights(Color.WHITE, 1000, 1000);

        //setup action onclick
        Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");

        intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_WEB_VIEW);
        intent.putExtra("url", url);
        intent.putExtra("campainId", campaignId);
        intent.putExtra("campainTitle", campaignTitle);
        intent.setClass(Main.appContext, NotificationReceiver.class);

        // Request code 210 with FLAG_UPDATE_CURRENT: a later task rewrites url and the campaign
        // extras on the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 210, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        // Runs before any image is loaded, so the text-only form can be shown at once.
        onComplete.run();

        // A null or empty imageUrl ends here after the single onComplete call.
        if (imageUrl != null && !imageUrl.equals("")) {

            //load image url
            Main.mainHandler.post(new Runnable() {

                @Override
                public final void run() {

                    // Glide's into() is started on the main thread. If loading fails,
                    // onResourceReady is never called and the text-only notification stays.
                    Glide.with(Main.appContext).asBitmap().load(imageUrl).into(new SimpleTarget() {

                        @Override
                        public final void onResourceReady(Object object, Transition transition) {
                            Bitmap resource = (Bitmap) object;

                            NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();

                            bigStyle.bigPicture(resource);

                            // Replacing the style and calling onComplete again upgrades the same
                            // builder to a big-picture layout.
                            builder.setStyle(bigStyle);

                            onComplete.run();

                        }

                    });

                }

            });

        }

    }

}
