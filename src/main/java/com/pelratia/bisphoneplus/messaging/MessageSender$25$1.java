/*
 * One-element list of ids holding the publisher id of the message kept by the given
 * MessageSender$25.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.ArrayList;

final class MessageSender$25$1 extends ArrayList<Long> {

    final MessageSender$25 parent;

    MessageSender$25$1(MessageSender$25 messageSender$25) {
        super();
        parent = messageSender$25;
        add(parent.msg.msgInfo.publisherIID);
    }
}
