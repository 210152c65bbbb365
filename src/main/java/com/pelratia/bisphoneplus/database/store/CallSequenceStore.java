package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.Preferences;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class CallSequenceStore {


    /**
     * Stores the provided call sequence row; a null row only notifies the callback.
     *
     * @param preferences  The call sequence row.
     * @param callback     A callback called when the row is saved.
     */
    public static void saveCallSequence(final Preferences preferences, final Callback2<Void> callback) {
        // A null row never reaches the database. The callback is called at once on the caller's
        // thread, so callback must not be null.
        if (preferences == null) {
            callback.onResult(null);
            return;
        }

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                String replace = " INSERT OR REPLACE INTO callSequence(_id,firstSeq,changeSeq,aggregation,lastSeq,seenSeq ) VALUES (?1,?2,?3,?4,?5,?6)";
                SQLiteStatement statement = database.compileStatement(replace);
                try {
                    database.beginTransaction();
                    // The limit fills _id, so it decides which row INSERT OR REPLACE overwrites.
                    // loadCallSequence reads only _id 0.
                    statement.bindLong(1, preferences.limit);
                    statement.bindLong(2, preferences.createdAt);
                    statement.bindLong(3, preferences.updatedAt);
                    statement.bindLong(4, preferences.enabled ? 1 : 0);
                    statement.bindLong(5, preferences.timeout);
                    statement.bindLong(6, preferences.maxDuration);
                    statement.execute();
                    statement.clearBindings();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    statement.close();
                }
                // This runs on the queue thread after the commit, unlike the immediate call on the
                // null path.
                callback.onResult(null);
            }
        });
    }


    /**
     * Queries the call sequence row with id 0.
     *
     * @param callback  A callback called when the query is completed.
     */
    public static void loadCallSequence(final CursorCallback callback) {
        // The row id 0 is fixed inside CallSequenceStore$3 rather than passed in.
        WriteQueue.queue.putSafely(new CallSequenceStore$3(callback));
    }
}
