/*
 * Once the caller's step reports back, deletes the given call seqs: a DELETE pending operation
 * holding them is saved, the delete request is sent through CallLogManager.deleteCallLogs, and the
 * matching records are removed from callRecords under recordLock. Saving the pending operation
 * before the request lets processPendingSync send it again when the server does not answer Done.
 */
package com.pelratia.bisphoneplus.messaging;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.concurrent.Range;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.CallPending;
import com.pelratia.bisphoneplus.database.store.CallPendingStore;
import com.pelratia.bisphoneplus.ui.call.CallDetail;

import java.util.List;
import java.util.concurrent.Callable;

public final class DeleteCallLogsCallback implements Callback2<Void> {

    final CallLogManager manager;
    /**
     * Must hold Long seqs, since they are cast to Long when matched.
     */
    final List list;
    final boolean removeFromGroups;
    final String label;
    public DeleteCallLogsCallback(CallLogManager manager,List list,String label){
        this.manager=manager;
        this.list=list;
        this.removeFromGroups=false;
        this.label=label;
    }

    @Override
    public void onResult(Void data) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                try{
                    final CallPending operation = new CallPending();
                    operation.type = CallPending.PendingOperationType.DELETE;
                    // Example: seqs 40 and 41 are stored as "40,41", which processPendingSync
                    // splits on commas; a single seq is stored without a comma.
                    operation.seq = TextUtils.join(",", list);
                    CallPendingStore.saveCallPending(operation);

                    // The request itself runs on the pool, so the removal below does not wait for
                    // the server's reply.
                    manager.deleteCallLogs(list,new Callback2<Void>() {
                        @Override
                        public void onResult(Void data) {
                        }
                    });

                    manager.recordLock.lock();
                    // Every record with a listed seq is removed; the inner loop runs from the end
                    // so that removing by index does not skip the next record.
                    for (final Long seq : (List<Long>) list) {
                        for (int i = manager.callRecords.size() - 1; i >= 0; --i) {
                            if (manager.callRecords.get(i).callEntity.seq == seq) {
                                manager.callRecords.remove(i);
                                if (removeFromGroups) {
                                    manager.dbLock.acquire();

                                    for (int j = manager.callGroups.size() - 1; j >= 0; --j) {
                                        CallDetail g = manager.callGroups.get(j);
                                        if (g.getLabel().equals(label) && g.entries != null) {
                                            for (int k = g.entries.size() - 1; k >= 0; --k) {
                                                if (g.entries.get(k).callEntity.seq == seq) {
                                                    org.greenrobot.eventbus.EventBus.getDefault().post(new Range(g.entries.get(g.entries.size() - 1).callEntity.seq,
                                                            g.entries.get(k).callEntity.seq));
                                                    g.entries.remove(k);
                                                    if (g.entries.size() == 0)
                                                        manager.callGroups.remove(j);
                                                    return null;
                                                }
                                            }
                                        }
                                    }
                                    manager.dbLock.release();
                                }
                            }
                        }
                    }
                }finally
                {manager.recordLock.unlock();}
                return null;
            }
        });

    }
}
