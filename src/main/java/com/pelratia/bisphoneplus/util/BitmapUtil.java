package com.pelratia.bisphoneplus.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.media.ExifInterface;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains all the methods to work with image decoding and bitmap generation.
 */
public final class BitmapUtil {
    /**
     * Decodes an image file; if it is larger than the maximum allowed dimension,
     * it is downsampled and scaled so its longer side is the maximum dimension.
     * The EXIF rotation is applied.
     *
     * @param filePath path of the image file.
     * @param maxPx    maximum allowed dimension.
     * @return {@link Bitmap} of the image file, or {@code null} if it could not be decoded.
     */
    public static Bitmap decodeSampledFile(String filePath, int maxPx) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        BitmapFactory.decodeFile(filePath, options);

        // Raw height and width of image
        final int originalImageWidth = options.outWidth;
        final int originalImageHeight = options.outHeight;
        int inSampleSize = 1;
        float scaleRatio;
        if (originalImageWidth >= originalImageHeight) {
            int width = originalImageWidth;
            while ((width / 2) > maxPx) {
                width /= 2;
                inSampleSize *= 2;
            }
            scaleRatio = maxPx / (float) width;

        } else {
            int height = originalImageHeight;
            while ((height / 2) > maxPx) {
                height /= 2;
                inSampleSize *= 2;
            }
            scaleRatio = maxPx / (float) height;
        }
        // Decode with the computed inSampleSize
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inScaled = false;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap originalBitmap = BitmapFactory.decodeFile(filePath, options);

        if (originalBitmap == null) { // May be if file is deleted.
            return null;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            Main.logger.error(e);
        }

        if (originalImageWidth <= maxPx && originalImageHeight <= maxPx) { // image already fits within maxPx
            if (exif == null) {
                return originalBitmap;
            } else {

                Bitmap bitmap = rotateByExif(exif, originalBitmap);
                if (originalBitmap != bitmap) {
                    originalBitmap.recycle();
                }
                return bitmap;
            }
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRatio, scaleRatio);
            Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            originalBitmap.recycle();
            if (exif == null) {
                return scaledBitmap;
            } else {
                Bitmap bitmap = rotateByExif(exif, scaledBitmap);
                if (scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }

                return bitmap;
            }
        }
    }

    public static Bitmap decodeSampledBytes(byte[] bytes, int viewWidth, int viewHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        final int originalImageWidth = options.outWidth;
        final int originalImageHeight = options.outHeight;
        int scaleVertical = 1;
        int scaleHorizontal = 1;
        int sampledWidth = originalImageWidth;
        int sampledHeight = originalImageHeight;
        while (viewWidth > 0 && sampledWidth / 2 >= viewWidth) {
            sampledWidth /= 2;
            scaleHorizontal *= 2;
        }
        while (viewHeight > 0 && sampledHeight / 2 >= viewHeight) {
            sampledHeight /= 2;
            scaleVertical *= 2;
        }
        String text = "Decoding bitmap from byte array.\n" +
                "       ImageView Width: " + viewWidth + "\n" +
                "      ImageView Height: " + viewHeight + "\n" +
                "          Source Width: " + originalImageWidth + "\n" +
                "         Source Height: " + originalImageHeight + "\n" +
                "         Sampled Width: " + sampledWidth + "\n" +
                "        Sampled Height: " + sampledHeight + "\n" +
                "inSampleSizeHorizontal: " + scaleHorizontal + "\n" +
                "  inSampleSizeVertical: " + scaleVertical + "\n";
        // Decode with the smaller of the two sample sizes
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inScaled = false;
        options.inSampleSize = Math.min(scaleHorizontal, scaleVertical);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap selected = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (selected == null) {
            return null;
        }
        Main.logger.error(text +
                "         Decoded Width: " + selected.getWidth() + "\n" +
                "        Decoded Height: " + selected.getHeight() + "\t");

        return selected;
    }

    /**
     * Rotates an sampled image according to the exif orientation in meta-data.
     *
     * @param exif  meta-data to get the orientation from.
     * @param image to rotate.
     * @return rotated image.
     */
    private static Bitmap rotateByExif(ExifInterface exif, Bitmap image) {
        Matrix mat = new Matrix();
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_NORMAL:
                return image;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return image;
            case ExifInterface.ORIENTATION_ROTATE_180:
                mat.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return image;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return image;
            case ExifInterface.ORIENTATION_ROTATE_90:
                mat.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return image;
            case ExifInterface.ORIENTATION_ROTATE_270:
                mat.postRotate(270);
                break;
            default:
                Main.logger.debug("MediaPickerUtil: EXIF Orientation Undefined");
                return image;
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
    }

    public static Bitmap loadContactPhoto(ContentResolver cr, Uri contactUri) {

        InputStream input = null;
        try {
            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, false);
            if (input == null) {
                return null;
            }
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Main.logger.error(e);
        } catch (OutOfMemoryError e) {
            Main.logger.error(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Main.logger.error(e);
                }
            }
        }
        return null;
    }

    /**
     * Decodes the image at the given path and hands it to the storage for saving.
     *
     * @param path        path of the image file.
     * @param updateMedia whether to keep the file's name and report the original path.
     * @param width       passed on to the storage.
     * @param callback    receives the resulting path, or {@code null} on storage failure.
     * @throws StorageException If saving fails.
     */
    public static void saveImage(final String path, final boolean updateMedia, final float width,
                                 final Callback2<String> callback)
            throws StorageException {
        final String finalName;
        Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        final String name;
        if (updateMedia) {
            name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        } else {
            name = String.valueOf(System.currentTimeMillis());
        }
        finalName = name;
        MediaStorage.saveBitmapAsync(bitmap, name,
                width,
                new Callback2() {
                    @Override
                    public final void onResult(Object path_) {
                        if (!((Boolean) path_)) {
                            callback.onResult(null);
                            return;
                        }
                        try {
                            final String picturesDirectoryPath = updateMedia
                                    ? path
                                    : MediaStorage.getDirectoryPath(9) + File.separator + finalName;

                            callback.onResult(picturesDirectoryPath);
                        } catch (StorageException e) {
                            callback.onResult(null);
                            Main.logger.error(e);
                        }
                    }
                });
    }
}
