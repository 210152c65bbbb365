/*
 * Reads a local image's or video's pixel size into an immutable width/height pair. Images are
 * measured by a bounds-only decode, with the axes swapped when EXIF marks a quarter-turn rotation.
 * Videos are measured from one extracted frame, giving 0x0 when that fails.
 */
package com.pelratia.bisphoneplus.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.media.ExifInterface;

import com.pelratia.bisphoneplus.Main;

import java.io.File;
import java.io.IOException;

public final class ImageSize {

    public final int width;

    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ImageSize readImageSize(final String filePath) {
        File file = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding returns no bitmap and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        options.inScaled = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ExifInterface exIf = null;
        try {
            exIf = new ExifInterface(file.getAbsolutePath());
        } catch (IOException ex) {
            // Without readable EXIF, the decoded size is returned unrotated.
            Main.logger.error(ex);
        }
        if (exIf != null) {
            int orientation = exIf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // 6 and 8 are the EXIF orientations rotated by 90 degrees
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int width = options.outWidth;
                int height = options.outHeight;
                // Swapped only for a landscape frame: a 4000x3000 frame tagged ROTATE_90 gives
                // 3000x4000, while a 3000x4000 frame stays as it is.
                if (width > height) {
                    return new ImageSize(options.outHeight, options.outWidth);
                }
            }
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }

    public static ImageSize readVideoSize(final String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Bitmap result = retriever.getFrameAtTime();
            return new ImageSize(result.getWidth(), result.getHeight());
        } catch (RuntimeException ignore) {
            return new ImageSize(0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
