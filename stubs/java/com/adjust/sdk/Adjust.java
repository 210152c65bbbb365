/* Stand-in for com.adjust.sdk.Adjust (attribution service): sessions and events go to android.util.Log, nothing is sent. */
package com.adjust.sdk;

import android.util.Log;

/**
 * Records the session and the tracked events of the application in the device log.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    private static volatile AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "started in " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.d(TAG, "session resumed");
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }

    public static void trackEvent(AdjustEvent event) {
        // Events before onCreate are dropped, as no session exists yet.
        if (config == null) {
            return;
        }
        Log.d(TAG, "event " + event.eventToken);
    }
}
