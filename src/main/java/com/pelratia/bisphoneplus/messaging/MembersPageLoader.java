/*
 * Loads one page of joined members for a board. call() queues a JoinedMembersPageQuery built from
 * boardId and afterId on WriteQueue and returns null at once. When the cursor arrives, the members
 * are read on the background pool at priority 2 and the ContactBundle list is passed to the
 * callback, the only place the result appears.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.database.store.JoinedMembersPageQuery;
import com.pelratia.bisphoneplus.database.store.MemberQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.List;
import java.util.concurrent.Callable;

public final class MembersPageLoader implements Callable {
    final BoardSubscriberManager manager;
    final Long boardId;
    final long afterId;
    final Callback2 callback;

    public MembersPageLoader(BoardSubscriberManager boardSubscriberManager, Long boardId, long afterId, Callback2 callback) {
        this.manager = boardSubscriberManager;
        this.boardId = boardId;
        this.afterId = afterId;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        WriteQueue.queue.putSafely(new JoinedMembersPageQuery(this.boardId, this.afterId, new CursorCallback() {
            @Override
            public final void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        List<ContactBundle> bundles = MemberQuery.readMembers(cursor);
                        callback.onResult(bundles);
                        return null;
                    }
                });
            }
        }));
        return null;
    }
}
