/*
 * Task that upserts a batch of CallEntity rows into the call table in one transaction on the
 * worker thread, then calls an optional callback. Each list item is cast to CallEntity and bound
 * to the twelve positional parameters of one compiled statement.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class InsertCallsTask extends PrioritizedRunnable {

    final List entities;
    final Callback2 callback;

    public InsertCallsTask(List entities, Callback2 callback) {
        this.entities = entities;
        this.callback = callback;
    }

    @Override
    public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();

        SQLiteStatement s = db.compileStatement(
            "INSERT OR REPLACE INTO call(seq,call_id,change_seq,app_id,role,iid,pno,type,timestamp,duration,status,price) VALUES " + "(?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12)");
        try {
            db.beginTransaction();

            for (Object item : entities) {
                // Items are cast here, so a list holding any other type fails with
                // ClassCastException and the whole batch is rolled back.
                CallEntity call = (CallEntity) item;
                s.bindLong(1, call.seq);   // seq
                s.bindString(2, call.callId);  //  call_id
                s.bindLong(3, call.changeSeq);  //  change_seq
                // appId, iid, pno, duration and price become SQL NULL when absent, while seq,
                // callId, changeSeq and timestamp are bound without a null check.
                if (call.appId == null) {
                    s.bindNull(4);
                } else {
                    s.bindLong(4, call.appId.intValue());  //  app_id
                }
                // role, type and status are stored by enum ordinal, so the order of those enums'
                // constants is part of the stored format.
                s.bindLong(5, call.role.ordinal());  //  role
                if (call.iid == null) {
                    s.bindNull(6);
                } else {
                    s.bindLong(6, call.iid);  //  iid
                }
                if (call.pno == null) {
                    s.bindNull(7);
                } else {
                    s.bindString(7, call.pno);  //  pno
                }
                s.bindLong(8, call.type.ordinal());  //  type
                s.bindLong(9, call.timestamp);  //  timestamp
                if (call.duration == null) {
                    s.bindNull(10);
                } else {
                    s.bindLong(10, call.duration);  //  duration
                }
                s.bindLong(11, call.status.ordinal());  //  status
                if (call.price == null) {
                    s.bindNull(12);
                } else {
                    s.bindLong(12, call.price);  //  price
                }


                s.execute();
                s.clearBindings();
            }

            // Skipped when any row throws; endTransaction then rolls back the batch, and the
            // statement is closed either way.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            s.close();
        }

        if (callback != null) {
            callback.onResult(null);
        }
    }
}
