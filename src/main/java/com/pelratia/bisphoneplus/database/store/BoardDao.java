package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class BoardDao {

    /**
     * Saves board events in one transaction, replacing rows that clash on a key. An empty list
     * calls back at once on the caller's thread, so the callback must not be null there. After a
     * write, it may be null.
     */
    public static void saveBoards(final List<BoardEvent> events, final Callback2<Void> callback) {
        if (events.size() == 0) {
            callback.onResult(null);
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();

                // Parameters ?1 to ?15 follow the column list in order. Each bind's trailing
                // comment names the column it fills.
                SQLiteStatement s = db.compileStatement(
                    " INSERT OR REPLACE INTO board" + "(bId,mBody,mType,mStatus,mTimestamp,lastSeq,sSeenSeq,sDeliverySeq,sFirstSeq,bSeenSeq,bDeliverySeq," +
                        "mIId,ex,verification,bLastChange ) VALUES " + "(?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15)");
                try {
                    db.beginTransaction();
                    for (BoardEvent bi : events) {
                        s.bindLong(1, bi.boardId);   // bId
                        if (bi.content == null) {
                            s.bindNull(2);
                        } else {
                            s.bindString(2, bi.content);  //  mBody
                        }
                        // type is stored through getValue but kind by ordinal. Reordering kind's
                        // constants changes what stored rows mean.
                        s.bindLong(3, bi.type.getValue());  //  mType
                        s.bindLong(4, bi.kind.ordinal());  //  mStatus
                        s.bindLong(5, bi.createdAt);  //  mTimestamp
                        s.bindLong(6, bi.updatedAt);  //  lastSeq
                        s.bindLong(7, bi.sentAt);  //  sSeenSeq
                        s.bindLong(8, bi.changeSeq);  //  sDeliverySeq
                        s.bindLong(9, bi.sequence);  //  sFirstSeq
                        s.bindLong(10, bi.startedAt);  //  bSeenSeq
                        s.bindLong(11, bi.endedAt);  //  bDeliverySeq
                        s.bindLong(12, bi.readAt);  //  mIId
                        if (bi.extras == null) {
                            s.bindNull(13);
                        } else {
                            s.bindString(13, bi.extras);  //  ex
                        }
                        if (bi.verification == null) {
                            s.bindNull(14);
                        } else {
                            // Stored as the encoded bytes. A null verification stays NULL.
                            s.bindBlob(14, bi.verification.encode());  //  verification
                        }
                        s.bindLong(15, bi.version);  //  bLastChange

                        s.execute();
                        // Clears this row's values so none carry over to the next event.
                        s.clearBindings();
                    }

                    db.setTransactionSuccessful();
                } finally {
                    // Runs even on an exception. Without setTransactionSuccessful, every event in
                    // the batch rolls back and the callback is skipped.
                    db.endTransaction();
                    s.close();
                }
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Deletes one board row by id. There is no callback, so the caller cannot tell when it is
     * done.
     */
    public static void deleteBoard(final long boardId) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM board WHERE bId=?";
                String[] args = { String.valueOf(boardId) };
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
            }
        });
    }
}
