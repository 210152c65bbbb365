/*
 * A one-element list holding the peer's IID, built to pass to addContacts.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.ArrayList;

final class IidList extends ArrayList<Long> {
    final PeerLookupCallback parent;

    IidList(PeerLookupCallback parent) {
        this.parent = parent;

        add(this.parent.peer.IID);
    }
}
