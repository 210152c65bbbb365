/*
 * Receives the result of adding watchers for the IDs in shares. A null body posts a failure
 * message. Otherwise the IDs join baseShares, a done toast shows and the fragment's listener is
 * told. In both cases the latch is then released so the waiting sync thread can go on.
 */
package com.pelratia.bisphoneplus.location;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

final class AddSharesCallback implements Callback2 {
    final ShareSyncRunnable syncRunnable;
    final List shares;
    final CountDownLatch latch;

    AddSharesCallback(ShareSyncRunnable syncRunnable, List shares, CountDownLatch latch) {
        this.syncRunnable = syncRunnable;
        this.shares = shares;
        this.latch = latch;
    }

    @Override
    public void onResult(Object response) {
        ResponseBody result = (ResponseBody) response;
        if (syncRunnable.fragment.isAdded()) {
            if (result == null)
                Main.mainHandler.post(new AddFailureNotifier(this));
            else {
                // Putting these IDs in baseShares records them as already shared, so a later sync
                // treats them as existing rather than new.
                syncRunnable.fragment.baseShares.addAll(shares);
                Main.showToast(syncRunnable.fragment.getString(R.string.registration_done), false);
                if (syncRunnable.fragment.doneListener != null)
                    syncRunnable.fragment.doneListener.onSharesChanged();
            }
            latch.countDown();
        }
    }
}
