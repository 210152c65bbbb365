/*
 * Posted when adding location watchers returns no response body. It shows the sharing-changed
 * failure message, reading the string through the fragment behind the callback.
 */
package com.pelratia.bisphoneplus.location;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;

final class AddFailureNotifier implements Runnable {
    final AddSharesCallback callback;

    AddFailureNotifier(AddSharesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Main.showMessage(callback.syncRunnable.fragment.getString(R.string.location_failed_sharing_changed));
    }
}
