/*
 * Turns an Android Uri into a filesystem path string. getPath handles document Uris from the
 * downloads, media and external-storage providers, other content Uris, and file Uris. The
 * downloads and media cases read the "_data" column through getDataColumn. Generic content Uris
 * and non-numeric download ids are copied by copyToCache into the MediaStorage.getUtmpPath
 * directory, and the copy's path is returned. Unresolved cases and failures yield null.
 */
package com.pelratia.bisphoneplus.storage;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.logger.NonFatal;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public final class StorageAccess {

    /**
     * The NewApi lint is suppressed because DocumentsContract is touched only when isKitKat holds.
     * Null comes back for an unknown document authority, a non-primary external volume, or a
     * scheme other than content or file.
     */
    @SuppressLint("NewApi")
    public static String getPath(final Context context, final Uri uri) {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {

            String id = DocumentsContract.getDocumentId(uri);
            // Ids have the form type:rest, so "image:42" gives type "image" and split[1] "42". The
            // media and external-storage cases read split[1], so they need the colon.
            String[] split = id.split(":");
            String type = split[0];

            switch (uri.getAuthority()) {
                case "com.android.providers.downloads.documents":
                    // The whole downloads id is parsed as a long; a non-numeric id is copied into
                    // the temp directory instead.
                    Uri contentUri;
                    try {
                        contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    } catch (final NumberFormatException e) {
                        return copyToCache(context, uri);
                    }
                    return getDataColumn(context, contentUri, null, null);

                case "com.android.providers.media.documents":
                    Uri mediaUri = null;
                    switch (type) {
                        case "image":
                            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }
                    // The prefix picked the MediaStore table and the part after the colon is bound
                    // as _id, so "video:7" looks up row 7 of the video table.
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{
                            split[1]
                    };
                    return getDataColumn(context, mediaUri, selection, selectionArgs);

                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                    // storage directory plus "/DCIM/a.jpg". Other volumes break out and end at
                    // null.
                    if ("primary".equalsIgnoreCase(type))
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    break;
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // For this authority the last path segment is returned as the path itself.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
                return uri.getLastPathSegment();


            return copyToCache(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        return null;
    }

    /**
     * Copies the Uri's content into the temp directory and returns the copy's absolute path, or
     * null when opening, naming or copying fails. The descriptor opened first is closed in the
     * outer finally on every path.
     */
    private static String copyToCache(final Context context, final Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");//r=read, w=write
            String filename = new File(uri.getPath()).getName();

            if (uri != null) {
                String path = "unknown";

                // The name comes from the Uri path for file: Uris, and otherwise from the "_data"
                // column of the first query row through FileUtils.extractFilename. With no row or
                // no such column it stays "unknown".
                if (uri.toString().startsWith("file:")) {
                    path = uri.getPath();
                } else {
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("_data");

                        if (columnIndex != -1) {
                            path = cursor.getString(columnIndex);
                            path = FileUtils.extractFilename(path);
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                }
                filename = path;
            }

            // getName keeps only the last part, so "x/../y.txt" becomes "y.txt"; an empty, "." or
            // ".." name becomes "unknown".
            filename = filename == null ? "" : new File(filename).getName();
            if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename))
                filename = "unknown";

            final File outFile = new File(MediaStorage.getUtmpPath(), filename);
            final File outDir = outFile.getParentFile();
            // Null is returned unless the canonical output file sits directly in the temp
            // directory. An existing file of that name is overwritten below.
            if (outDir == null || !outDir.getCanonicalFile().equals(outFile.getCanonicalFile().getParentFile()))
                return null;

            final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            final FileInputStream inputStream = new FileInputStream(fileDescriptor);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(outFile);
                int read;
                byte[] bytes = new byte[1024];
                // Copies 1024 bytes at a time until read returns no more bytes.
                while ((read = inputStream.read(bytes)) > 0)
                    outputStream.write(bytes, 0, read);

                outputStream.flush();
            } finally {
                inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }

            return outFile.getAbsolutePath();
        } catch (final FileNotFoundException e) {
            Main.logger.error(e);
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Queries only the "_data" column with the given selection and returns the first row's value,
     * or null when there is no cursor or row. The cursor is closed in finally even after the early
     * return.
     */
    private static String getDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        final String[] projection = {
                column
        };

        try {

            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                String path = cursor.getString(column_index);
                return path;
            }
        } catch (final RuntimeException e) {
            NonFatal exception = new NonFatal("StorageAccess.getDataColumn Uri : " + uri.toString() + " Selection : " + selection + " Selection Args : " + Arrays.toString(selectionArgs), e);
            Main.logger.error(exception);
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return null;
    }

}
