/*
 * Reads, saves and deletes rows of the pendingChatReq table, each as a PrioritizedRunnable put on
 * WriteQueue.queue, so every call returns before its SQL runs. A notification's level is stored in
 * convType minus one, and loadPendingRequests applies the same shift to its argument, so callers
 * pass the unshifted value to both. Batch saves and deletes each use one compiled statement inside
 * one transaction.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class PendingChatStore {

    /**
     * Hands the callback an open cursor over the matching rows on the queue thread; this method
     * never closes it, so the callback owns it. convType 2 queries stored value 1.
     */
    public static void loadPendingRequests(final int convType, final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public final void run() {
                String[] args = {String.valueOf(convType - 1)};
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT * FROM pendingChatReq WHERE convType=?", args);
                callback.onResult(cursor);
            }
        });
    }

    /**
     * Unlike deletePendingRequests, a null list is not checked and throws; an empty one returns
     * without queuing anything.
     */
    public static void savePendingRequests(final ArrayList<Notification2> notifications) {

        if (notifications.size() == 0)
            return;

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public final void run() {

                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // Positions map _id to userId, cId to targetId, pVal to title, convType to level -
                // 1 and pStatus to kind; OR REPLACE overwrites a row with the same key.
                SQLiteStatement statement = db.compileStatement(" INSERT OR REPLACE INTO pendingChatReq("
                        + "_id"
                        + ","
                        + "cId"
                        + ","
                        + "pVal"
                        + ","
                        + "convType"
                        + ","
                        + "pStatus "
                        + ") VALUES (?1,?2,?3,?4,?5)");

                try {
                    // If any row fails, setTransactionSuccessful is skipped and endTransaction
                    // rolls back the whole batch.
                    db.beginTransaction();
                    for (Notification2 notif : notifications) {

                        if (notif.userId != null)
                            statement.bindLong(1, notif.userId);
                        else
                            statement.bindNull(1);

                        statement.bindLong(2, notif.targetId);
                        if (notif.title == null)
                            statement.bindNull(3);
                        else
                            statement.bindString(3, notif.title);

                        // For example, level 3 is stored as convType 2.
                        statement.bindLong(4, notif.level - 1);
                        statement.bindLong(5, notif.kind);

                        statement.execute();
                        statement.clearBindings();
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    statement.close();
                }
            }
        });
    }

    public static void deletePendingRequests(final ArrayList<Notification2> notifications) {

        if (notifications == null || notifications.size() == 0)
            return;

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public final void run() {

                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // pVal uses IS instead of = so a null title matches rows whose pVal is NULL; with
                // = such rows would never match. Rows are chosen by cId, pStatus and pVal only, so
                // matching rows of every convType and _id go together.
                SQLiteStatement statement = db.compileStatement(" DELETE FROM pendingChatReq WHERE cId=?1 AND pStatus=?2 AND pVal IS ?3");
                try {

                    db.beginTransaction();
                    for (int i = 0; i < notifications.size(); i++) {

                        statement.bindLong(1, notifications.get(i).targetId);
                        statement.bindLong(2, notifications.get(i).kind);
                        if (notifications.get(i).title == null)
                            statement.bindNull(3);
                        else
                            statement.bindString(3, notifications.get(i).title);

                        statement.execute();
                        statement.clearBindings();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    statement.close();
                }
            }
        });
    }

    /**
     * Removes every pending request for the chat, whatever its kind or type.
     */
    public static void deletePendingRequestsByChat(final long chatId) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public final void run() {
                String[] args = {String.valueOf(chatId)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("DELETE FROM pendingChatReq WHERE cId=?", args);

            }
        });
    }
}
