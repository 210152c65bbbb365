/*
 * Static helpers for screen measurement, dp-to-pixel conversion, keyboard hiding, count and
 * duration formatting, MD5 hashing and per-sender color choice. Screen size and density are read
 * once when the class loads, through Main.appContext, so that context must already be set before
 * any member here is touched. Methods without a Context argument use Main.appContext resources,
 * and the width helpers combine isTablet with the cached screen size or dimension resources.
 */
package com.pelratia.bisphoneplus.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class AppUtils {

    /**
     * Filled lazily by getDisplayMetrics from the first activity passed in and reused after that.
     */
    public static DisplayMetrics displayMetrics;
    public static float density = Main.appContext.getResources().getDisplayMetrics().density;

    /**
     * Set once by the static block; later size changes are not picked up, which is why callers get
     * min/max rather than width/height.
     */
    private static int screenWidth, screenHeight;

    static {
        WindowManager wm = (WindowManager) Main.appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Uses the application context, so it works with only a window token; HIDE_NOT_ALWAYS leaves a
     * keyboard the user opened explicitly.
     */
    public static void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) Main.appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Values up to 999, including negatives, are returned as-is.
     */
    public static String formatCount(long count) {
        if (count <= 999)
            return String.valueOf(count);

        final String[] units = new String[] { "", "K", "M", "B", "T" };
        // Number of whole thousands groups: 1500 gives log10 3.18/3 = 1, so 1.5 and "K" give "1.5
        // K"; 2,340,000 gives 2, so "2.3 M" with the one-decimal pattern.
        int digitGroups = (int) (Math.log10(count)/Math.log10(1000));
        return new DecimalFormat("#,##0.#").format(count/Math.pow(1000, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Scales by densityDpi/160, e.g. 8 dp at 480 dpi is 24 px; the result is a float that callers
     * truncate.
     */
    public static float dpToPx(float dp){
        return (dp * ((float) Main.appContext.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Margins are converted to pixels and truncated to int.
     */
    public static void setHorizontalMargins(RecyclerView.LayoutParams lp, int startDp, int endDp) {
        int start = (int) dpToPx(startDp);
        int end = (int) dpToPx(endDp);

        // From API 17, start and end margins let the framework resolve layout direction; before
        // that, left and right are swapped manually using the is_rtl resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.setMarginStart(start);
            lp.setMarginEnd(end);
        }
        else {
            if (!Main.appContext.getResources().getBoolean(R.bool.is_rtl)) {
                lp.leftMargin = start;
                lp.rightMargin = end;
            }
            else {
                lp.leftMargin = end;
                lp.rightMargin = start;
            }
        }
    }

    public static boolean isTablet() {
        return Main.appContext.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * The intent is only started if some activity resolves it, so a device without a contacts app
     * simply does nothing.
     */
    public static void openAddContact(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/contact");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such resource, in which case the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getActionBarSize(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Falls back to 0 if the theme lacks the attribute; the pixel value is truncated to int.
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray must be recycled only after the value is read.
        styledAttributes.recycle();
        return actionBarSize;
    }

    /**
     * The passed activity is only used on the first call; every later call returns the same cached
     * metrics.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * Finds the toolbar's navigation button by looking it up through its content description,
     * setting a temporary one if none is set.
     */
    public static View findNavigationButton(Toolbar toolbar) {
        // Reuses an existing navigation description, or applies the placeholder "navigationIcon"
        // so the button can be matched by text.
        boolean descSet = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String previousDesc = descSet ? (String) toolbar.getNavigationContentDescription() : "navigationIcon";
        toolbar.setNavigationContentDescription(previousDesc);

        final ArrayList<View> outViews = new ArrayList<>(1);
        toolbar.findViewsWithText(outViews, previousDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = null;
        // Returns null if no view matched the description.
        if (outViews.size() > 0) {
            view = outViews.get(0);
        }

        // Clears the placeholder again so the toolbar keeps no description it did not have before.
        if (!descSet)
            toolbar.setNavigationContentDescription(null);

        return view;
    }

    /**
     * Input is in milliseconds; hours appear only from one hour up, e.g. 3,725,000 ms is
     * "01:02:05" and 125,000 ms is "02:05".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(int duration) {
        if (TimeUnit.MILLISECONDS.toHours(duration) != 0) {
            return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours((long) duration),
                    TimeUnit.MILLISECONDS.toMinutes((long) duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) duration)),
                    TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
        } else {
            return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) duration)),
                    TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
        }
    }

    /**
     * Null input gives null; values come out in index order and the long keys are dropped.
     */
    public static <C> List<C> toList(android.support.v4.util.LongSparseArray<C> list) {
        if (list == null) {
            return null;
        }
        final List<C> elementList = new ArrayList<>(list.size());
        for (int index = 0; index < list.size(); index++) {
            elementList.add(list.valueAt(index));
        }
        return elementList;
    }

    /**
     * Min and max ignore orientation, since width and height were captured in whatever orientation
     * applied at class load.
     */
    public static int getMinScreenDimension() {
        return screenWidth < screenHeight ? screenWidth : screenHeight;
    }

    public static int getMaxScreenDimension() {
        return screenWidth > screenHeight ? screenWidth : screenHeight;
    }

    /**
     * On tablets the width is the main-fragment width minus the tablet bottom bar; on phones it is
     * the shorter screen side in pixels.
     */
    public static float getContentWidth() {
        return isTablet() ?
                (Main.appContext.getResources().getDimension(R.dimen.fragment_main_width) - Main.appContext.getResources().getDimension(R.dimen.bottombar_width_tablet_mode))
                : (float) getMinScreenDimension();
    }

    public static float getDialogWidth() {
        return isTablet() ? Main.appContext.getResources().getDimension(R.dimen.dialog_fragment_width)
                : (float) getMinScreenDimension();
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit hex, e.g. byte 0x0a gives "a" and becomes "0a", keeping 32
                // characters in total.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns lowercase hex, or null after logging
     * on any lookup, open or read error.
     */
    public static String md5File(File file) {
        InputStream is;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Main.logger.error(e);
            return null;
        }
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Main.logger.error(e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, so %32s pads
            // with spaces that are then turned into zeros.
            final String output = String.format("%32s", new BigInteger(1, md5sum).toString(16)).replace(' ', '0');
            return output;
        } catch (IOException e) {
            Main.logger.error(e);
            return null;
        } finally {
            // The finally block closes the stream on both the success and the read-error path.
            try {
                is.close();
            } catch (IOException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Returns a color resource id, not a color value, picked by the last decimal digit, e.g. 1234
     * gives 4, which is lime.
     */
    public static int getGroupSenderColor(Long uniqueId) {
        if (uniqueId == null)
            return R.color.blue_gray_100;

        // Negative ids give a negative remainder (e.g. -13 gives -3), which falls to the default
        // case, as does null above.
        switch (Integer.parseInt(String.valueOf(uniqueId % 10))) {
            case 0:
                return R.color.group_sender_blue;
            case 1:
                return R.color.group_sender_brown;
            case 2:
                return R.color.group_sender_green;
            case 3:
                return R.color.group_sender_indigo;
            case 4:
                return R.color.group_sender_lime;
            case 5:
                return R.color.group_sender_orange;
            case 6:
                return R.color.group_sender_pink;
            case 7:
                return R.color.group_sender_purple;
            case 8:
                return R.color.group_sender_red;
            case 9:
                return R.color.group_sender_teal;
            default:
                return R.color.blue_gray_100;
        }
    }
}
