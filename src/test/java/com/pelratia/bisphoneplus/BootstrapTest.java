package com.pelratia.bisphoneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.storage.MediaStorage;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start on a phone that an older version left its plain database on: the database is
 * moved into the encrypted one at version 9 with its contacts, and the media folders are made
 * with the media scanner's .nomedia marker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootstrapTest.OldInstall.class)
public class BootstrapTest {

    /**
     * The app as started on a phone with its storage mounted, where the older version left the
     * plain database "bisphone" holding two contacts.
     */
    public static final class OldInstall extends Main {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            SQLiteDatabase.loadLibs(this);
            getDatabasePath("bisphone").getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("bisphone"), "", null);
            DatabaseHelper.getInstance(this).onCreate(old);
            for (String name : new String[]{"Omid", "Reza"}) {
                ContentValues contact = new ContentValues();
                contact.put("iId", name.length() * 10 + name.charAt(0));
                contact.put("name", name);
                old.insert("contact", null, contact);
            }
            old.close();
            super.onCreate();
        }
    }

    @Test
    public void theOldDatabaseIsMigratedAndTheMediaFoldersMade() throws Exception {
        Main app = (Main) RuntimeEnvironment.getApplication();
        assertFalse(app.getDatabasePath("bisphone").exists());
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openReadableDatabase();
        try (Cursor version = db.rawQuery("PRAGMA user_version", null)) {
            version.moveToFirst();
            assertEquals(9, version.getInt(0));
        }
        try (Cursor contacts = db.rawQuery("SELECT name FROM contact ORDER BY name", null)) {
            assertEquals(2, contacts.getCount());
            contacts.moveToFirst();
            assertEquals("Omid", contacts.getString(0));
            contacts.moveToNext();
            assertEquals("Reza", contacts.getString(0));
        }

        assertTrue(new File(app.getExternalCacheDir(), ".nomedia").exists());
        for (int type : new int[]{0, 1, 2, 3, 4, 7}) {
            assertTrue(new File(MediaStorage.getDirectoryPath(type)).isDirectory());
        }
    }
}
