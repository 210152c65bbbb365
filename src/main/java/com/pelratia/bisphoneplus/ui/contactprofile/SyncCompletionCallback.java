/*
 * Continues a non-forced sync once ContactSyncTask reports a Boolean. A true result hands off to a
 * full syncContact. A false result checks whether contacts changed: if they did, local contacts
 * are loaded and merged with recent contacts through ContactListCallback; if not, the sync
 * finishes. Every path ends with the callback from ContactSyncThread, which marks that thread
 * idle.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactLoader;

import java.util.List;

final class SyncCompletionCallback implements Callback2 {

    final ContactSyncThread contactSyncThread;
    final Callback2 callback;

    SyncCompletionCallback(ContactSyncThread contactSyncThread, Callback2 callback) {
        this.contactSyncThread = contactSyncThread;
        this.callback = callback;
    }


    @Override
    public final void onResult(final Object result) {
        // The result is unboxed directly, so it must be a non-null Boolean.
        if ((Boolean) result) {
            ContactManager.getInstance().syncContact(null, false, callback);

        } else {
            try {
                if (ContactSyncThread.hasContactsChanged()) {
                    // The local list is captured in ContactListCallback and merged once the recent
                    // contacts arrive.
                    List<PhoneEntity> localContacts = ContactLoader.loadContacts();
                    ContactManager.loadRecentContacts(new ContactListCallback(this, localContacts));

                } else {
                    Main.logger.debug("contact sync completed");
                    // The head of pendingSyncTasks is removed only when its value is 0.
                    if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0).intValue() == 0) {
                        NetworkManager.getInstance().pendingSyncTasks.remove(0);
                    }
                    callback.onResult(null);
                }
            } catch (PermissionException e) {
                // On a PermissionException the sync ends at once, and the head of pendingSyncTasks
                // is removed whatever its value.
                callback.onResult(null);
                Main.logger.debug("contact sync completed");
                if (NetworkManager.getInstance().pendingSyncTasks.size() > 0) {
                    NetworkManager.getInstance().pendingSyncTasks.remove(0);
                }
            }
        }
    }
}
