/*
 * Rewrites one message row, found by chatId and its old seq. The row gets newSeq, a status ordinal
 * and the encoded forwardInfo, and its asmud column is cleared to NULL. The constructor stores the
 * values in final fields until the task runs.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.comn.type.ForwardInfo;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class UpdateForwardInfoTask extends PrioritizedRunnable {
    final Long newSeq;
    final ChatMessage.Status status;
    final ForwardInfo info;
    final Long chatId;
    final Long seq;

    public UpdateForwardInfoTask(Long newSeq,
                                 ChatMessage.Status status,
                                 ForwardInfo info,
                                 Long chatId,
                                 Long seq) {
        this.newSeq = newSeq;
        this.status = status;
        this.info = info;
        this.chatId = chatId;
        this.seq = seq;
    }

    @Override
    public void run() {
        SQLiteDatabase database =
                DatabaseHelper.getInstance(Main.appContext)
                        .openWritableDatabase();
        // Parameters are newSeq, status and forwardInfo for the SET part, then chatId and the old
        // seq for the WHERE clause. If no row has that seq, nothing changes and no error is
        // raised.
        SQLiteStatement updateStatement =
                database.compileStatement(
                        "UPDATE msg SET seq=? , status=?,forwardInfo=?,asmud= NULL WHERE " +
                                "cId=? AND seq=?");
        try {
            // The transaction wraps one statement; if execute throws, endTransaction rolls it back
            // and finally still closes the statement.
            database.beginTransaction();
            updateStatement.bindLong(1, newSeq);
            // Status is stored as its enum ordinal, so reordering ChatMessage.Status changes what
            // stored values mean.
            updateStatement.bindLong(2, status.ordinal());
            // ForwardInfo.ADAPTER.encode turns the object into the bytes stored in the forwardInfo
            // blob.
            updateStatement.bindBlob(3, ForwardInfo.ADAPTER.encode(info));
            updateStatement.bindLong(4, chatId);
            updateStatement.bindLong(5, seq);
            updateStatement.execute();
            updateStatement.clearBindings();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateStatement.close();
        }
    }
}
