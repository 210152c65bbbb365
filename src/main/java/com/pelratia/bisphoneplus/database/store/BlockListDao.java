/*
 * Writes the blockList table by queuing work on WriteQueue, whose QueueWorker thread runs each
 * task later, so both methods return before the database changes. insertBlocked upserts a batch of
 * contact ids in one transaction; removeBlocked deletes one id and then reports back through its
 * callback on the worker thread.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class BlockListDao {

    public static void insertBlocked(final Long[] contactIds) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();

                // Compiled once and rebound for each id; if a cId conflicts with a table
                // constraint, OR REPLACE replaces the existing row instead of failing.
                SQLiteStatement s = db.compileStatement(" INSERT OR REPLACE INTO blockList" + "(cId ) VALUES (?1)");
                try {
                    db.beginTransaction();
                    for (Long contact : contactIds) {
                        // Unboxes the Long, so a null element throws here;
                        // setTransactionSuccessful is then skipped, endTransaction rolls back
                        // every row of the batch, and QueueWorker logs the exception.
                        s.bindLong(1, contact);
                        s.execute();
                        s.clearBindings();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    s.close();
                }
            }
        });
    }

    public static void removeBlocked(final long contactId, final Callback2<Void> callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM blockList WHERE cId=?";
                String[] args = { String.valueOf(contactId) };
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
                // The callback is called with no null check, so callers must pass one.
                callback.onResult(null);
            }
        });
    }
}
