/*
 * Holds the arguments of a range delete. When its result arrives, it schedules DeleteRangeTask on
 * the background pool, and that task reads these fields back.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;

/*package*/ final class DeleteRangeCallback implements Callback2 {

    /*package*/ final MessageSender2 sender;

    /*package*/ final ArrayList pending;

    /*package*/ final long userId;
    /*package*/ final boolean skipSave;

    /*package*/ DeleteRangeCallback(MessageSender2 sender, ArrayList pending, long userId, boolean skipSave) {
        this.sender = sender;
        this.pending = pending;
        this.userId = userId;
        this.skipSave = skipSave;
    }

    @Override
    public void onResult(Object o) {
        // Priority 1 is passed to the pool. The result object itself is not used.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new DeleteRangeTask(this));
    }
}
