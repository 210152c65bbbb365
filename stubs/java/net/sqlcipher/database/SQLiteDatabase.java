/* Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: hands each call on to android's SQLiteDatabase. The password is not used; nothing is encrypted. */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A database of the SQLCipher stand-in. rawExecSQL also takes the statements of SQLCipher's export
 * of a database into an attached one: ATTACH ... KEY, sqlcipher_export and DETACH.
 */
public class SQLiteDatabase {

    private static final Pattern ATTACH_KEY = Pattern.compile(
            "^\\s*(ATTACH\\s+(?:DATABASE\\s+)?'(?:[^']|'')*'\\s+AS\\s+\\S+)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE = Pattern.compile(
            "^(\\s*CREATE\\s+(?:(?:UNIQUE|TEMP|TEMPORARY|VIRTUAL)\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)",
            Pattern.CASE_INSENSITIVE);

    final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native library here; android's SQLite needs nothing.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        // The cursor factory is dropped along with the password, so rawQuery always wraps
        // android's own cursor; SQLCipher's version hands the factory on to make its cursors.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    /**
     * Runs one statement as it is. The KEY clause of an ATTACH is dropped, and
     * "SELECT sqlcipher_export('name')" copies the schema and rows of main into the attached
     * database of that name.
     */
    public void rawExecSQL(String sql) {
        Matcher attach = ATTACH_KEY.matcher(sql);
        Matcher export = EXPORT.matcher(sql);
        if (attach.matches()) {
            execSQL(attach.group(1));
        } else if (export.matches()) {
            export(export.group(1));
        } else if (sql.trim().regionMatches(true, 0, "SELECT", 0, 6) || sql.trim().regionMatches(true, 0, "PRAGMA", 0, 6)) {
            android.database.Cursor cursor = database.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } else {
            execSQL(sql);
        }
    }

    private void export(String target) {
        List<String[]> objects = new ArrayList<>();
        android.database.Cursor cursor = database.rawQuery(
                "SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%'"
                        + " ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 ELSE 2 END", null);
        try {
            while (cursor.moveToNext()) {
                objects.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        String schema = "\"" + target.replace("\"", "\"\"") + "\".";
        database.beginTransaction();
        try {
            for (String[] object : objects) {
                Matcher create = CREATE.matcher(object[2]);
                if (!create.find()) {
                    continue;
                }
                database.execSQL(create.group(1) + schema + object[2].substring(create.end()));
                if ("table".equals(object[0])) {
                    String table = "\"" + object[1].replace("\"", "\"\"") + "\"";
                    database.execSQL("INSERT INTO " + schema + table + " SELECT * FROM main." + table);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void execSQL(String sql) {
        try {
            database.execSQL(sql);
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw SQLiteConstraintException.wrap(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            database.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw SQLiteConstraintException.wrap(e);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new Cursor(database.rawQuery(sql, selectionArgs));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public void close() {
        database.close();
    }

    /**
     * Only its type is named by callers, who pass null.
     */
    public interface CursorFactory {
    }

    private static final class Cursor extends CursorWrapper implements net.sqlcipher.Cursor {
        Cursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
