/*
 * Rewrites one message row, found by chatId and its old seq. The row gets newSeq, a status ordinal
 * and the given body bytes in msgInfo, and its asmud column is cleared to NULL. The constructor
 * stores the values in final fields until the task runs.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class UpdateMessageBodyTask extends PrioritizedRunnable {
    final Long newSeq;
    final ChatMessage.Status status;
    final byte[] body;
    final Long chatId;
    final Long seq;

    public UpdateMessageBodyTask(Long newSeq,
                                 ChatMessage.Status status,
                                 byte[] body,
                                 Long chatId,
                                 Long seq) {
        this.newSeq = newSeq;
        this.status = status;
        this.body = body;
        this.chatId = chatId;
        this.seq = seq;
    }

    @Override
    public void run() {
        SQLiteDatabase database =
                DatabaseHelper.getInstance(Main.appContext)
                        .openWritableDatabase();
        // Parameters are newSeq, status and the body for the SET part, then chatId and the old seq
        // for the WHERE clause. A seq that matches no row updates nothing.
        SQLiteStatement updateStatement =
                database.compileStatement(
                        "UPDATE msg SET seq=? , status=?,msgInfo=?,asmud= NULL WHERE " +
                                "cId=? AND seq=?");

        try {
            // The transaction wraps one statement, so a failed execute is rolled back by
            // endTransaction and finally still closes the statement.
            database.beginTransaction();
            updateStatement.bindLong(1, newSeq);
            // Status is stored as its enum ordinal, matching how the other msg writers store it.
            updateStatement.bindLong(2, status.ordinal());
            // The body is bound as given, with no encoding step, unlike the forward and security
            // variants.
            updateStatement.bindBlob(3, body);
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
