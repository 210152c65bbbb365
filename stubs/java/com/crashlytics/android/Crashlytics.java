/* Stand-in for com.crashlytics.android.Crashlytics (crash-report service): reports go to android.util.Log. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Logs non-fatal exceptions, tagged with the user set last, to the device log.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile String userIdentifier;
    private static volatile String userName;

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal (user " + userIdentifier + ", " + userName + ")", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
