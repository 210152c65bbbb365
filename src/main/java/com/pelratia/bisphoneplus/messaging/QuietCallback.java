/*
 * Callback for the placeholder contact save made before a notification; it ignores the result.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class QuietCallback implements Callback2 {
    final NotificationCallback parent;

    QuietCallback(NotificationCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object payload) {
        // do nothing..
    }
}
