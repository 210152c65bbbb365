package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Waits for the initial load, then hands over a new list of the current groups. Later additions
 * don't show in it, but the group objects are shared.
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
        callback.onResult(new ArrayList<>(manager.callGroups));
        return null;
    }

}
