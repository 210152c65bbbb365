package com.pelratia.bisphoneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start after one whose migration died between the export and the delete of the old plain
 * database: the app starts, and the encrypted database holds the old contacts once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InterruptedMigrationTest.ExportedOnce.class)
public class InterruptedMigrationTest {

    /** The old plain database "bisphone" with one contact, and its export already in place. */
    public static final class ExportedOnce extends Main {
        @Override
        public void onCreate() {
            SQLiteDatabase.loadLibs(this);
            getDatabasePath("bisphone").getParentFile().mkdirs();
            for (String file : new String[]{"bisphone", "bisphone_db_v2"}) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(file), "", null);
                DatabaseHelper.getInstance(this).onCreate(db);
                ContentValues contact = new ContentValues();
                contact.put("iId", 1);
                contact.put("name", "Omid");
                db.insert("contact", null, contact);
                db.close();
            }
            super.onCreate();
        }
    }

    @Test
    public void theMigrationIsRepeatedIntoAFreshDatabase() {
        Main app = (Main) RuntimeEnvironment.getApplication();
        assertFalse(app.getDatabasePath("bisphone").exists());
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openReadableDatabase();
        try (Cursor contacts = db.rawQuery("SELECT name FROM contact", null)) {
            assertEquals(1, contacts.getCount());
            contacts.moveToFirst();
            assertEquals("Omid", contacts.getString(0));
        }
    }
}
