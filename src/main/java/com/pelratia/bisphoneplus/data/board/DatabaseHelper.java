/*
 * Opens and versions the app's single SQLCipher database, "bisphone_db_v2" at schema version 9,
 * through one process-wide helper instance. Callers get the helper from getInstance and then call
 * openWritableDatabase or openReadableDatabase, and both pass the passphrase from getEncryptionKey
 * to SQLCipher. onCreate builds the full current schema on a fresh install. onUpgrade brings older
 * files forward one column or table at a time, so every schema change has to be made in both
 * places to keep new and upgraded installs identical.
 */
package com.pelratia.bisphoneplus.data.board;

import android.content.Context;

import com.pelratia.bisphoneplus.common.Constants;
import com.pelratia.bisphoneplus.util.AppUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Private monitor taken only by getInstance while the instance is being created.
     */
    private static final Object lock = new Object();
    /**
     * volatile so a thread that reads a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile DatabaseHelper instance;
    /**
     * Context from the first getInstance call; contexts passed on later calls are ignored.
     */
    Context context ;
    public static DatabaseHelper getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building a helper.
        if(instance==null) {
            synchronized (lock) {
                if(instance==null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // No cursor factory; raising the version number from 9 makes SQLiteOpenHelper call
        // onUpgrade on existing files with their old version.
        super(context, "bisphone_db_v2", null, 9);
        this.context = context;

    }

    /**
     * Serialized with openReadableDatabase through the helper's monitor; the passphrase is
     * recomputed from the secret on every call.
     */
    public synchronized final SQLiteDatabase openWritableDatabase() {
        return super.getWritableDatabase(getEncryptionKey());
    }

    public synchronized final SQLiteDatabase openReadableDatabase() {
        return super.getReadableDatabase(getEncryptionKey());
    }

    // Passphrase for the encrypted database, derived from the app secret.
    public static String getEncryptionKey() {
        // The md5 digest of Constants.dbSecret is the starting string; changing the secret or the
        // hash changes the key, and existing database files can then no longer be opened.
        String base64sha1 = AppUtils.md5(Constants.dbSecret);
        // The replacements run in this order: every 'a' becomes '#' first, then every 'd' becomes
        // 'a'. So "adda" turns into "#dd#" and then "#aa#"; swapping the steps would give a
        // different key.
        String dbKeyStr =
                base64sha1
                        .replace('a', '#')
                        .replace('d', 'a');
        return dbKeyStr;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the file has no schema yet, so it creates every table at version
        // 9 directly and onUpgrade is not called afterwards.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "contact" + " (" +
                "iId LONG PRIMARY KEY , " +
                "pId TEXT, " +
                "name TEXT, " +
                "lphoto INTEGER, " +
                "photo TEXT, " +
                "type INTEGER, " +
                "nog INTEGER DEFAULT 0 ," +
                "verif_type INTEGER DEFAULT 0 " +
                ");");

        // UNIQUE(name, phone) ON CONFLICT REPLACE means inserting a row whose name and phone match
        // an existing one deletes the old row and stores the new one under a fresh _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "phone" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "iId LONG DEFAULT -1, " +
                "cId INTEGER, " +
                "name TEXT NOT NULL, " +
                "photo TEXT, " +
                "type INTEGER, " +
                "status INTEGER, " +
                "phone TEXT NOT NULL, " +
                "version INTEGER, " +
                "isRecent INTEGER, " +
                "UNIQUE (name,phone) ON CONFLICT REPLACE " +
                "FOREIGN KEY (iId) REFERENCES contact(iId)" +
                ");");

        // Has no IF NOT EXISTS; it relies on onCreate running only against an empty schema and
        // would fail if executed again on the same file.
        db.execSQL("CREATE INDEX phone_uid_index ON phone(iId);");

        // Keyed by cId, and uIId is UNIQUE, so two chat rows cannot share one uIId value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "chat" + " (" +
                "cId LONG PRIMARY KEY , " +
                "uIId LONG UNIQUE, " +
                "lastSeq LONG, " +
                "sSeenSeq LONG, " +
                "sDelSeq LONG, " +
                "sFirstSeq LONG, " +
                "uSeenSeq LONG, " +
                "uDelSeq LONG, " +
                "mBody TEXT, " +
                "mType INTEGER, " +
                "mStatus INTEGER, " +
                "shKey TEXT, " +
                "secret TEXT, " +
                "secureState INTEGER, " +
                "dfFiledParams BLOB," +
                "mTimestamp LONG " +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "convSetting" + " (" +
                "cId LONG PRIMARY KEY, " +
                "notifPolicy INTEGER , " +
                "notifPriority INTEGER , " +
                "notifUntilH INTEGER , " +
                "ledColor INTEGER " +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "pendingChatReq" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cId LONG NOT NULL , " +
                "pVal TEXT, " +
                "convType INTEGER, " +
                "pStatus INTEGER" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "blockList" + " (" +
                "cId LONG PRIMARY KEY" +
                ");");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + "broadcast" + " (" +
                "cId LONG PRIMARY KEY , " +
                "name TEXT UNIQUE, " +
                "recipientHash TEXT, " +
                "avatar TEXT, " +
                "mBody TEXT, " +
                "mType INTEGER, " +
                "mStatus INTEGER, " +
                "mTimestamp LONG, " +
                "lSeq LONG, " +
                "sSeq LONG " +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "broadcastMember" + " (" +
                "cId LONG, " +
                "iId LONG" +
                ");");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + "hole" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cId LONG NOT NULL , " +
                "sSeq LONG , " +
                "eSeq LONG" +
                ");");

        // Messages are keyed by the pair (cId, seq), so seq only has to be distinct within one
        // cId; asmud must be unique across all messages, though SQLite's UNIQUE allows any number
        // of NULLs.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "msg" + " (" +
                "cId LONG, " +
                "seq LONG, " +
                "status INTEGER, " +
                "type INTEGER, " +
                "timestamp LONG, " +
                "iid LONG, " +
                "text TEXT, " +
                "fileId INTEGER, " +
                "msgInfo BLOB, " +
                "forwardInfo BLOB, " +
                "viewCount INTEGER NOT NULL DEFAULT 1, " +
                "forwardCount INTEGER NOT NULL DEFAULT 0, " +
                "changeInfo BLOB, " +
                "securityInfo BLOB, " +
                "asmud LONG UNIQUE, " +
                "extraInfo TEXT, " +
                "PRIMARY KEY (cId, seq)" +
                ");");
        db.execSQL("CREATE INDEX asmudIndex ON msg(asmud)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "file" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "oid TEXT , " +
                "nor INTEGER" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "board" + " (" +
                "bId LONG PRIMARY KEY, " +
                "mBody TEXT, " +
                "mType INTEGER, " +
                "mStatus INTEGER, " +
                "mTimestamp LONG, " +
                "lastSeq LONG, " +
                "sSeenSeq LONG, " +
                "sDeliverySeq LONG, " +
                "sFirstSeq LONG, " +
                "bSeenSeq LONG, " +
                "bDeliverySeq LONG, " +
                "mIId LONG, " +
                "ex TEXT, " +
                "verification BLOB, " +
                "bLastChange LONG " +
                ");");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + "boardInfo" + " (" +
                "bid LONG PRIMARY KEY , " +
                "pId TEXT UNIQUE, " +
                "memPer INTEGER, " +
                "subType INTEGER," +
                "discoverable BOOLEAN," +
                "lockContent BOOLEAN," +
                "cover TEXT," +
                "avatar TEXT," +
                "bio TEXT," +
                "name TEXT," +
                "state INTEGER," +
                "bType INTEGER," +
                "capacity  INTEGER," +
                "roleState INTEGER," +
                "memberCount INTEGER," +
                "invitedCount INTEGER," +
                "subscriberChange INTEGER," +
                "category TEXT," +
                "tags BLOB," +
                "iterationToken LONG" +
                ");");

        // One row per (bId, iId) pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "boardMember" + " (" +
                "bId LONG, " +
                "iId LONG, " +
                "role INTEGER, " +
                "status INTEGER, " +
                "syncState BOOLEAN, " +
                "PRIMARY KEY (bId, iId)" +
                ");");

        // pId is the key that INSERT OR REPLACE in StickerPackStore matches on; status holds the
        // StickerPack status constant minus one, and syncState holds 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "stickerPack" + " (" +
                "pId TEXT PRIMARY KEY, " +
                "stringyID TEXT, " +
                "name TEXT, " +
                "count INTEGER , " +
                "status INTEGER, " +
                "syncState INTEGER, " +
                "position INTEGER" +
                ");");


        // Keyed by (pId, sId), so the same sId may appear in different packs.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sticker" + " (" +
                "sId INTEGER , " +
                "pId TEXT , " +
                "width INTEGER, " +
                "height INTEGER , " +
                "usageTime LONG, " +
                "PRIMARY KEY (pId, sId)" +
                ");");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + "call" + " (" +
                "seq LONG PRIMARY KEY, " +
                "call_id TEXT UNIQUE, " +
                "change_seq LONG, " +
                "app_id INTEGER, " +
                "role INTEGER, " +
                "pno TEXT, " +
                "iid LONG, " +
                "status INTEGER, " +
                "type INTEGER, " +
                "timestamp LONG, " +
                "duration LONG, " +
                "price LONG" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "callSequence" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "firstSeq LONG, " +
                "changeSeq LONG, " +
                "aggregation INTEGER DEFAULT 0, " +
                "lastSeq LONG, " +
                "seenSeq LONG " +
                ");");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + "callPending" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "seq TEXT, " +
                "type INTEGER " +
                ");");
        // Plain key/value table keyed by key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "channelCat" + " (" +
                "key TEXT PRIMARY KEY, " +
                "value TEXT" +
                ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step is guarded by oldVersion < N && newVersion >= N, so it runs exactly when the
        // upgrade crosses version N. Upgrading from 4 to 9, for example, runs the steps for 5, 6,
        // 7, 8 and 9 and skips those for 2 and 3. The steps are not in version order; this works
        // because each one touches a different column or table.
        if (oldVersion < 9 && newVersion >= 9) {
            // Adds the column onCreate already declares, so upgraded contact tables match fresh
            // ones.
            db.execSQL("ALTER TABLE contact ADD COLUMN verif_type INTEGER DEFAULT 0");
        }
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("ALTER TABLE chat ADD COLUMN sFirstSeq LONG DEFAULT 0");
        }
        if (oldVersion < 8 && newVersion >= 8) {
            db.execSQL("ALTER TABLE chat ADD COLUMN shKey TEXT");
            db.execSQL("ALTER TABLE chat ADD COLUMN secret TEXT");
            // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given; DEFAULT
            // 0 satisfies that and fills existing rows.
            db.execSQL("ALTER TABLE chat ADD COLUMN secureState INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE chat ADD COLUMN dfFiledParams BLOB");
        }

        if (oldVersion < 6 && newVersion >= 6) {
            db.execSQL("ALTER TABLE msg ADD COLUMN forwardInfo BLOB");
            // Same NOT NULL rule: existing messages get viewCount 1 and forwardCount 0 from the
            // defaults.
            db.execSQL("ALTER TABLE msg ADD COLUMN viewCount INTEGER NOT NULL DEFAULT 1");
            db.execSQL("ALTER TABLE msg ADD COLUMN forwardCount INTEGER NOT NULL DEFAULT 0");
        }

        if (oldVersion < 7 && newVersion >= 7) {
            db.execSQL("ALTER TABLE msg ADD COLUMN changeInfo BLOB");
        }
        if (oldVersion < 8 && newVersion >= 8) {
            db.execSQL("ALTER TABLE msg ADD COLUMN securityInfo BLOB");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            db.execSQL("ALTER TABLE board ADD COLUMN verification BLOB;");
        }
        if (oldVersion < 7 && newVersion >= 7) {
            db.execSQL("ALTER TABLE board ADD COLUMN bLastChange LONG");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("ALTER TABLE boardInfo ADD COLUMN category TEXT");
            db.execSQL("ALTER TABLE boardInfo ADD COLUMN tags BLOB");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            // Dropping and recreating the table discards every stored call row from files older
            // than 5.
            db.execSQL("DROP TABLE IF EXISTS call");
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + "call" + " (" +
                            "seq LONG PRIMARY KEY, " +
                            "call_id TEXT UNIQUE, " +
                            "change_seq LONG, " +
                            "app_id LONG, " +
                            "role INTEGER, " +
                            "pno TEXT, " +
                            "iid LONG, " +
                            "status INTEGER, " +
                            "type INTEGER, " +
                            "timestamp LONG, " +
                            "duration LONG, " +
                            "price LONG" +
                            ");"
            );
        }
        if (oldVersion < 5 && newVersion >= 5) {
            // IF NOT EXISTS lets this step pass if the table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "callSequence" + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "firstSeq LONG, " +
                    "changeSeq LONG, " +
                    "aggregation INTEGER DEFAULT 0, " +
                    "lastSeq LONG, " +
                    "seenSeq LONG" +
                    ");"
            );
        }
        if (oldVersion < 5 && newVersion >= 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "callPending" + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "seq TEXT, " +
                    "type INTEGER" +
                    "); "
            );
        }
        // channelCat arrives at version 3 together with the boardInfo category and tags columns.
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "channelCat" + " (" +
                    "key TEXT PRIMARY KEY, " +
                    "value TEXT" +
                    ")"
            );
        }
    }
}
