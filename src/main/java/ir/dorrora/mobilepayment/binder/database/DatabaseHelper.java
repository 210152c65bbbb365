/*
 * Opens the local SQLite database named Payment at schema version 15 and creates its single
 * services table, keyed by tran_trace_number.
 */
package ir.dorrora.mobilepayment.binder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "Payment", null, 15);
    }

    private static void createTables(SQLiteDatabase database) {
        String[] sqls = {
                "CREATE TABLE services(tran_trace_number INTEGER PRIMARY KEY,tran_process_code INTEGER )",
        };

        for (String sql : sqls)
            database.execSQL(sql);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Any version change drops the services table and builds it again, so stored rows are lost on
     * upgrade.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS services");
        createTables(db);
    }
}
