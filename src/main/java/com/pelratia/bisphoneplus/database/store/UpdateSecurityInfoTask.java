/*
 * Rewrites one message row, found by chatId and its old seq. The row gets newSeq, a status ordinal
 * and the encoded securityInfo, and its asmud column is cleared to NULL. The constructor stores
 * the values in final fields until the task runs.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.conv.type.SecurityInfo;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class UpdateSecurityInfoTask extends PrioritizedRunnable {
    final Long chatId;
    final Long seq;

    final Long newSeq;
    final ChatMessage.Status status;
    final SecurityInfo info;

    public UpdateSecurityInfoTask(Long newSeq,
                                  ChatMessage.Status status,
                                  SecurityInfo info,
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
        // Parameters are newSeq, status and securityInfo for the SET part, then chatId and the old
        // seq for the WHERE clause. A seq that matches no row updates nothing.
        SQLiteStatement updateStatement =
                database.compileStatement(
                        "UPDATE msg SET seq=? , status=?,securityInfo=?," +
                                "asmud= NULL WHERE cId=? AND seq=?");

        try {
            // The transaction wraps one statement, so a failed execute is rolled back by
            // endTransaction and finally still closes the statement.
            database.beginTransaction();
            updateStatement.bindLong(1, newSeq);
            // Status is stored as its enum ordinal, so reordering ChatMessage.Status changes what
            // stored values mean.
            updateStatement.bindLong(2, status.ordinal());
            // A null info is written as SQL NULL, which clears any earlier security info on the
            // row. Otherwise SecurityInfo.ADAPTER.encode turns the object into bytes stored as a
            // blob.
            if (info == null) {
                updateStatement.bindNull(3);
            } else {
                updateStatement.bindBlob(3, SecurityInfo.ADAPTER.encode(info));
            }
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
