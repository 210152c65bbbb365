/*
 * Puts callPending writes on the shared write queue. One task deletes the rows of a given call
 * type, and the other inserts or replaces a single row. Both subtract one from the caller's type
 * before it reaches the table, so the two methods agree on what is stored for each type.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.CallPending;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class CallPendingStore {

    /**
     * Deletes the call-pending items with the provided call type.
     *
     * @param callType  The type of the call.
     */
    public static void deleteCallPendingOfType(final int callType) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // The type is joined into the SQL text rather than bound. It is shifted down by
                // one to match saveCallPending; for example, callType 3 deletes the rows stored
                // with type 2.
                String query = "DELETE FROM callPending WHERE type = " + (callType - 1) + ";";
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query);
            }
        });
    }

    /**
     * Stores the provided call-pending item into the database.
     *
     * @param callPending  The call-pending item.
     */
    public static void saveCallPending(final CallPending callPending) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                String replace = " INSERT OR REPLACE INTO callPending(_id,seq,type ) VALUES (?1,?2,?3)";
                SQLiteStatement statement = database.compileStatement(replace);
                try {
                    database.beginTransaction();
                    // bindString receives only non-null values; a missing seq is written as SQL
                    // NULL.
                    if (callPending.seq == null)
                        statement.bindNull(2);
                    else
                        statement.bindString(2, callPending.seq);
                    // The stored type is one less than callPending.type, so type 1 is stored as 0;
                    // deleteCallPendingOfType applies the same shift.
                    statement.bindLong(3, callPending.type - 1);
                    statement.execute();
                    statement.clearBindings();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    statement.close();
                }
            }
        });
    }
}
