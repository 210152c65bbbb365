/*
 * One-element list holding the subject id of the owning callback's invite, handed to
 * ContactManager.addContacts.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.ArrayList;

final class SubjectIdList extends ArrayList<Long> {
    final InviteSubscriberCallback owner;

    SubjectIdList(InviteSubscriberCallback owner) {
        super();
        this.owner = owner;
        add(this.owner.parent.invite.subjectIID);
    }
}
