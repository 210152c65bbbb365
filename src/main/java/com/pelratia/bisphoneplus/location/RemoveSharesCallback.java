/*
 * Receives the result of deleting watchers for the IDs in shares. A null body posts a failure
 * message. Otherwise a done toast shows, the listener is told and the IDs leave baseShares. The
 * latch is then released so the sync thread can go on to additions.
 */
package com.pelratia.bisphoneplus.location;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

final class RemoveSharesCallback implements Callback2 {
    final ShareSyncRunnable syncRunnable;
    final List shares;
    final CountDownLatch latch;

    RemoveSharesCallback(ShareSyncRunnable syncRunnable, List shares, CountDownLatch latch) {
        this.syncRunnable = syncRunnable;
        this.shares = shares;
        this.latch = latch;
    }

    @Override
    public void onResult(Object response) {
        ResponseBody result = (ResponseBody) response;
        if (syncRunnable.fragment.isAdded()) {
            if (result == null)
                Main.mainHandler.post(new RemoveFailureNotifier(this));
            else {
                Main.showToast(syncRunnable.fragment.getString(R.string.registration_done), false);
                if (syncRunnable.fragment.doneListener != null)
                    syncRunnable.fragment.doneListener.onSharesChanged();
                // Taking the IDs out of baseShares records that they no longer share, so a later
                // sync doesn't list them for deletion again.
                syncRunnable.fragment.baseShares.removeAll(shares);
            }
            latch.countDown();
        }
    }
}
