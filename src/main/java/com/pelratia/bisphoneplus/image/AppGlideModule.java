/*
 * Sets Glide's app-wide defaults at startup. Default requests decode as ARGB_8888, skip the disk
 * cache and may use the memory cache. Cache sizes come from a MemorySizeCalculator whose bitmap
 * pool is enlarged.
 */
package com.pelratia.bisphoneplus.image;

import android.content.Context;
import android.text.format.Formatter;

import com.pelratia.bisphoneplus.Main;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.request.RequestOptions;

public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // These are defaults that single requests can override; ImageLoader repeats the same three
        // settings on its own requests.
        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false);


        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context);
        // size the bitmap pool for five screens
        calculatorBuilder.setBitmapPoolScreens(5.0F);
        MemorySizeCalculator customCalculator = calculatorBuilder.build();

        // Logs the computed pool and cache sizes in readable units so the five-screen setting can
        // be checked on a device.
        Main.logger.verbose("Glide Array Pool Size: " + Formatter.formatFileSize(context, customCalculator.getArrayPoolSizeInBytes()));
        Main.logger.verbose("Glide Bitmap Pool Size: " + Formatter.formatFileSize(context, customCalculator.getBitmapPoolSize()));
        Main.logger.verbose("Glide Memory Cache Size: " + Formatter.formatFileSize(context, customCalculator.getMemoryCacheSize()));

        // Both settings go on the builder here, before Glide is built from it.
        builder.setDefaultRequestOptions(options);
        builder.setMemorySizeCalculator(customCalculator);
    }
}
