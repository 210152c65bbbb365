package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

/**
 * Ignores the result of auto-saving a contact before a secret-chat notification.
 */
final class QuietCallback implements ResultCallback {
    final NotificationCallback parent;

    QuietCallback(NotificationCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object payload) {
        // do nothing..
    }
}
