/*
 * Orders Msg objects by ascending msgInfo.seq; SyncTask uses it to find the first and last
 * received messages.
 */
package com.pelratia.bisphoneplus.messaging;

import core.bord.type.Msg;

import java.util.Comparator;

final class MsgSeqComparator implements Comparator
{
    final SyncTask syncTask;
    
    MsgSeqComparator(final SyncTask syncTask) {
        this.syncTask = syncTask;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        return ((Msg)o).msgInfo.seq.compareTo(((Msg)o2).msgInfo.seq);
    }
}
