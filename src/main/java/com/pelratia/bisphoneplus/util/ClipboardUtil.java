package com.pelratia.bisphoneplus.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.pelratia.bisphoneplus.common.Constants;

/**
 * Clipboard implementation for post {@link android.os.Build.VERSION_CODES#HONEYCOMB} devices and pre versions.
 */
public final class ClipboardUtil {
    /**
     * @param context Context to use for copying the text.
     * @param text    Text which needs to be copied.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(Constants.APP_LABEL, text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }
}
