/*
 * Persists boards to the board table through tasks queued on WriteQueue and run by its worker
 * thread. saveBoards maps each BoardEvent onto the fifteen parameters of one prepared upsert
 * inside a single transaction, then reports through an optional callback; deleteBoard removes one
 * row by id and gives no completion signal.
 */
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
     * An empty list is answered at once on the caller's thread without touching the database, and
     * on this path the callback is called without a null check.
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

                // Parameters are positional: ?1 is bId, ?13 is ex and ?15 is bLastChange, in
                // column-list order; the bound field names differ from the column names, so edits
                // must keep both lists in step.
                SQLiteStatement statement = db.compileStatement(
                    " INSERT OR REPLACE INTO board" + "(bId,mBody,mType,mStatus,mTimestamp,lastSeq,sSeenSeq,sDeliverySeq,sFirstSeq,bSeenSeq,bDeliverySeq," +
                        "mIId,ex,verification,bLastChange ) VALUES " + "(?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15)");
                try {
                    db.beginTransaction();
                    for (BoardEvent event : events) {
                        statement.bindLong(1, event.boardId);   // bId
                        if (event.content == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, event.content);  //  mBody
                        }
                        // type is stored by its getValue() code but kind by its enum ordinal, so
                        // reordering that enum's constants would change what existing mStatus
                        // values mean.
                        statement.bindLong(3, event.type.getValue());  //  mType
                        statement.bindLong(4, event.kind.ordinal());  //  mStatus
                        statement.bindLong(5, event.createdAt);  //  mTimestamp
                        statement.bindLong(6, event.updatedAt);  //  lastSeq
                        statement.bindLong(7, event.sentAt);  //  sSeenSeq
                        statement.bindLong(8, event.changeSeq);  //  sDeliverySeq
                        statement.bindLong(9, event.sequence);  //  sFirstSeq
                        statement.bindLong(10, event.startedAt);  //  bSeenSeq
                        statement.bindLong(11, event.endedAt);  //  bDeliverySeq
                        statement.bindLong(12, event.readAt);  //  mIId
                        if (event.extras == null) {
                            statement.bindNull(13);
                        } else {
                            statement.bindString(13, event.extras);  //  ex
                        }
                        if (event.verification == null) {
                            statement.bindNull(14);
                        } else {
                            // The verification object is stored as the bytes its encode() returns,
                            // so the reading side must decode that same format.
                            statement.bindBlob(14, event.verification.encode());  //  verification
                        }
                        statement.bindLong(15, event.version);  //  bLastChange

                        statement.execute();
                        statement.clearBindings();
                    }

                    // Reached only when every row executed; otherwise endTransaction in finally
                    // rolls back the whole batch, and the statement is closed either way.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    statement.close();
                }
                // Runs after the commit on the worker thread; a null callback is allowed on this
                // path.
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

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
