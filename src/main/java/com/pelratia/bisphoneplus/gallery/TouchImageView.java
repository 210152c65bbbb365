/*
 * Keeps a zoom factor and a matrix in step. Pinch gestures scale the matrix around the fingers'
 * focus, and one-finger drags translate it only while the image is zoomed past 1x. The first scale
 * switches the view from FIT_CENTER to MATRIX, starting from the fitted image's matrix so that
 * zoom builds on the fitted layout. setZoom first returns both the factor and the matrix to the
 * fitted state, then applies any new scale around the view's center.
 */
package com.pelratia.bisphoneplus.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that the user can zoom with two fingers and pan with one, between 1x and 4x of the
 * fitted image. Touch handling can be switched off, and setZoom resets the scale.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean touchEnabled = true;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom to 1..4 and returns the step that reaches it. For
                // example, at zoom 3 a detector factor of 2 asks for 6, which is clamped to 4, so
                // the step is 4/3 and zoom becomes 4.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                applyZoom(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setEnableTouchListener(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * A scale at or below 1 leaves the image fitted, and a larger one is capped at 4 and applied
     * around the center. Before layout the width and height are 0, so the scale would then pivot
     * at the top-left corner.
     */
    public void setZoom(float scale) {
        zoom = 1f;
        zoomMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
        if (scale > 1f) {
            zoom = Math.min(MAX_ZOOM, scale);
            applyZoom(zoom, getWidth() / 2f, getHeight() / 2f);
        }
    }

    private void applyZoom(float factor, float focusX, float focusY) {
        // The current image matrix is copied before switching to MATRIX so the fitted placement is
        // the starting point; without it the first zoom would scale the unfitted image.
        if (getScaleType() != ScaleType.MATRIX) {
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch so that a pinch does not also drag the image,
                // and at 1x so that the fitted image stays put.
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(zoomMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the pan continues from a finger that is still down: index 1
                // if index 0 lifted, otherwise index 0. This keeps the next move from jumping by
                // the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Taps still reach the click listener while the image is not zoomed.
        return zoom > 1f || super.onTouchEvent(event);
    }
}
