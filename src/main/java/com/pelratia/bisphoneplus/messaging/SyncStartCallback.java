/*
 * After the messages are inserted, submits a SyncTask at priority 2 to the background pool; the
 * task reaches all batch state through owner.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class SyncStartCallback implements Callback2
{
    final RemoveReceivedCallback owner;
    
    SyncStartCallback(final RemoveReceivedCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onResult(final Object o) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new SyncTask(this));
    }
}
