/*
 * Keeps per-channel gap records in the hole table, each row holding a channel id (cId) and start
 * and end sequences (sSeq, eSeq). Each public method wraps its database work in a
 * PrioritizedRunnable and puts it on WriteQueue.queue, so no work happens on the calling thread
 * and results arrive only through callbacks. Saves write a batch in one transaction and then queue
 * deletion of ids whose holes have become empty.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class HoleTable {
    /**
     * Wraps one hole in a one-element list so it takes the same batch path.
     */
    public static void saveHole(final ConversationData hole){
        saveHoles(new ArrayList<ConversationData>() {{
            add(hole);
        }});
    }

    public static void saveHoles(final List<ConversationData> holes) {
        // Null or empty input queues nothing.
        if (holes==null || holes.size()==0) return;
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // Compiled once and reused for every hole; bindings are cleared after each execute
                // so one hole's values don't carry into the next.
                SQLiteStatement insertStmt = database.compileStatement(" INSERT OR REPLACE INTO hole(_id,cId,sSeq,eSeq ) VALUES (?1,?2,?3 ,?4)");
                ArrayList<String> idsToDelete = new ArrayList<>();
                try {
                    // All inserts commit together; if any throws, setTransactionSuccessful is
                    // skipped and endTransaction rolls the batch back.
                    database.beginTransaction();
                    for (ConversationData hole:holes){
                        // A hole whose ends differ by 1 or less, e.g. sSeq 5 and eSeq 6, counts as
                        // empty: it is not written, and if it has an id that id is queued for
                        // deletion.
                        if (hole.endSeq - hole.startSeq <= 1){
                            // delete empty hole
                            if (hole.id!=null) {
                                idsToDelete.add(String.valueOf(hole.id));
                            }
                            continue;
                        }
                        if (hole.id != null) insertStmt.bindLong(1, hole.id.intValue());
                        else insertStmt.bindNull(1);
                        insertStmt.bindLong(2, hole.cid);
                        insertStmt.bindLong(3, hole.startSeq);
                        insertStmt.bindLong(4, hole.endSeq);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    insertStmt.close();
                }
                // Deletion runs as a separate queued task after the transaction ends, not inside
                // it.
                if (idsToDelete.size()>0) {
                    String[] toDeletes = idsToDelete.toArray(new String[idsToDelete.size()]);
                    if (toDeletes==null || toDeletes.length==0)return;
                    WriteQueue.queue.putSafely(new DeleteIdsTask(toDeletes));
                }
            }
        });
    }

    public static void queryHoles(final long channelId, final Long maxStartSeq, final Long minEndSeq, final CursorCallback callback) {
        // At least one bound is required, checked on the caller's thread before anything is
        // queued.
        if (minEndSeq == null && maxStartSeq == null)
            throw new IllegalArgumentException("you must declare one of size in hole");
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // With minEndSeq 10 and maxStartSeq 20 the filter becomes cId=? AND (eSeq>=10 AND
                // sSeq<=20), i.e. holes reaching into 10..20, ordered by start.
                String sql = "SELECT * FROM hole WHERE cId=? AND (";
                if (minEndSeq!=null) {
                    sql = "SELECT * FROM hole WHERE cId=? AND (eSeq>=" + minEndSeq + " ";
                    if (maxStartSeq!=null) sql+="AND ";
                }
                if (maxStartSeq!=null) sql+="sSeq<="+maxStartSeq;
                sql+=") ORDER BY sSeq ASC ";

                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
                Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(channelId)});
                // Nothing here closes the cursor; the callback receives it as is.
                callback.onResult(cursor);
            }
        });
    }

    public static void updateHole(final long channelId, final long oldStartSeq, final long oldEndSeq, final long newStartSeq, final long newEndSeq) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // Matches the row by channel and its exact old bounds, not by id; if no row has
                // that pair, nothing changes.
                String sql = "UPDATE hole SET sSeq=? ,eSeq=? WHERE cId=? AND sSeq=? AND eSeq=?";
                String[] selectionArgs = new String[]{String.valueOf(newStartSeq), String.valueOf(newEndSeq), String.valueOf(channelId), String.valueOf(oldStartSeq), String.valueOf(oldEndSeq)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, selectionArgs);
            }
        });
    }

    public static void deleteHole(final long channelId, final Long startSeq, final Long endSeq) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String sql = "DELETE FROM hole WHERE cId=? AND sSeq=? AND eSeq=?";
                String[] selectionArgs = new String[]{String.valueOf(channelId), String.valueOf(startSeq), String.valueOf(endSeq)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, selectionArgs);
            }
        });
    }

    public static void trimBefore(final long channelId, final Long seq) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // Order matters: holes ending at or before seq are dropped first, then starts at
                // or before seq move up to seq. With seq 100, 80..95 is deleted and 90..120
                // becomes 100..120; clamping first would turn 80..95 into 100..95.
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("DELETE FROM hole WHERE eSeq<=? AND cId=?", new String[]{String.valueOf(seq), String.valueOf(channelId)});
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("UPDATE hole SET sSeq=? WHERE sSeq<=? AND cId=?", new String[]{String.valueOf(seq), String.valueOf(seq), String.valueOf(channelId)});
            }
        });
    }
}
