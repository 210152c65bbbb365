/* Stand-in for com.crashlytics.android.answers.InviteEvent (analytics service). */
package com.crashlytics.android.answers;

/**
 * An invitation sent by the user, with the way it was sent.
 */
public class InviteEvent {

    String method;

    public InviteEvent putMethod(String method) {
        this.method = method;
        return this;
    }
}
