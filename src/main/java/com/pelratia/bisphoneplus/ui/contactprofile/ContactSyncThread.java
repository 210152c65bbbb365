/*
 * Runs a contact sync on a thread and allows only one sync at a time per instance. syncIdle and
 * syncPending, updated while syncLock is held, record whether a sync is running and whether
 * another one was requested in the meantime. A forced sync clears the cached contacts and calls
 * syncContact directly; otherwise a ContactSyncTask is queued on the background pool with a
 * SyncCompletionCallback. The completion callback marks the instance idle and, if a request was
 * deferred, starts one more non-forced sync.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.database.sqlite.SQLiteDiskIOException;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.ContactSyncTask;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.ContactLoader;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

public final class ContactSyncThread extends Thread {

    /**
     * Guards syncIdle and syncPending between a starting sync and the completion callback.
     */
    final CountingLatch syncLock = new CountingLatch();
    boolean syncPending = false;
    boolean syncIdle = true;
    boolean forceSync = false;

    public ContactSyncThread(boolean forceSync) {
        this.forceSync = forceSync;
    }

    @Override
    public final void run() {
        super.run();

        // The lock is released once before runSync, which begins by acquiring it.
        syncLock.release();

        runSync(forceSync);
    }

    private void runSync(final boolean forceSync) {
        Callback2 callback = new Callback2() {

            @Override
            public final void onResult(final Object result) {
                // Marks the instance idle before releasing the lock, so a later runSync sees the
                // sync as finished.
                syncIdle = true;
                syncLock.release();
                // a sync requested while this one was running starts now
                if (syncPending) {
                    syncPending = false;
                    // A deferred run is never forced, even if the first run was.
                    runSync(false);
                }
            }
        };
        try {
            syncLock.acquire();
            if (syncIdle) {
                syncIdle = false;
                syncPending = false;
            } else {
                // A busy instance only records the request and releases the lock; the running
                // sync's callback picks it up.
                syncPending = true;
                syncLock.release();
                return;
            }
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
        if (forceSync) {
            ContactManager.getInstance().contacts = null;
            ContactManager.getInstance().syncContact(null, true, callback);

        } else {
            ContactManager contactManager = ContactManager.getInstance();
            SyncCompletionCallback completionCallback = new SyncCompletionCallback(this, callback);
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new ContactSyncTask(contactManager, completionCallback));
        }
    }

    /**
     * Compares the stored contactVersionSum preference with ContactLoader.getTotalCount. For
     * example, a stored 120 and a current 121 give true. Security and disk errors are logged and
     * give false, while a PermissionException propagates to the caller.
     */
    static boolean hasContactsChanged() throws PermissionException {
        try {
            final long lastVersionSum = PreferenceScope.OTHER.getLong("contactVersionSum", 0L);
            final long currentVersionSum = ContactLoader.getTotalCount();
            return lastVersionSum != currentVersionSum;
        } catch (SecurityException | SQLiteDiskIOException e) {
            Main.logger.error(e);
        }
        return false;
    }
}
