package com.pelratia.bisphoneplus.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.persiancalendar.ViewBackgroundUtils;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.d;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.h;

import java.io.File;

/**
 * A singleton that starts image requests and touches views only on the main thread, posting there
 * when called from another thread.
 */
public class ImageLoader {
    Handler mainHandler;

    private ImageLoader() {
        // A Handler on the main looper. Tasks from background threads are posted here.
        mainHandler = new Handler(Main.appContext.getMainLooper());
    }

    private static ImageLoader instance;

    /**
     * The first caller creates the instance, and with it the main-thread Handler.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The file goes to load as a file URI string, with no resize and cross-fade on. cacheInMemory
     * is passed on to load.
     */
    public final void loadFile(ImageView imageView, File file, boolean cacheInMemory) {
        String uri = Uri.fromFile(file).toString();
        load(imageView, uri, null, null, cacheInMemory, true);
    }

    public final void loadUrl(ImageView imageView, String url) {
        // Same as loadFile, with cacheInMemory true and no resize.
        load(imageView, url, null, null, true, true);
    }

    private static final class ImageLoadTask implements Runnable {
        private j<Drawable> request;
        private ImageView imageView;
        private boolean crossFade;

        ImageLoadTask(j requestBuilder, ImageView imageView, boolean crossFade) {
            this.request = requestBuilder;
            this.imageView = imageView;
            this.crossFade = crossFade;
        }

        @Override
        public final void run() {

            // With cross-fade, the request goes straight to the ImageView. Without it,
            // ImageViewTarget only sets the drawable.
            if (this.crossFade) {
                request.a(imageView);
            } else {
                request.a(new ImageViewTarget(imageView));
            }
        }
    }

    private static final class ImageViewTarget extends com.bumptech.glide.f.a.f {

        private ImageView imageView;

        ImageViewTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final void a(Object resource, com.bumptech.glide.f.b.d transition) {
            // The request was built for Drawable, so the resource is cast to that.
            Drawable drawable = (Drawable) resource;
            this.imageView.setImageDrawable(drawable);
        }
    }

    public final void reset(ImageView imageView) {
        ImageViewResetTask task = new ImageViewResetTask(imageView);
        // On the main thread the reset runs at once; otherwise it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    static final class ImageViewResetTask implements Runnable {
        private ImageView imageView;
        private int placeholderRes;
        private Bitmap bitmap;
        /**
         * Boxed so that null can mean the background is left unchanged.
         */
        private Long backgroundColor = null;

        ImageViewResetTask(ImageView imageView, int placeholderRes, Long backgroundColor) {
            this.imageView = imageView;
            this.placeholderRes = placeholderRes;
            this.bitmap = null;
            this.backgroundColor = backgroundColor;
        }

        ImageViewResetTask(ImageView imageView) {
            this.imageView = imageView;
            this.placeholderRes = -1;
            this.bitmap = null;
            this.backgroundColor = null;
        }

        @Override
        public final void run() {
            if (backgroundColor != null) {
                imageView.setBackgroundColor(android.support.v4.content.a_2.c(Main.appContext, AppUtils.getGroupSenderColor(backgroundColor)));
            }
            // -1 means no placeholder. bitmap is null in both constructors, so this branch clears
            // the image.
            if (placeholderRes == -1) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(android.support.v4.content.a.b.a(Main.appContext.getResources(), placeholderRes, null));
            }
        }
    }

    /**
     * A null file shows the fallback as the view's background. Resizing needs both sizes to be
     * positive.
     */
    public final void loadWithPlaceholder(final View view,
                                          File file,
                                          int resizeW,
                                          int resizeH, final Drawable fallback) {

        d options = new d()
                .a(b_2.PREFER_ARGB_8888)
                .a(h.b)
                .a(false);

        // A zero or negative size on either side skips resizing.
        if (resizeW > 0 && resizeH > 0)
            options.a(resizeW, resizeH);

        if (file == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ViewBackgroundUtils.setBackground(view, fallback);
                }
            };
            // Setting a background touches the view, so off the main thread it is posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        } else {
            // The request is built on the calling thread; only setting the target is posted.
            j<Drawable> request = e_2
                    .b(Main.appContext)
                    .a(file)
                    .a(options);
            DrawableLoadTask task = new DrawableLoadTask(request, view, fallback);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                mainHandler.post(task);
            }
        }
    }

    private static final class DrawableLoadTask implements Runnable {
        private j<Drawable> request;
        private View view;
        private Drawable fallback;

        DrawableLoadTask(j requestBuilder, View view, Drawable fallback) {
            this.request = requestBuilder;
            this.view = view;
            this.fallback = fallback;
        }

        @Override
        public final void run() {
            request.a(new DrawableTarget(view, fallback));
        }
    }

    private static final class DrawableTarget extends com.bumptech.glide.f.a.f {

        private View view;
        private Drawable fallback;

        DrawableTarget(View view, Drawable fallback) {
            this.view = view;
            this.fallback = fallback;
        }

        @Override
        public final void a(Object resource, com.bumptech.glide.f.b.d transition) {
            Drawable drawable = (Drawable) resource;
            // A null resource falls back to the given drawable.
            ViewBackgroundUtils.setBackground(this.view, (drawable == null ? fallback : drawable));
        }
    }

    /**
     * Resizing needs both sizes to be non-null and positive. crossFade picks both the transition
     * and the target used.
     */
    public final void load(ImageView imageView, Object url, Integer resizeW,
                     Integer resizeH, boolean cacheInMemory, boolean crossFade) {


        d options = new d()
                .a(b_2.PREFER_ARGB_8888)
                .a(h.b)
                .a(!cacheInMemory);

        if (resizeW != null && resizeW > 0 && resizeH != null && resizeH > 0)
            options.a(resizeW, resizeH);

        j<Drawable> request = e_2
                .b(Main.appContext)
                .a(url)
                .a((com.bumptech.glide.f.c) null);


        // The transition is chosen by crossFade. ImageLoadTask uses the same flag to pick its
        // target.
        request = request.a(crossFade
                ? com.bumptech.glide.load.resource.b.b.b()
                : new com.bumptech.glide.load.resource.b.b());


        // The options are applied after the transition is set.
        request = request.a(options);

        ImageLoadTask task = new ImageLoadTask(request, imageView, crossFade);
        // On the main thread the load starts at once; otherwise it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void trimMemory(Context context, int level) {
        // Passes the trim level on to the instance obtained for this context.
        e_2 glide = e_2.a(context);
        glide.a(level);
    }
}
