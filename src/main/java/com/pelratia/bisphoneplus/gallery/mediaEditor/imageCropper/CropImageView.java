/*
 * Holds three pieces of image state: the decoded source, the rotated copy that is shown and
 * cropped, and a crop rectangle in the rotated image's pixels. Rotation, aspect changes and new
 * images rebuild the rectangle through resetCrop, while setCropRect and setFinalCrop only clip it
 * to the image. Drawing and touch both go through the ImageView's matrix to convert between image
 * and view coordinates, so the window stays in image pixels whatever the scale type. Cropping
 * captures the rotated bitmap and the rounded window on the calling thread before its worker
 * starts.
 */
package com.pelratia.bisphoneplus.gallery.mediaEditor.imageCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;

/**
 * Shows an image with a crop window over it. The window keeps the aspect ratio when it is fixed,
 * starts as the largest centered window and is moved by dragging. Loading and cropping run off
 * the main thread; their results come back to the listeners on the main thread.
 */
public class CropImageView extends FrameLayout {

    public enum CropShape {RECTANGLE, OVAL}

    public enum ScaleType {
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER), CENTER(ImageView.ScaleType.CENTER),
        CENTER_CROP(ImageView.ScaleType.CENTER_CROP), CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE);

        final ImageView.ScaleType imageScaleType;

        ScaleType(ImageView.ScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
        }
    }

    /**
     * The cropped picture and the window it was cut from, in the coordinates of the rotated image.
     */
    public static final class CropResult {
        private final Bitmap bitmap;
        private final Rect cropRect;

        CropResult(Bitmap bitmap, Rect cropRect) {
            this.bitmap = bitmap;
            this.cropRect = cropRect;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Rect getCropRect() {
            return cropRect;
        }
    }

    public interface OnGetCroppedImageCompleteListener {
        /**
         * The default forwards to the bitmap-only overload, so a listener may implement either
         * one. A listener that overrides neither receives nothing.
         */
        default void onGetCroppedImageComplete(CropImageView view, CropResult result) {
            onGetCroppedImageComplete(result.getBitmap());
        }

        default void onGetCroppedImageComplete(Bitmap bitmap) {
        }
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view);
    }

    /**
     * The decode limit on the longer side, which decode reaches by doubling the sample size.
     */
    private static final int MAX_SIDE = 2048;
    private final ImageView mImageView;
    private final ProgressBar progressBar;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;
    private Bitmap rotated;
    private int rotatedDegrees;
    private final RectF crop = new RectF();
    /**
     * The crop ratio is aspectX:aspectY. setAspectRatio keeps aspectY at 1, so a ratio of 2 means
     * a window twice as wide as it is tall.
     */
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private CropShape cropShape = CropShape.RECTANGLE;
    private OnGetCroppedImageCompleteListener croppedListener;
    private OnSetImageUriCompleteListener uriListener;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setStrokeWidth(3f);
        overlayPaint.setColor(Color.WHITE);
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public void setAspectRatio(int ratio) {
        aspectX = ratio;
        aspectY = 1;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCrop();
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        invalidate();
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    public void setScaleType(ScaleType scaleType) {
        mImageView.setScaleType(scaleType.imageScaleType);
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        croppedListener = listener;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        uriListener = listener;
    }

    /**
     * Takes a rectangle in rotated-image pixels and only clips it to the image; it is not fitted
     * to a fixed aspect ratio.
     */
    public void setCropRect(Rect rect) {
        crop.set(rect);
        clampCrop();
    }

    public void setFinalCrop(RectF rect) {
        crop.set(rect);
        clampCrop();
    }

    public void setRotatedDegrees(int degrees) {
        rotatedDegrees = degrees;
        // Before an image is loaded only the angle is stored, and it is applied when the decode
        // finishes.
        if (source != null) {
            showRotated();
        }
    }

    /**
     * Decodes the image, scaled down to at most 2048 pixels a side, and shows it. An image that
     * cannot be read leaves the view with no drawable and nothing to crop.
     */
    public void setImageUriAsync(final Uri uri) {
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The fields are set inside the posted runnable, on the main thread, where
                        // drawing and touch also read them.
                        source = bitmap;
                        if (source != null) {
                            showRotated();
                        } else {
                            // A failed decode also clears the rotated image and the window, so a
                            // later crop yields a null bitmap rather than a cut of the previous
                            // picture.
                            rotated = null;
                            crop.setEmpty();
                            mImageView.setImageDrawable(null);
                            invalidate();
                        }
                        // The listener is called on success and on failure alike.
                        if (uriListener != null) {
                            uriListener.onSetImageUriComplete(CropImageView.this);
                        }
                    }
                });
            }
        }).start();
    }

    public void getCroppedImageAsync() {
        // The bitmap and window are captured now, so later drags or a new image do not change this
        // request. Rounding goes to the nearest pixel; for example, 10.4..100.6 becomes 10..101.
        final Bitmap image = rotated;
        final Rect window = new Rect();
        crop.round(window);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no image or an empty window the bitmap is null, and it is still passed to
                // the listener together with the window.
                final Bitmap cropped = image == null || window.isEmpty() ? null
                        : Bitmap.createBitmap(image, window.left, window.top, window.width(), window.height());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (croppedListener != null) {
                            croppedListener.onGetCroppedImageComplete(CropImageView.this, new CropResult(cropped, window));
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight. The stream is
            // then opened again because the first decode has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles until the longer side divided by the sample size is at most 2048. For
            // example, a 5000x3000 image tries 1 (5000), 2 (2500) and then 4 (1250), so it decodes
            // at about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void showRotated() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegrees);
        // A multiple of 360 reuses the source. Any other angle creates a rotated copy, whose width
        // and height swap at 90 and 270.
        rotated = rotatedDegrees % 360 == 0 ? source
                : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        mImageView.setImageBitmap(rotated);
        resetCrop();
    }

    private void resetCrop() {
        if (rotated == null) {
            return;
        }
        float width = rotated.getWidth(), height = rotated.getHeight();
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            // Takes the largest centered window of the ratio. For example, a 1000x600 image at 2:1
            // gives w = min(1000, 1200) = 1000 and h = 500, so the window is 0,50,1000,550.
            float w = Math.min(width, height * ratio), h = w / ratio;
            crop.set((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        } else {
            crop.set(0, 0, width, height);
        }
        invalidate();
    }

    private void clampCrop() {
        if (rotated != null) {
            // Clipping needs a loaded image; before one exists the rectangle is stored as given.
            crop.intersect(0, 0, rotated.getWidth(), rotated.getHeight());
        }
        invalidate();
    }

    /**
     * Maps image coordinates to view coordinates for the fitted image.
     */
    private Matrix imageToView() {
        // The ImageView's matrix maps drawable pixels into its content area, which starts after
        // the padding, so the padding is added to reach this layout's coordinates.
        Matrix matrix = new Matrix(mImageView.getImageMatrix());
        matrix.postTranslate(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        return matrix;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showCropOverlay || rotated == null) {
            return;
        }
        RectF window = new RectF();
        // The window is mapped on every draw, so it follows scale-type and layout changes.
        imageToView().mapRect(window, crop);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, overlayPaint);
        } else {
            canvas.drawRect(window, overlayPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image the touch gets the default handling. Otherwise every event is taken, so
        // that the MOVE events keep arriving.
        if (rotated == null) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // The touch point is mapped back into image pixels, so a drag moves the window by image
        // distance, not screen distance.
        imageToView().invert(inverse);
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The step is clamped so the window stays inside the image. For example, with right at
            // 950 on a 1000-wide image, a drag of +80 moves only 50.
            float dx = Math.max(-crop.left, Math.min(rotated.getWidth() - crop.right, point[0] - lastX));
            float dy = Math.max(-crop.top, Math.min(rotated.getHeight() - crop.bottom, point[1] - lastY));
            crop.offset(dx, dy);
            invalidate();
        }
        // The last point is stored on every action, including DOWN, so the first MOVE measures
        // from where the finger landed.
        lastX = point[0];
        lastY = point[1];
        return true;
    }
}
