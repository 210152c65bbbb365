package com.pelratia.bisphoneplus.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.managespace.ManageSpaceFragment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class MimeUtils {

    /**
     * Keys are lowercase extensions; lookups lowercase their input before using this table.
     */
    private static HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put("png", "image/*");
        mimeTypes.put("jpg", "image/*");
        mimeTypes.put("jpeg", "image/*");
        mimeTypes.put("bmp", "image/*");
        mimeTypes.put("tif", "image/*");
        mimeTypes.put("tiff", "image/*");
        mimeTypes.put("webp", "image/*");
        mimeTypes.put("3gp", "video/*");
        mimeTypes.put("avi", "video/*");
        mimeTypes.put("flv", "video/*");
        mimeTypes.put("mkv", "video/*");
        mimeTypes.put("mp4", "video/*");
        mimeTypes.put("mpeg", "video/*");
        mimeTypes.put("mpg", "video/*");
        mimeTypes.put("wmv", "video/*");
        mimeTypes.put("aac", "audio/*");
        mimeTypes.put("mp3", "audio/*");
        mimeTypes.put("ogg", "audio/*");
        mimeTypes.put("wav", "audio/*");
        mimeTypes.put("wma", "audio/*");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("apk", "application/vnd.android.package-archive");
        mimeTypes.put("pdf", "application/pdf");

    }

    /**
     * Returns MimeTypeMap's exact type, or null for an extension it does not know; a null
     * extension throws NullPointerException.
     */
    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * get mime type from file extension.
     *
     * @param extension file extension e.g. "jpg", "png".
     * @return mime type e.g. "image/*", "video/*", or "*&#47;*" when unknown.
     */
    public static String getMimeTypeOrDefault(String extension) {
        String type = extension.toLowerCase();
        return (mimeTypes.get(type) == null) ? "*/*" : mimeTypes.get(type);
    }

    /**
     * True only for the five audio extensions in the table; "amr", for example, is not listed and
     * gives false.
     */
    public static boolean isAudio(String extension) {
        return "audio/*".equals(MimeUtils.getMimeTypeOrDefault(extension));
    }

    public static boolean isImage(String extension) {
        return "image/*".equals(MimeUtils.getMimeTypeOrDefault(extension));
    }

    /**
     * get app database size.
     * the size of the database file in bytes is passed to the callback.
     */
    public static void getDatabaseFileSize(final Context context, final Callback2<Long> callback) {
        // With a null context the callback is never called.
        if (context == null) {
            return;
        }

        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // File.length() gives 0 for a missing file. The callback runs on the background
                // pool thread, not on the main handler.
                long databaseSize = context.getDatabasePath("bisphone_db_v2").length();
                callback.onResult(databaseSize);
                return null;
            }
        });
    }

    /**
     * get dir size of disk usage.
     * the size of disk usage in bytes is passed to the callback.
     */


    public static void getStorageUsage(final Callback2<Long> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // Sums the MediaStorage sizes over the categories in
                // ManageSpaceFragment.categoryTypes; this callback also runs on the pool thread.
                long totalSize = MediaStorage.getTotalSize(ManageSpaceFragment.categoryTypes);
                callback.onResult(totalSize);
                return null;
            }
        });

    }

    /**
     * show chooser for open file.
     *
     * @param file target file.
     */
    public static void openFile(Context context, File file) {
        String mimeType = "*/*";
        try {
            mimeType = getMimeTypeOrDefault(file.getName().substring(file.getName().lastIndexOf('.') + 1));
        } catch (Exception e) {
        }
        openFileWithType(context, file, mimeType);
    }

    /**
     * show chooser for open file.
     */
    public static void openFileWithType(Context context, File file, String mimeType) {
        // Missing files and directories are ignored, and no chooser is shown.
        if (!file.exists() || file.isDirectory()) {
            return;
        }

        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = getFileUri(context, file);
        intent.setDataAndType(uri, mimeType);
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfoList.size() > 0) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setDataAndType(uri, "*/*");
        }


        // setFlags replaces all flags, so it has to come before addFlags or the read grant would
        // be lost. NEW_TASK on the chooser lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Select Application");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static String getExtensionForMediaType(int autoDownloadMediaType) {
        // Codes 0 and 2 both give "jpg", 3 gives "mp4" and 4 gives "amr"; any other code returns
        // null, which callers must handle.
        if (autoDownloadMediaType == 2)
            return "jpg";
        else if (autoDownloadMediaType == 3)
            return "mp4";
        else if (autoDownloadMediaType == 4)
            return "amr";
        else if (autoDownloadMediaType == 0) {
            return "jpg";
        } else
            return null;
    }





}
