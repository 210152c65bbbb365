/*
 * Reads and writes rows of the msg table, where the queries locate each row by a chat id in cId
 * and a sequence number in seq. Writes that touch several rows run inside one transaction and
 * reuse one compiled statement per row, so a failure rolls back the whole batch. Queries hand an
 * open Cursor to a CursorCallback and never close it themselves, so closing falls to the callback.
 * Message status is stored as the ordinal of ChatMessage.Status, so reordering that enum changes
 * the meaning of rows already stored.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.stat.type.MessageStatBySeq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Static data-access methods for the msg table. Every method queues its SQL on
 * WriteQueue.queue and returns immediately, so callbacks run later on the executor's thread.
 */
public final class MessageDao {
    /**
     * Wraps the one message in a single-item list and defers to insertMessages, so the same
     * transaction and callback rules apply.
     */
    public static void insertMessage(
            ChatMessage message, Callback2<Void> callback) {
        insertMessages(new ArrayList<ChatMessage>() {
            {
                add(message);
            }
        }, callback);
    }

    /**
     * Inserts each message with INSERT OR REPLACE, so a row that collides with an existing one on
     * a table constraint replaces it, and calls the callback with null once all rows are
     * committed.
     */
    public static void insertMessages(
            List<ChatMessage> messages, Callback2<Void> callback) {
        // On null or empty input the callback runs at once on the calling thread and nothing is
        // queued.
        if (messages == null || messages.size() == 0) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database =
                        DatabaseHelper.getInstance(Main.appContext)
                                .openWritableDatabase();
                // Parameters are numbered to match the column list: cId takes messageId, iid takes
                // modifiedTime, fileId takes flags, msgInfo takes bodyBytes, viewCount takes
                // attachCount, asmud takes senderId and extraInfo takes getReplyJson().
                SQLiteStatement insertStatement = database.compileStatement(
                        " INSERT OR REPLACE INTO msg" +
                                "(cId,seq,status,type,timestamp,iid,text," +
                                "fileId,msgInfo,forwardInfo,viewCount,forwardCount," +
                                "changeInfo,securityInfo,asmud,extraInfo " +
                                ") VALUES " +
                                "(?1,?2,?3,?4,?5,?6,?7," +
                                "?8,?9,?10,?11,?12,?13," +
                                "?14,?15,?16)");
                try {
                    // One transaction holds every row; if any execute throws,
                    // setTransactionSuccessful is skipped, endTransaction rolls back the whole
                    // list and the callback is not reached.
                    database.beginTransaction();
                    for (ChatMessage message : messages) {
                        insertStatement.bindLong(1, message.messageId);
                        insertStatement.bindLong(2, message.sequence);
                        // Status is stored as its enum ordinal, not its name.
                        insertStatement.bindLong(3,
                                message.status.ordinal());
                        insertStatement.bindLong(4,
                                message.msgType.getValue());
                        insertStatement.bindLong(5, message.timestamp);
                        insertStatement.bindLong(6, message.modifiedTime);
                        if (message.text == null) {
                            insertStatement.bindNull(7);
                        } else {
                            insertStatement.bindString(7, message.text);
                        }

                        insertStatement.bindLong(8, message.flags);
                        insertStatement.bindBlob(9, message.bodyBytes);
                        // Columns 10, 13 and 14 stay unbound when their bytes are null, and
                        // because bindings were cleared after the previous row they are written as
                        // NULL.
                        if (message.forwardBytes != null) {
                            insertStatement.bindBlob(10, message.forwardBytes);
                        }
                        insertStatement.bindLong(11, message.attachCount);
                        insertStatement.bindLong(12, message.forwardCount);
                        if (message.changeBytes != null) {
                            insertStatement.bindBlob(13, message.changeBytes);
                        }
                        if (message.securityBytes != null) {
                            insertStatement.bindBlob(14, message.securityBytes);
                        }
                        if (message.senderId == null) {
                            insertStatement.bindNull(15);
                        } else {
                            insertStatement.bindLong(15, message.senderId);
                        }
                        if (message.getReplyJson() == null) {
                            insertStatement.bindNull(16);
                        } else {
                            insertStatement.bindString(16,
                                    message.getReplyJson());
                        }
                        insertStatement.execute();
                        // clearBindings resets every parameter to NULL, so a forwardBytes,
                        // changeBytes or securityBytes value bound for one message never carries
                        // into the next message whose field is null.
                        insertStatement.clearBindings();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    // Ending the transaction and closing the statement sit in finally, so the
                    // compiled statement is released even when a row fails.
                    database.endTransaction();
                    insertStatement.close();
                }
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Deletes the rows of one chat whose seq is in selectSeq in one statement; on null or empty
     * input it returns without queueing and without calling the callback.
     */
    public static void deleteMessagesBySeq(
            final Long[] selectSeq, final long chatId,
            final Callback2<Void> callback) {
        if (selectSeq == null || selectSeq.length == 0) {
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // chatId is a long and is spliced into the SQL text directly, while the seq values
                // are bound, so the number of placeholders must equal selectSeq.length.
                String deleteSQL = "DELETE FROM msg WHERE cId = " + chatId +
                        " AND seq IN (" +
                        WriteQueue.placeholders(selectSeq.length) + ")";
                SQLiteDatabase database =
                        DatabaseHelper.getInstance(Main.appContext)
                                .openWritableDatabase();
                database.execSQL(deleteSQL, selectSeq);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Loads messages of one chat around seq: direction 0 takes rows after seq, 1 rows at or before
     * it, 2 rows on both sides and 3 the single row at seq, while withOuter adds every row of the
     * chat with seq below zero.
     */
    public static void queryMessagesByDirection(
            final long chatId, final long seq, final int direction,
            final int limit, final boolean withOuter,
            final CursorCallback callback) {
        // Only the upper bound is checked, and the exception is thrown on the caller's thread
        // before anything is queued.
        if (direction > 3) {
            throw new IllegalArgumentException("direction must be between 0-3");
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String sql = "SELECT * FROM msg WHERE cId=? ";
                // Arguments are added in the order their ? marks appear in the final SQL, so each
                // case adds its own before the withOuter part appends its two.
                List<String> queryArgs = new ArrayList<>();
                switch (direction) {
                    case 0: {//Forward
                        // Example with seq 100 and limit 20: up to 20 rows with seq 101 and above,
                        // lowest first. The limit is concatenated into the text, not bound.
                        sql += " AND seq>?  ORDER BY seq ASC LIMIT " + limit;
                        if (withOuter) {
                            // SQLite rejects ORDER BY or LIMIT on a select that is followed by
                            // UNION, so the paged select is wrapped as a subquery before the outer
                            // union is appended.
                            sql = "SELECT * FROM ( " + sql + ")";
                        }
                        queryArgs.add(String.valueOf(chatId));
                        queryArgs.add(String.valueOf(seq));
                        break;
                    }

                    case 1: {//Backward
                        // The bound 0 keeps seq above zero, so zero and negative seqs never enter
                        // this page; with seq 100 and limit 20 it yields seq 100 downward, at most
                        // 20 rows, highest first.
                        sql += "AND seq<=? AND seq>? ORDER BY seq DESC LIMIT "
                                + limit;
                        if (withOuter) {
                            sql = "SELECT * FROM ( " + sql + ")";
                        }
                        queryArgs.add(String.valueOf(chatId));
                        queryArgs.add(String.valueOf(seq));
                        queryArgs.add("0");
                        break;
                    }

                    case 2: { //Backward + Forward
                        // Both halves are built as subqueries, so no extra wrapping is needed when
                        // withOuter appends another UNION.
                        sql = "SELECT * FROM (" + sql;
                        // Each side gets half the limit by integer division: limit 20 gives up to
                        // 10 rows at or above seq and up to 10 below it but above zero, and limit
                        // 5 gives 2 and 2.
                        sql += "AND seq>=? ORDER BY seq ASC LIMIT " +
                                (limit / 2) + ")";
                        sql += " UNION SELECT * FROM ( SELECT * FROM msg " +
                                "WHERE cId=? AND seq<? AND seq >? ORDER BY " +
                                "seq DESC LIMIT " + (limit / 2) + ")";

                        queryArgs.add(String.valueOf(chatId));
                        queryArgs.add(String.valueOf(seq));
                        queryArgs.add(String.valueOf(chatId));
                        queryArgs.add(String.valueOf(seq));
                        queryArgs.add("0");
                        break;
                    }
                    case 3: {// Single item
                        // This select has no ORDER BY or LIMIT, so the outer UNION can follow it
                        // without wrapping.
                        sql += "AND seq=? ";
                        queryArgs.add(String.valueOf(chatId));
                        queryArgs.add(String.valueOf(seq));
                        break;
                    }
                }

                // Adds every row of the chat with seq below zero. UNION drops rows that appear in
                // more than one part, and the combined result has no ORDER BY of its own.
                if (withOuter) {
                    sql += " UNION SELECT * FROM ( SELECT * FROM msg " +
                            "WHERE cId=? AND seq<? ORDER BY seq ASC )";
                    queryArgs.add(String.valueOf(chatId));
                    queryArgs.add("0");
                }

                // The readable database serves this query, and the cursor is passed to the
                // callback still open.
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                        .openReadableDatabase().rawQuery(sql, queryArgs
                                .toArray(new String[queryArgs.size()]));
                callback.onResult(cursor);
            }
        });
    }

    /**
     * Returns every row of the chat with seq below zero, highest first (for example -1, -2, -3),
     * with no limit. The 0 is passed as a bind argument rather than written into the SQL.
     */
    public static void queryLatestMessages(final long chatId, final
    CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String[] whereArgs = new String[]{String.valueOf(chatId),
                        "0"};

                String sql = "SELECT * FROM msg WHERE cId=? AND seq<? ORDER" +
                        " BY seq DESC ";
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                        .openReadableDatabase().rawQuery(sql, whereArgs);
                callback.onResult(cursor);
            }
        });
    }

    /**
     * Deletes the rows of one chat with seq at or below the given value, including every negative
     * seq. A null seq drops the seq condition and removes the whole chat. This method takes no
     * callback.
     */
    public static void deleteMessagesUpToSeq(final long chatId,
                                             final Long seq) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                List<String> whereArgList = new ArrayList<>();
                whereArgList.add(String.valueOf(chatId));
                String delete = "DELETE FROM msg WHERE cId=?";
                if (seq != null) {
                    delete += " AND seq<=?";
                    whereArgList.add(String.valueOf(seq));
                }

                SQLiteDatabase database =
                        DatabaseHelper.getInstance(Main.appContext)
                                .openWritableDatabase();
                database.execSQL(delete, whereArgList.toArray(new String[0]));
            }
        });
    }

    /**
     * Sets viewCount and forwardCount for each listed seq of one chat inside one transaction. A
     * seq that matches no row updates nothing and raises no error, and any exception rolls back
     * the whole list.
     */
    public static void updateMessageStats(
            final Long chatId, final List<MessageStatBySeq> messageStats) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database =
                        DatabaseHelper.getInstance(Main.appContext)
                                .openWritableDatabase();
                SQLiteStatement updateStatement = database.compileStatement(
                        "UPDATE msg SET viewCount=? , forwardCount=? WHERE " +
                                "cId=? AND seq=?");
                try {
                    database.beginTransaction();
                    for (MessageStatBySeq messageStat : messageStats) {
                        updateStatement.bindLong(1,
                                messageStat.stat.view.intValue());
                        updateStatement.bindLong(2,
                                messageStat.stat.forward.intValue());
                        // chatId is the same for every row and is rebound each time because
                        // clearBindings wiped it after the previous row.
                        updateStatement.bindLong(3, chatId);
                        updateStatement.bindLong(4, messageStat.sequence);
                        updateStatement.execute();
                        updateStatement.clearBindings();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    updateStatement.close();
                }
            }
        });
    }

    /**
     * Moves the row at (chatId, seq) to newSeq, stores the new status ordinal and clears asmud to
     * NULL.
     */
    public static
    void updateMessageSeqAndStatus(
            final Long chatId, final Long seq, final Long newSeq,
            final ChatMessage.Status status) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String sql =
                        "UPDATE msg SET seq=? , status=?,asmud= NULL WHERE " +
                                "cId=? AND seq=?";
                // Arguments follow the ? marks: newSeq and status for the SET part, then chatId
                // and the old seq that select the row.
                String[] whereArgs = new String[] {String.valueOf(newSeq),
                        String.valueOf(status.ordinal()),
                        String.valueOf(chatId), String.valueOf(seq)};
                // A constraint violation is logged as NonFatal, with the SQL and arguments, and
                // the row stays unchanged; other exceptions are not caught here.
                try {
                    DatabaseHelper.getInstance(Main.appContext).
                            openWritableDatabase()
                            .execSQL(sql, whereArgs);
                } catch (SQLiteConstraintException e) {
                    String msg = "SQL is: " + sql + " \t\nand whereArgs is: " +
                            Arrays.toString(whereArgs);
                    Main.logger.error(new NonFatal(msg, e));
                }
            }
        });
    }
    // Selects messages of either of the two given types whose status is
    // SENT or RECEIVED, ordered by sequence.
    public static void queryMessagesByTypeAndStatus(
            final long chatId, final int msgType1, final int msgType2,
            final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // ORDER BY seq has no direction, so rows come lowest seq first.
                String query =
                        "SELECT * FROM msg WHERE cId=? AND (type=? OR type=?)" +
                                " AND (status" +
                                " IN ( " +
                                WriteQueue.placeholders(2) +
                                " )) ORDER BY seq";
                // After chatId and the two type values, the SENT and RECEIVED ordinals fill the
                // two placeholders of the IN list.
                String[] whereArgs = new String[]
                        {
                                String.valueOf(chatId), String.valueOf(msgType1),
                                String.valueOf(msgType2),
                                String.valueOf(ChatMessage.Status.SENT.ordinal()),
                                String.valueOf(
                                        ChatMessage.Status.RECEIVED.ordinal())
                        };
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                        .openReadableDatabase().rawQuery(query, whereArgs);
                callback.onResult(cursor);
            }
        });
    }


    /**
     * Replaces msgInfo of the row at (chatId, seq) and sets its status to SENDING whatever it was
     * before.
     */
    public static
    void updateMessageInfo(final Long chatId, final Long seq,
                           final byte[] msgInfo) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {

                SQLiteDatabase database =
                        DatabaseHelper.getInstance(Main.appContext)
                                .openWritableDatabase();
                // Numbered parameters ?1 to ?4 match the bind indexes below, so their order in the
                // text can change without touching the binds.
                String sql = "UPDATE msg SET msgInfo=?1 ,status=?2 " +
                        "WHERE cId=?3 AND seq=?4";
                SQLiteStatement updateStatement =
                        database.compileStatement(sql);
                try {
                    // The transaction wraps one statement, so a failed execute is rolled back and
                    // the statement is still closed in finally.
                    database.beginTransaction();
                    updateStatement.bindBlob(1, msgInfo);
                    updateStatement.bindLong(2,
                            ChatMessage.Status.SENDING.ordinal());
                    updateStatement.bindLong(3, chatId);
                    updateStatement.bindLong(4, seq);
                    updateStatement.execute();
                    updateStatement.clearBindings();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    updateStatement.close();
                }
            }
        });
    }


    /**
     * Finds up to 30 messages across the given chats whose text contains the search string, newest
     * timestamp first. An empty chat list returns without queueing or calling back.
     */
    public static
    void searchMessagesByText(final ArrayList<Long> chatId,
                              final String text,
                              final CursorCallback callback) {
        if (chatId.size() == 0) {
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "SELECT * FROM msg WHERE cId IN ("
                        + WriteQueue.placeholders(chatId.size()) + ") AND " +
                        "text LIKE ? "
                        + "ORDER BY timestamp DESC LIMIT 30";

                // One slot per chat id plus one for the pattern; for example ids [5, 9] and text
                // hi give {"5", "9", "%hi%"}.
                String[] whereArgs = new String[chatId.size() + 1];
                int counter = 0;
                for (Long id : chatId) {
                    whereArgs[counter++] = String.valueOf(id);
                }
                // The text goes into the pattern as typed, so any % or _ in it acts as a LIKE
                // wildcard, and rows whose text is NULL never match.
                whereArgs[counter] = "%" + text + "%";
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                        .openReadableDatabase().rawQuery(query, whereArgs);
                callback.onResult(cursor);
            }
        });
    }
}
