/*
 * Resolves an oid to a file row id while counting references. An existing row has its nor counter
 * raised; otherwise a new row is inserted with nor 1. Either way the id reaches the callback as an
 * int.
 */
package com.pelratia.bisphoneplus.database.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final public class FileIdTask extends PrioritizedRunnable {
    final String oid;
    final Callback2 callback;

    public FileIdTask(String oid, Callback2 result) {
        this.oid = oid;
        callback = result;
    }

    @Override
    public void run() {
        String query = "SELECT * FROM file WHERE oid=?";
        String[] ids = {oid};
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, ids);
        if (cursor != null) {
            // known file: bump its reference count and reuse its id
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int fileId = cursor.getInt(idIndex);
                int norIndex = cursor.getColumnIndex("nor");
                int nor = cursor.getInt(norIndex);
                // For example, a row with _id 7 and nor 2 becomes nor 3, and the callback gets 7.
                nor++;
                String updateQuery = "UPDATE file SET nor=? WHERE _id=?";
                String[] params = {String.valueOf(nor), String.valueOf(fileId)};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(updateQuery, params);
                cursor.close();
                callback.onResult(fileId);
                return;
            }
            // A cursor with no rows is closed before the insert path runs, and a null cursor goes
            // straight to the insert.
            cursor.close();
        }
        ContentValues cv = new ContentValues(2);
        cv.put("nor", 1);
        cv.put("oid", oid);
        // insert returns the new row id as a long, which is narrowed to int for the callback.
        long id = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().insert("file", null, cv);
        callback.onResult((int) id);

    }

}
