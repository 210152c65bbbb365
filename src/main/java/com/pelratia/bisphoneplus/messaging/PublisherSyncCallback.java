/*
 * Completes a group message batch after publisher contacts are loaded. Loaded contact ids are
 * struck from the publisher set, and the ids that remain are added as contacts. The collected
 * messages are then sorted and passed to the group handler's callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class PublisherSyncCallback implements Callback2
{
    final MsgCollectCallback collectCallback;
    final Set publisherIds;
    
    PublisherSyncCallback(final MsgCollectCallback collectCallback, final Set publisherIds) {
        this.collectCallback = collectCallback;
        this.publisherIds = publisherIds;
    }

    @Override
    public final void onResult(final Object o) {
        // Only ids with no returned contact survive; for example, the set {5, 8} with contact 8
        // returned leaves {5}.
        for (final ContactEntity contact : (List<ContactEntity>)o) {
            this.publisherIds.remove(contact.userId);
        }
        // When every publisher already has a contact, the set is empty and addContacts is skipped.
        if (this.publisherIds.size() > 0) {
            ContactManager.getInstance().addContacts(new ArrayList<Long>(this.publisherIds));
        }
        // The shared list is sorted in place, and that sorted list is what the handler's callback
        // receives.
        Collections.sort(this.collectCallback.collected);
        this.collectCallback.groupHandler.callback.onSuccess(this.collectCallback.collected);
    }
}
