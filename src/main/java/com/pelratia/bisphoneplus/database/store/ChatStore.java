/*
 * Upserts and updates rows of the encrypted chat table, each write queued as a PrioritizedRunnable
 * on WriteQueue.queue, so callers return at once and the SQL runs later on the queue's thread.
 * saveChat wraps one message and hands it to saveChats, which writes the whole batch in one
 * transaction with one compiled statement and takes ids from nextPlaceholder when a message has no
 * parentId. updateChatSecurity rewrites only the security columns of one row.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class ChatStore {
    /**
     * Last placeholder handed out; starting at 0 keeps every placeholder negative.
     */
    private static long lastPlaceholder = 0;

    /**
     * Returns the negated time in milliseconds, or one below the last value when that is not
     * smaller, so ids strictly decrease: two calls in millisecond 1000 give -1000 then -1001.
     * Synchronized because lastPlaceholder is shared static state.
     */
    private static synchronized long nextPlaceholder() {
        long id = System.currentTimeMillis() * -1;
        if (id >= lastPlaceholder)
            id = lastPlaceholder - 1;
        lastPlaceholder = id;
        return id;
    }

    public static void saveChat(final Message2 message, final Callback2<Void> callback) {

        // A null message is dropped without calling the callback.
        if (message == null)
            return;

        // Double-brace initialisation builds a one-element list so the single-message path reuses
        // the batch code.
        saveChats(new ArrayList<Message2>() {
            {
                add(message);
            }
        }, callback);
    }

    public static void saveChats(final ArrayList<Message2> messages, final Callback2<Void> callback) {

        // An empty batch returns without calling the callback.
        if (messages.size() == 0)
            return;

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public final void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // Compiled once and re-bound for each message; OR REPLACE overwrites a row whose
                // key already exists instead of failing.
                SQLiteStatement statement = database.compileStatement(
                        " INSERT OR REPLACE INTO chat" +
                                "(cId," +
                                "uIId," +
                                "lastSeq," +
                                "sSeenSeq," +
                                "sDelSeq," +
                                "sFirstSeq," +
                                "uSeenSeq," +
                                "uDelSeq," +
                                "mBody," +
                                "mType," +
                                "mStatus," +
                                "shKey," +
                                "secret," +
                                "secureState," +
                                "dfFiledParams," +
                                "mTimestamp " +
                                ") VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16)");
                try {
                    // One transaction per batch: if any step throws, setTransactionSuccessful is
                    // skipped, endTransaction rolls every row back, and the callback is not
                    // called.
                    database.beginTransaction();

                    for (Message2 msg : messages) {
                        {

                            // no id yet: use a negative time-based placeholder
                            if (msg.parentId != null) {
                                statement.bindLong(1, msg.parentId);
                            } else {
                                statement.bindLong(1, nextPlaceholder());
                            }

                            // Columns are bound by position, not name: uIId gets seq, lastSeq gets
                            // sentAt, and so on, and mTimestamp later gets fileSize, as in
                            // UpdateChatRunnable.
                            statement.bindLong(2, msg.seq);
                            statement.bindLong(3, msg.sentAt);
                            statement.bindLong(4, msg.deliveredAt);
                            statement.bindLong(5, msg.readAt);
                            statement.bindLong(6, msg.expiresAt);
                            statement.bindLong(7, msg.pinnedAt);
                            statement.bindLong(8, msg.editedAt);
                            if (msg.text == null)
                                statement.bindNull(9);
                            else
                                statement.bindString(9, msg.text);
                            // state is stored by its ordinal, so reordering its enum constants
                            // changes what saved rows mean.
                            statement.bindLong(10, msg.type.getValue());
                            statement.bindLong(11, msg.state.ordinal());

                            if (msg.senderName == null)
                                statement.bindNull(12);
                            else
                                statement.bindString(12, msg.senderName);

                            if (msg.senderPno == null)
                                statement.bindNull(13);
                            else
                                statement.bindString(13, msg.senderPno);
                            // 0 is stored as NULL, any other value is stored shifted down by one
                            if (msg.retryCount == 0)
                                statement.bindNull(14);
                            else
                                statement.bindLong(14, msg.retryCount - 1);
                            if (msg.payload != null)
                                statement.bindBlob(15, msg.payload);
                            else
                                statement.bindNull(15);

                            statement.bindLong(16, msg.fileSize);
                            statement.execute();
                            // Clears this message's values before the next message is bound.
                            statement.clearBindings();
                        }


                    }
                    database.setTransactionSuccessful();
                    // Called with null on the queue thread, before endTransaction commits.
                    if (callback != null)
                        callback.onResult(null);
                } finally {
                    database.endTransaction();
                    statement.close();
                }
            }
        });
    }


    public static void updateChatSecurity(final long chatId, final int secureState, final String secret, final String shKey, final byte[] fileParams) {

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public final void run() {

                // This case writes secureState - 1 with null for secret, shKey and dfFiledParams,
                // ignoring those arguments, and uses no transaction.
                if (secureState == Message2.MessageKind.KIND_TWO) {
                    String[] args = {String.valueOf(secureState - 1), null, null, null, String.valueOf(chatId)};
                    DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("UPDATE chat SET secureState=? ,secret=? ,shKey=? ,dfFiledParams=? WHERE cId=?", args);

                    return;
                }
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                SQLiteStatement statement = database.compileStatement("UPDATE chat SET secureState=? ,secret=? ,shKey=? ,dfFiledParams=?" + "WHERE cId=?");
                try {
                    database.beginTransaction();
                    // Stored minus one, e.g. 3 becomes 2, the same shift
                    // UpdateChatSecureStateRunnable uses.
                    statement.bindLong(1, secureState - 1);
                    // Null arguments stay unbound, which SQLite treats as NULL, so they clear the
                    // column.
                    if (secret != null)
                        statement.bindString(2, secret);
                    if (shKey != null)
                        statement.bindString(3, shKey);
                    if (fileParams != null)
                        statement.bindBlob(4, fileParams);
                    statement.bindLong(5, chatId);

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
