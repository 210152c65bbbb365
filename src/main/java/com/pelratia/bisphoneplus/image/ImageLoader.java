/*
 * Loads images with Glide into ImageViews or as view backgrounds, and resets views to an empty or
 * placeholder state. The loading and reset methods build a Glide request or a reset task, then run
 * it right away if already on the main looper and post it to mainHandler otherwise, because
 * Glide's into and view setters need the main thread. Disk caching is off in every request built
 * here; memory caching is on unless load is told otherwise.
 */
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ImageLoader {
    /**
     * Handler bound to the main looper; tasks built on other threads are posted through it.
     */
    Handler mainHandler;

    private ImageLoader() {
        mainHandler = new Handler(Main.appContext.getMainLooper());
    }

    private static volatile ImageLoader instance;

    /**
     * Double-checked lazy singleton; the volatile field lets other threads see a fully built
     * instance.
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
     * Turns the file into a file URI string, then loads it with cross-fade, no resize, and memory
     * caching as asked.
     */
    public final void loadFile(ImageView imageView, File file, boolean cacheInMemory) {
        String uri = Uri.fromFile(file).toString();
        load(imageView, uri, null, null, cacheInMemory, true);
    }

    /**
     * Goes through load with memory caching and cross-fade on and no resize.
     */
    public final void loadUrl(ImageView imageView, String url) {
        load(imageView, url, null, null, true, true);
    }

    /**
     * Holds a prepared request and its view, so the attach step can run inline or be posted to the
     * main thread.
     */
    private static final class ImageLoadTask implements Runnable {
        private RequestBuilder<Drawable> request;
        private ImageView imageView;
        private boolean crossFade;

        ImageLoadTask(RequestBuilder requestBuilder, ImageView imageView, boolean crossFade) {
            this.request = requestBuilder;
            this.imageView = imageView;
            this.crossFade = crossFade;
        }

        @Override
        public final void run() {

            // Passing the ImageView lets Glide size the load to the view and play the set
            // transition. The SimpleTarget path only swaps the drawable in, so no fade shows, and
            // it loads at original size unless an override was set.
            if (this.crossFade) {
                request.into(imageView);
            } else {
                request.into(new ImageViewTarget(imageView));
            }
        }
    }

    /**
     * Target for the no-cross-fade path: it ignores the transition and sets the drawable directly.
     */
    private static final class ImageViewTarget extends SimpleTarget<Drawable> {

        private ImageView imageView;

        ImageViewTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            Drawable drawable = (Drawable) resource;
            this.imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Uses the one-argument reset task, so the image is cleared with no placeholder and no
     * background change.
     */
    public final void reset(ImageView imageView) {
        ImageViewResetTask task = new ImageViewResetTask(imageView);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * placeholderRes of -1 means no placeholder, and a null backgroundColor leaves the background
     * untouched.
     */
    static final class ImageViewResetTask implements Runnable {
        private ImageView imageView;
        private int placeholderRes;
        private Bitmap bitmap;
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
            // The Long is mapped through AppUtils.getGroupSenderColor, and the result is resolved
            // as a color resource through ContextCompat.
            if (backgroundColor != null) {
                imageView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(Main.appContext, AppUtils.getGroupSenderColor(backgroundColor)));
            }
            // With no placeholder the image is set to bitmap, which both constructors leave null,
            // so the view ends up cleared.
            if (placeholderRes == -1) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(Main.appContext.getResources(), placeholderRes, null));
            }
        }
    }

    /**
     * Loads a file as the view's background. A resize applies only when both sizes are positive,
     * so 0 by 200 sets no override.
     */
    public final void loadWithPlaceholder(final View view,
                                          File file,
                                          int resizeW,
                                          int resizeH, final Drawable fallback) {

        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false);

        if (resizeW > 0 && resizeH > 0)
            options.override(resizeW, resizeH);

        // With no file there is nothing to load, so fallback is set on the main thread without
        // Glide.
        if (file == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ViewBackgroundUtils.setBackground(view, fallback);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        } else {
            RequestBuilder<Drawable> request = Glide
                    .with(Main.appContext)
                    .load(file)
                    .apply(options);
            DrawableLoadTask task = new DrawableLoadTask(request, view, fallback);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                mainHandler.post(task);
            }
        }
    }

    /**
     * Attaches the request to a DrawableTarget so the result lands in the view's background, not
     * its image.
     */
    private static final class DrawableLoadTask implements Runnable {
        private RequestBuilder<Drawable> request;
        private View view;
        private Drawable fallback;

        DrawableLoadTask(RequestBuilder requestBuilder, View view, Drawable fallback) {
            this.request = requestBuilder;
            this.view = view;
            this.fallback = fallback;
        }

        @Override
        public final void run() {
            request.into(new DrawableTarget(view, fallback));
        }
    }

    private static final class DrawableTarget extends SimpleTarget<Drawable> {

        private View view;
        private Drawable fallback;

        DrawableTarget(View view, Drawable fallback) {
            this.view = view;
            this.fallback = fallback;
        }

        @Override
        public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            Drawable drawable = (Drawable) resource;
            // A null resource falls back to the given drawable instead of clearing the background.
            ViewBackgroundUtils.setBackground(this.view, (drawable == null ? fallback : drawable));
        }
    }

    /**
     * Shared path for loadFile and loadUrl. url can be any source Glide accepts, resizeW and
     * resizeH may be null, and a false cacheInMemory makes the load skip the memory cache.
     */
    public final void load(ImageView imageView, Object url, Integer resizeW,
                     Integer resizeH, boolean cacheInMemory, boolean crossFade) {


        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(!cacheInMemory);

        if (resizeW != null && resizeW > 0 && resizeH != null && resizeH > 0)
            options.override(resizeW, resizeH);

        // Passing null leaves the request with no RequestListener.
        RequestBuilder<Drawable> request = Glide
                .with(Main.appContext)
                .load(url)
                .listener((RequestListener<Drawable>) null);


        // Cross-fade picks Glide's fade; otherwise empty DrawableTransitionOptions give no
        // animation.
        request = request.transition(crossFade
                ? DrawableTransitionOptions.withCrossFade()
                : new DrawableTransitionOptions());


        request = request.apply(options);

        // crossFade also picks the target type inside ImageLoadTask.run.
        ImageLoadTask task = new ImageLoadTask(request, imageView, crossFade);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Passes the system's memory trim level on to Glide so it can shrink its caches; this runs on
     * the caller's thread.
     */
    public static void trimMemory(Context context, int level) {
        Glide glide = Glide.get(context);
        glide.trimMemory(level);
    }
}
