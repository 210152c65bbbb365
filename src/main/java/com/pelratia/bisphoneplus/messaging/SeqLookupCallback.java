/*
 * Marks the call log seen up to the stored last seq: it saves a SEEN pending operation, writes the
 * stored row with its seen seq set to its last seq, cancels a notification and sends the mark
 * through CallLogManager.setSeenSeq, which runs the caller's callback only on a Done reply.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.CallPending;
import com.pelratia.bisphoneplus.contact.entity.Preferences;
import com.pelratia.bisphoneplus.database.store.CallPendingStore;
import com.pelratia.bisphoneplus.database.store.CallSequenceStore;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;

import java.util.concurrent.Callable;

public final class SeqLookupCallback implements CursorCallback {

    final CallLogManager manager;
    final Callback2 callback;
    public SeqLookupCallback(CallLogManager manager,Callback2 callback) {
        this.manager=manager;
        this.callback=callback;
    }

    @Override
    public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {

                // The callback gets null at once when there is no cursor, no stored row, or
                // nothing new to mark.
                if(cursor==null){
                    callback.onResult(null);
                    return null;
                }

                final Preferences sequences=CallLogManager.readPreferences(cursor);
                if(sequences==null){
                    callback.onResult(null);
                    return null;
                }

                // Example: last 80 and seen 80 need nothing; last 85 with seen 80 marks 85.
                if(sequences.timeout==sequences.maxDuration){
                    callback.onResult(null);
                    return null;
                }

                CallPending pending=new CallPending();
                pending.type= CallPending.PendingOperationType.SEEN;
                pending.seq=String.valueOf(sequences.timeout);
                // Saved before the request so processPendingSync can send it again if the server
                // does not answer Done.
                CallPendingStore.saveCallPending(pending);

                // the last sequence becomes the seen one
                sequences.maxDuration=sequences.timeout;
                CallSequenceStore.saveCallSequence(sequences, new Callback2<Void>() {
                    @Override
                    public void onResult(Void data) {
                        Main.logger.debug("Orvel INSERT CALL SEQUENCE SUCCESSFUL2");

                    }
                });

                NotificationGenerator.getInstance().sender.cancelNotification(14);


                manager.setSeenSeq(sequences.timeout,callback);
                return null;
            }
        });
    }
}
