/*
 * Applies the server's watcher list. Each share for this app pins the contact rows whose userId
 * matches and adds that ID to selectedShares, and its identity goes into baseShares. Then it posts
 * the list update.
 */
package com.pelratia.bisphoneplus.location;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.model.location_sharing.LocShareItem;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;

import java.util.List;

final class OutgoingSharesCallback implements Callback2 {
    final OutgoingLocationFragment fragment;

    OutgoingSharesCallback(OutgoingLocationFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object data) {
        List<LocShareItem> outgoingShares = (List<LocShareItem>) data;
        // Skipped entirely once the fragment is detached, so a late response neither touches the
        // sets nor posts a UI update.
        if (fragment.isAdded()) {
            // A null list leaves both sets empty but still shows the contacts.
            if (outgoingShares != null) {
                for (LocShareItem share : outgoingShares) {
                    if (share.getAppId() == UserAccount.getInstance().appId) {
                        for (ContactItem member : fragment.contacts) {
                            if (member.contact.contactEntity.userId.equals(share.getIdentity())) {
                                member.isPinned = true;
                                fragment.selectedShares.add(member.contact.contactEntity.userId);
                            }
                        }
                        // Recorded even when no row matched. Such an ID is in baseShares but not
                        // in selectedShares, so the next sync lists it for removal.
                        fragment.baseShares.add(share.getIdentity());
                    }
                }
            }
            Main.logger.info("outgoing shares count: " + fragment.selectedShares.size());
            Main.mainHandler.post(new AdapterUpdateRunnable(this));
        }
    }
}
