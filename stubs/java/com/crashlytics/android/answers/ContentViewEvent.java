/* Stand-in for com.crashlytics.android.answers.ContentViewEvent (analytics service). */
package com.crashlytics.android.answers;

/**
 * A screen shown to the user.
 */
public class ContentViewEvent {

    String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }
}
