/*
 * Orders Msg objects by ascending message sequence. Each argument is cast to Msg, so passing
 * anything else throws ClassCastException.
 */
package com.pelratia.bisphoneplus.messaging;

import core.conv.type.Msg;

import java.util.Comparator;

/**
 * create a comparator for msgs..
 * */
final class ConvMsgSeqComparator implements Comparator {
    final MessageSyncTask parent;

    ConvMsgSeqComparator(MessageSyncTask parent) {
        this.parent = parent;
    }

    @Override
    public int compare(Object a, Object b) {
        final Msg msgA = (Msg) a;
        final Msg msgB = (Msg) b;

        return msgA.msgInfo.seq.compareTo(msgB.msgInfo.seq);
    }
}
