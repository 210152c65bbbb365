package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.call.CallDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

/**
 * Waits for the initial load, then hands over a new list of the current groups, newest call
 * first. Later additions don't show in it, but the group objects are shared.
 */
public final class CallGroupsSnapshotTask implements Callable {

    final CallLogManager manager;
    final Callback2 callback;

    public CallGroupsSnapshotTask(CallLogManager manager,Callback2 callback){
        this.manager=manager;
        this.callback=callback;
    }

    @Override
    public Object call() throws Exception {
        manager.initLatch.await();
        ArrayList<CallDetail> groups = new ArrayList<>(manager.callGroups);
        Collections.sort(groups, new Comparator<CallDetail>() {
            @Override
            public int compare(CallDetail first, CallDetail second) {
                return second.getServerId().compareTo(first.getServerId());
            }
        });
        callback.onResult(groups);
        return null;
    }

}
