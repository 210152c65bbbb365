/*
 * One-element list holding the subject id of the invite reached through the owning callback,
 * handed to ContactManager.addContacts.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.ArrayList;

final class RetrySubjectIdList extends ArrayList<Long> {
    final InviteRetrySubscriberCallback owner;

    RetrySubjectIdList(InviteRetrySubscriberCallback owner) {
        super();
        this.owner = owner;
        add(this.owner.parent.invite.subjectIID);
    }
}
