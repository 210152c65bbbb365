/*
 * A one-element list holding the given conversation, so fetchConversations can be called for just
 * that conversation.
 */
package com.pelratia.bisphoneplus.messaging;

import core.conv.type.Conv;

import java.util.ArrayList;

final class SingleConvList extends ArrayList<Conv> {
    final ConvLookupCallback parent;
    final Conv conv;

    SingleConvList(ConvLookupCallback parent, Conv conv) {
        this.parent = parent;
        this.conv = conv;

        add(conv);
    }
}
