package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Static helpers for the boardMember table. Every method queues its work on WriteQueue.queue and
 * returns at once, so any result arrives only through a callback, on the queue's thread.
 */
public final class BoardMemberStore {


    /**
     * Saves the provided board members into the database.
     *
     * @param members  The list of subscribers.
     * @param callback A callback called when the members are saved.
     */
    public static void saveMembers(final List<SubscriberSnapshot> members, final Callback2<Void> callback) {
        // An empty list returns without queuing anything, so the callback is never called in that
        // case.
        if (members.size() == 0)
            return;

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                String replace = " INSERT OR REPLACE INTO boardMember(bId,iId,role,status,syncState ) VALUES (?1,?2,?3,?4,?5)";
                SQLiteStatement statement = database.compileStatement(replace);
                // All members are written in one transaction. If a bind or execute throws, nothing
                // is committed and the callback is skipped.
                try {
                    database.beginTransaction();
                    for (SubscriberSnapshot mem : members) {
                        // Columns in order: board id, subscriber id, role value, state value, and
                        // syncState 1 when the member is active, otherwise 0.
                        statement.bindLong(1, mem.boardId);
                        statement.bindLong(2, mem.subscriberId);
                        statement.bindLong(3, mem.role.getValue());
                        statement.bindLong(4, mem.state.getValue());
                        statement.bindLong(5, mem.active ? 1 : 0);
                        statement.execute();
                        // Bindings are cleared so that values from one member cannot carry over
                        // into the next row.
                        statement.clearBindings();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    // endTransaction runs even when an exception is thrown, rolling back unless
                    // setTransactionSuccessful was reached. The statement is closed only after
                    // that.
                    database.endTransaction();
                    statement.close();
                }
                // This is reached only after a committed transaction. A null callback is allowed.
                if (callback != null) callback.onResult(null);
            }
        });
    }

    /**
     * Removes the provided board members from the database.
     *
     * @param boardId        The id of the board.
     * @param subscriberIds  The ids of the subscribers to be removed.
     * @param callback       A callback called when the members are deleted.
     */
    public static void deleteMembers(final long boardId, final List<Long> subscriberIds, final Callback2<Void> callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                String delete = "DELETE FROM boardMember WHERE bId=?1 AND iId=?2";
                SQLiteStatement statement = database.compileStatement(delete);
                try {
                    database.beginTransaction();
                    // Every id is deleted within a single transaction. An empty list still commits
                    // and still calls the callback.
                    for (long subId : subscriberIds) {
                        statement.bindLong(1, boardId);
                        statement.bindLong(2, subId);
                        statement.execute();
                        statement.clearBindings();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    statement.close();
                }
                if (callback != null) callback.onResult(null);
            }
        });
    }

    /**
     * Removes the members of the specified board with the specified state.
     *
     * @param boardId  The id of the board.
     * @param state    The state of the subscribers.
     */
    public static void deleteMembersByStatus(final long boardId, final SubscriberState state) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM boardMember WHERE bId=? AND status=?";
                String[] args = {String.valueOf(boardId), String.valueOf(state.getValue())};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
            }
        });
    }

    /**
     * Removes the provided board's members.
     *
     * @param boardId  The id of the board.
     */
    public static void deleteMembersOfBoard(final long boardId) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM boardMember WHERE bId=?";
                String[] args = {String.valueOf(boardId)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
            }
        });
    }

    /**
     * Modifies the specified subscriber's role for the specified board.
     *
     * @param boardId  The id of the board.
     * @param iId      The id of the subscriber.
     * @param role     The new role of the subscriber on the specified board.
     */
    public static void updateMemberRole(final long boardId, final long iId, final SubscriberRole role) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // Changing the role resets syncState to 0, so the row is returned again by the
                // syncState=0 query in BoardMemberStore$3.
                String query = "UPDATE boardMember SET role=?,syncState=0 WHERE bId=? AND iId=?";
                String[] args = {String.valueOf(role.getValue()), String.valueOf(boardId), String.valueOf(iId)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
            }
        });
    }

    /**
     * Updates the synchronization state of the provided subscriber for the specified board.
     *
     * @param boardId  The id of the board.
     * @param iId      The id of the subscriber.
     */
    public static void markMemberSynced(final long boardId, final long iId) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // Sets syncState to 1, the opposite of the 0 that role and status updates write.
                String query = "UPDATE boardMember SET syncState=? WHERE bId=? AND iId=?";
                String[] args = {"1", String.valueOf(boardId), String.valueOf(iId)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
            }
        });
    }

    /**
     * Queries the number of members on the specified board with the provided status.
     *
     * @param boardId     The id of the board.
     * @param status      The status of the members.
     * @param boardCursor A callback called when the data are queried.
     */
    public static void queryMemberCount(final long boardId, final SubscriberState status, final CursorCallback boardCursor) {
        // The count runs on the same queue as the writes. The single result row holds the count in
        // column 0.
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "SELECT count(*) FROM boardMember WHERE bId=? AND status=?";
                String[] args = {String.valueOf(boardId), String.valueOf(status.getValue())};
                SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
                Cursor cursor = database.rawQuery(query, args);
                // The cursor is passed on unclosed, so the callback owns it and has to close it.
                boardCursor.onResult(cursor);
            }
        });
    }
}
