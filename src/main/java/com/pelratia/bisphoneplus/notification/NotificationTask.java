package com.pelratia.bisphoneplus.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.aa;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.a.f;

/**
 * Fills in the title, text and a web-view tap intent carrying url and campaign extras, then calls
 * onComplete. With a non-empty imageUrl, onComplete runs a second time once the picture style is
 * attached, so it must cope with being called twice.
 */
public final class NotificationTask implements Runnable {

    final NotificationGenerator generator;
    final aa.d builder;
    final String title;
    final String text;
    final String url;
    final String campaignId;
    final String campaignTitle;
    final Runnable onComplete;
    final String imageUrl;

    public NotificationTask(NotificationGenerator generator, aa.d builder, String title, String text, String url, String campaignId, String campaignTitle, Runnable onComplete, String imageUrl) {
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
        builder.a(R.mipmap.ic_launcher).a(true).a(title).b(text);

        //setup led color
        builder.b(-1);

        //setup action onclick
        Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");

        intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_WEB_VIEW);
        intent.putExtra("url", url);
        intent.putExtra("campainId", campaignId);
        intent.putExtra("campainTitle", campaignTitle);
        intent.setClass(Main.appContext, NotificationReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 210, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.e = pendingIntent;

        // Called before the image load, so the text-only version is available without waiting for
        // the download.
        onComplete.run();

        if (imageUrl != null && !imageUrl.equals("")) {

            //load image url
            Main.mainHandler.post(new Runnable() {

                @Override
                public final void run() {

                    // The image is requested on the main thread. The builder is updated from the
                    // load callback.
                    e_2.b(Main.appContext).b().a(imageUrl).a(new f() {

                        @Override
                        public final void a(Object object, com.bumptech.glide.f.b.d transition) {
                            Bitmap resource = (Bitmap) object;

                            aa.b bigStyle = new aa.b();

                            bigStyle.a = resource;

                            builder.a(bigStyle);

                            onComplete.run();

                        }

                    });

                }

            });

        }

    }

}
