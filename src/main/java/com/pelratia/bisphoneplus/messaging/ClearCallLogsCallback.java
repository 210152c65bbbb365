/*
 * The chain runs on the background pool: the stored sequence row gives the aggregation flag for
 * CallDao.clearCalls, and only after that wipe reports back is dbLock taken to empty the manager's
 * lists, post CallLogClearedEvent and hand the highest seq to clearCallsRemote. A missing row
 * stops it before anything is wiped; an empty group list stops it after the stored calls are gone
 * but before the server is asked.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.CallLogClearedEvent;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.Preferences;
import com.pelratia.bisphoneplus.database.store.CallDao;

import java.util.concurrent.Callable;

/**
 * Wipes stored calls, then the in-memory lists, then asks the server to clear up to the highest
 * seq among them.
 */
public final class ClearCallLogsCallback implements CursorCallback {
    final CallLogManager manager;
    public ClearCallLogsCallback(CallLogManager manager){
        this.manager=manager;
    }

    @Override
    public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // A null cursor ends the chain with nothing cleared.
                if (cursor != null) {
                    final Preferences preferences = CallLogManager.readPreferences(cursor);
                    if (preferences == null)
                        return null;

                    CallDao.clearCalls(preferences.enabled, new Callback2<Void>() {
                        @Override
                        public void onResult(Void data) {

                            //Give clear command with its seq;
                            BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    boolean acquired = false;
                                    try {
                                        manager.dbLock.acquire();
                                        acquired = true;

                                        // With no groups in memory no server request is made and
                                        // no CallLogClearedEvent is posted.
                                        if (manager.callGroups == null || manager.callGroups.size() == 0)
                                            return null;

                                        // The highest seq is taken before the lists are cleared.
                                        // clearCallsRemote stores a CLEAR pending entry, so the
                                        // request is retried until it succeeds.
                                        long seq = 0;
                                        // Example: records with seq 5, 9 and -2 give 9; if every
                                        // seq is negative the start value 0 is sent.
                                        for (ComboCallEntity record : manager.callRecords)
                                            seq = Math.max(seq, record.callEntity.seq);
                                        manager.callGroups.clear();
                                        manager.callRecords.clear();
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new CallLogClearedEvent());

                                        manager.clearCallsRemote(seq, false);

                                    }catch (InterruptedException e){
                                        // An interrupt while waiting for dbLock leaves the lists
                                        // and the server untouched, though the stored calls are
                                        // already wiped.
                                        Main.logger.error(e);

                                    }finally {
                                        if (acquired)
                                            manager.dbLock.release();
                                    }
                                    return null;
                                }
                            });
                        }
                    });
                }
                return null;
            }
        });

    }
}
