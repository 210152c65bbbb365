/* Stand-in for com.crashlytics.android.answers.Answers (analytics service): events go to android.util.Log, nothing is sent. */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Records the analytics events of the application in the device log.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, "content view: " + event.contentName);
    }

    public void logInvite(InviteEvent event) {
        Log.d(TAG, "invite: " + event.method);
    }
}
