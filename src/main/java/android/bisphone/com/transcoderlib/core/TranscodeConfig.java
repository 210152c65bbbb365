/*
 * Holds mutable static settings for the notification title, icon and executor thread limit.
 */
package android.bisphone.com.transcoderlib.core;

public final class TranscodeConfig {
    public static String channelId = "Transcoding";
    public static int iconResId = android.R.drawable.ic_menu_slideshow;
    public static int maxThreads = 1;
}
