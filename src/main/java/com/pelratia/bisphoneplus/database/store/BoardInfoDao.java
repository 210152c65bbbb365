/*
 * Persists board metadata in the boardInfo table through tasks run on WriteQueue's worker thread.
 * saveBoardInfos writes a batch through one prepared twenty-parameter upsert in a single
 * transaction and then calls an optional callback; deleteBoardInfo removes the row for one board
 * id.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class BoardInfoDao {

    /**
     * An empty list returns without queuing anything and without calling the callback, so a caller
     * waiting on it for that case gets no signal.
     */
    public static void saveBoardInfos(final List<BoardInfo2> boardInfos, final Callback2<Void> callback) {
        if (boardInfos.size() == 0) {
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();

                // Parameters run from ?1 for bid to ?20 for tags, in column-list order; the field
                // names bound below differ from the column names, so any change must keep the
                // order of both lists in step.
                SQLiteStatement s = db.compileStatement(
                    " INSERT OR REPLACE INTO boardInfo" + "(bid,pId,memPer,subType,discoverable,lockContent,cover,avatar,bio,name,state,bType," +
                        "capacity,roleState,invitedCount,memberCount,subscriberChange,iterationToken,category,tags ) VALUES " +
                        "(?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16,?17,?18,?19,?20)");
                try {
                    db.beginTransaction();
                    for (BoardInfo2 bi : boardInfos) {
                        s.bindLong(1, bi.boardId);   // bid
                        if (bi.title == null) {
                            s.bindNull(2);
                        } else {
                            s.bindString(2, bi.title);  //  pId
                        }
                        s.bindLong(3, bi.maxSubscribers);  //  memPer
                        s.bindLong(4, bi.subscriptionType.getValue());  //  subType
                        // Booleans are stored as 1 or 0: archived goes to discoverable and open
                        // goes to lockContent.
                        s.bindLong(5, bi.archived ? 1L : 0L);  //  discoverable
                        s.bindLong(6, bi.open ? 1L : 0L);  //  lockContent
                        if (bi.link == null) {
                            s.bindNull(7);
                        } else {
                            s.bindString(7, bi.link);  //  cover
                        }
                        if (bi.topic == null) {
                            s.bindNull(8);
                        } else {
                            s.bindString(8, bi.topic);  //  avatar
                        }
                        if (bi.ownerName == null) {
                            s.bindNull(9);
                        } else {
                            s.bindString(9, bi.ownerName);  //  bio
                        }
                        if (bi.description == null) {
                            s.bindNull(10);
                        } else {
                            s.bindString(10, bi.description);  //  name
                        }
                        // lifecycle is saved by ordinal, and QueryActiveBoardInfosTask matches on
                        // those ordinals, so reordering BoardLifecycle constants changes which
                        // stored rows count as active; boardType and role use their getValue()
                        // codes instead.
                        s.bindLong(11, bi.lifecycle.ordinal());  //  state
                        s.bindLong(12, bi.boardType.getValue());
                        s.bindLong(13, bi.subscriberCount);  //  capacity
                        s.bindLong(14, bi.role.getValue());
                        s.bindLong(15, bi.unreadCount);  //  invitedCount
                        s.bindLong(16, bi.pendingCount);  //  memberCount
                        s.bindLong(17, bi.priority);  //  subscriberChange
                        // expiresAt is boxed: null becomes SQL NULL, and any other value is
                        // unboxed into a long.
                        if (bi.expiresAt == null) {
                            s.bindNull(18);
                        } else {
                            s.bindLong(18, bi.expiresAt);  //  iterationToken
                        }
                        if (bi.tagsText == null) {
                            s.bindNull(19);
                        } else {
                            s.bindString(19, bi.tagsText);  //  category
                        }
                        // packTags() supplies the blob for the last column and is called once per
                        // row; a null result stores NULL.
                        byte[] _tags = bi.packTags();
                        if (_tags == null) {
                            s.bindNull(20);
                        } else {
                            s.bindBlob(20, _tags);  //  tags
                        }
                        s.execute();
                        s.clearBindings();
                    }

                    // Skipped if any row throws, in which case the finally block rolls back every
                    // row of the batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    s.close();
                }
                // Reached only after a committed transaction, on the worker thread.
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Deletes by bid with no callback, so callers cannot observe when it finishes.
     */
    public static void deleteBoardInfo(final long boardId) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM boardInfo WHERE bid=?";
                String[] args = { String.valueOf(boardId) };
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
            }
        });
    }
}
