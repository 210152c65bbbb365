package com.pelratia.bisphoneplus.image;

import android.content.Context;
import android.text.format.Formatter;

import com.pelratia.bisphoneplus.Main;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.b.i;
import com.bumptech.glide.load.engine.h;

public final class AppGlideModule extends com.bumptech.glide.d.a_2 {
    @Override
    public final void a(Context context, f_2 builder) {
        super.a(context, builder);
        // These are the same option chain as in ImageLoader.loadWithPlaceholder, set on the
        // builder below.
        com.bumptech.glide.f.d options = new com.bumptech.glide.f.d()
                .a(b_2.PREFER_ARGB_8888)
                .a(h.b)
                .a(false);


        i.a_2 calculatorBuilder = new i.a_2(context);
        com.bumptech.glide.h.h.a(true, "Bitmap pool screens must be greater than or equal to 0");
        // size the bitmap pool for five screens
        calculatorBuilder.a = 5.0F;
        // The calculator is built before logging, so the sizes logged are the ones handed to the
        // builder.
        i customCalculator = calculatorBuilder.a();

        Main.logger.verbose("Glide Array Pool Size: " + Formatter.formatFileSize(context, customCalculator.c));
        Main.logger.verbose("Glide Bitmap Pool Size: " + Formatter.formatFileSize(context, customCalculator.a));
        Main.logger.verbose("Glide Memory Cache Size: " + Formatter.formatFileSize(context, customCalculator.b));

        builder.k = options;
        builder.h = customCalculator;
    }
}
