/*
 * Draws its bitmap through a matrix it keeps itself, rather than through the base drawable's
 * gravity handling. onBoundsChange recomputes that matrix from the bitmap size and the new bounds.
 * It scales to cover the bounds and centre-crops, or fits and centres when fitCenter is set. draw
 * then paints the bitmap through that matrix.
 */
package com.pelratia.bisphoneplus.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.pelratia.bisphoneplus.logger.NonFatal;

/**
 * Bitmap drawable that center-crops its bitmap to the bounds, or fits it centered when
 * {@code fitCenter} is set.
 */
public final class FitBitmapDrawable extends BitmapDrawable {
    /**
     * Shared between onBoundsChange, which writes it, and draw, which reads it. It stays the
     * identity until the first bounds change with a bitmap.
     */
    private Matrix matrix = new Matrix();
    /**
     * Package-private, and read only when the matrix is recomputed. Changing it has no effect
     * until the next recomputation.
     */
    boolean fitCenter = false;
    private String sourceDescription;

    public FitBitmapDrawable(Resources resources, Bitmap bitmap, String sourceDescription) {
        super(resources, bitmap);
        this.sourceDescription = sourceDescription;
    }

    /**
     * Largest bounds height the matrix has been computed for at the current width.
     */
    private int lastHeight;

    /**
     * Bounds width the matrix was last computed for.
     */
    private int lastWidth;

    @Override
    protected final void onBoundsChange(Rect bounds) {
        final Bitmap bitmap = getBitmap();

        if (null == bitmap) {
            // With no bitmap the error is logged and the matrix and cached sizes stay as they
            // were.
            NonFatal e = new NonFatal("getBitmap() is null. this BBD was created in " + sourceDescription);
            com.crashlytics.android.Crashlytics.logException(e);
            return;
        }
        // Only recompute the matrix when the bounds grow taller or change width.
        if (bounds.height() > lastHeight || bounds.width() != lastWidth) {
            lastHeight = bounds.height();
            lastWidth = bounds.width();
            final RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fitCenter) {
                final RectF viewRect = new RectF(bounds);
                matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
            } else {
                final float iwidth = bitmapRect.width();
                final float iheight = bitmapRect.height();
                final float dwidth = bounds.width();
                final float dheight = bounds.height();
                float scale;
                float dx = 0, dy = 0;
                // Compares aspect ratios by cross-multiplying. For a 200×100 bitmap in 100×100
                // bounds, 20000 > 10000 gives scale 1 and dx = −50, so the sides are cropped
                // evenly. A taller bitmap instead scales to the width and shifts by dy.
                if (iwidth * dheight > dwidth * iheight) {
                    scale = dheight / iheight;
                    dx = (dwidth - iwidth * scale) * 0.5f;
                } else {
                    scale = dwidth / iwidth;
                    dy = (dheight - iheight * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);
            }

        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Skips drawing when the bitmap is missing or recycled, so a freed bitmap is never drawn.
        if (getBitmap() != null && !getBitmap().isRecycled()) {
            canvas.drawBitmap(getBitmap(), matrix, null);
        }
    }
}
