/*
 * Queued task that writes key/value pairs into channelCat, with one insert-or-replace per pair
 * inside a single transaction. The statement is compiled once and rebound for each pair. The
 * finally block ends the transaction and closes the statement whether or not the loop completes.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.StringPair2;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class ChannelCategoryStore$1 extends PrioritizedRunnable {
    final Callback2 callback;
    final List pairs;

    public ChannelCategoryStore$1(List pairs) {
        super();
        // The callback is set to null here, so the check after the transaction never invokes it.
        this.callback = null;
        this.pairs = pairs;
    }

    @Override
    public final void run() {
        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        String replace = " INSERT OR REPLACE INTO channelCat(key,value ) VALUES (?1,?2)";
        SQLiteStatement statement = database.compileStatement(replace);
        try {
            database.beginTransaction();
            // Each element is cast to StringPair2; any other element type throws a
            // ClassCastException partway through, and nothing is committed.
            for (StringPair2 pair : (List<StringPair2>) this.pairs) {
                statement.bindString(1, pair.first);
                statement.bindString(2, pair.second);
                statement.execute();
                statement.clearBindings();
            }
            // The transaction is marked successful only after every pair has executed; an
            // exception skips this line, so endTransaction rolls back every row.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            statement.close();
        }
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
