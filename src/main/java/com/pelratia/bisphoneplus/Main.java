/*
 * Sets up process-wide state at application start and offers static helpers that the rest of the
 * app reads through Main. onCreate brings up Firebase messaging, Adjust and the SQLCipher native
 * libraries, then fills the static context, locale configuration, logger and main-thread handler.
 * When the legacy database file exists, its contents are exported into the encrypted database and
 * the legacy files are removed. Crash reporting, the default EventBus, media directories, locale,
 * chat background, the network request queue, the notification service and the network callback
 * follow. The static helpers show toasts from any thread, step back in an activity and reload the
 * chat background.
 */
package com.pelratia.bisphoneplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.locale.LocaleConfig;
import com.pelratia.bisphoneplus.logger.AndroidLogger;
import com.pelratia.bisphoneplus.logger.Logger;
import com.pelratia.bisphoneplus.model.ItemQueue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationService;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.receivers.NetworkChangeCallback;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class Main extends Application {
    /**
     * Null until onCreate runs; every static helper below depends on it.
     */
    public static Context appContext;
    public static Configuration configuration;
    public static Logger logger;
    public static volatile Handler mainHandler;
    /**
     * Screen density rounded up to a whole number in onCreate.
     */
    public static int density;
    public static Bitmap background;
    /**
     * Resource id of the chosen background; getIdentifier gives 0 when the name is not found.
     */
    private static int backgroundResId;
    /**
     * Starts as an empty weak reference, so get() returns null rather than the field itself being
     * null.
     */
    public static WeakReference<View> viewRef = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase failures are printed and startup goes on.
        try {
            FirebaseApp.initializeApp(Main.this);
            FirebaseMessaging.getInstance().subscribeToTopic("android_general_v1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setReadMobileEquipmentIdentity(true);
        config.setEventBufferingEnabled(true);

        Adjust.onCreate(config);

        // The native libraries must be loaded before the migration below opens any SQLCipher
        // database.
        SQLiteDatabase.loadLibs(this);

        appContext = this.getApplicationContext();
        configuration = LocaleConfig.getConfiguration();
        logger = new AndroidLogger();
        mainHandler = new Handler(appContext.getMainLooper());

        // Migrate the old unencrypted database into the encrypted one
        File oldDbFile = getDatabasePath("bisphone");
        if (oldDbFile.exists()) {
            File dbFile = getDatabasePath("bisphone_db_v2");
            // A leftover target file and journal, for example from an export that was cut short,
            // are removed so the export starts from an empty database.
            if (dbFile.exists()) {
                dbFile.delete();
            }
            File dbJournalFile = getDatabasePath(String.format("%s%s", "bisphone_db_v2", "-journal"));
            if (dbJournalFile.exists()) {
                dbJournalFile.delete();
            }

            // The legacy file is opened and the target attached with DatabaseHelper's key;
            // sqlcipher_export copies the schema and data into the attached database.
            SQLiteDatabase temp = SQLiteDatabase.openOrCreateDatabase(
                    oldDbFile, "", null);
            temp.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'",
                    dbFile.getAbsolutePath(), DatabaseHelper.getEncryptionKey()));
            temp.rawExecSQL("select sqlcipher_export('encrypted')");
            temp.rawExecSQL("DETACH DATABASE encrypted");
            temp.close();
            // If the process dies before this delete, the next launch discards the target file and
            // repeats the export.
            oldDbFile.delete();
            File journalFile = getDatabasePath(String.format("%s%s", "bisphone", "-journal"));
            if (journalFile.exists()) {
                journalFile.delete();
            }
            // The new file is reopened with the encryption key to set its schema version to 9.
            temp = SQLiteDatabase.openOrCreateDatabase(
                    dbFile, DatabaseHelper.getEncryptionKey(), null);
            temp.setVersion(9);
            temp.close();
        }
        Fabric.with(this, new Crashlytics());
        // Registered users are reported to Crashlytics by full number, all others under a fixed
        // placeholder.
        if (UserAccount.getInstance().isRegistered()) {
            Crashlytics.setUserIdentifier(UserAccount.getInstance().getFullNumber());
            Crashlytics.setUserName(UserAccount.getInstance().getFullNumber());
        } else {
            Crashlytics.setUserIdentifier("New User");
            Crashlytics.setUserName("New User");
        }
        EventBusBuilder eventBusBuilder = EventBus.builder();
        eventBusBuilder.logNoSubscriberMessages(false);
        eventBusBuilder.logSubscriberExceptions(true);
        // Makes EventBus.getDefault() return this configured bus; it must run before anything
        // calls getDefault, because EventBus refuses to install a default once one exists.
        eventBusBuilder.installDefaultEventBus();
        // Storage failures are ignored and startup goes on without the media directories.
        try {
            MediaStorage.createDirectories();
            MediaStorage.createNoMediaFile();
        } catch (StorageException | IOException e) {
            // ignored
        }

        try {
            new File(MediaStorage.getMediaDirectoryPath(7), "db.sqlite");
        } catch (StorageException e) {
            logger.debug(e);
        }

        applyConfiguration();
        // Drops a connection flag left behind by an earlier process.
        PreferenceScope.OTHER.remove("isConnected");
        new LockScreenLifecycle(this);

        loadBackground();

        // Example: a density of 1.5 gives 2, and 2.625 gives 3.
        density = (int) Math.ceil(appContext.getResources().getDisplayMetrics().density);
        ItemQueue<OutboundMessage> outQueue = new ItemQueue<>();
        BackgroundTaskExecutor.cancelPending();
        NetworkManager networkManager = NetworkManager.getInstance();
        // The new queue is installed only if none has been installed yet, so an existing queue and
        // its items are kept.
        if (!networkManager.queueInitialized) {
            networkManager.requestQueue = outQueue;
            networkManager.queueInitialized = true;
        }
        try {
            // Any exception while starting the service is logged and startup goes on.
            startService(new Intent(this, NotificationService.class));
        } catch (Exception e) {
            logger.error(e);
        }
        // The network callback is only registered on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            NetworkChangeCallback.register(this);
    }

    public static void loadBackground() {
        String backgroundName = PreferenceScope.SETTING.getString("backgroundName", "chat_back_2");

        backgroundResId = appContext.getResources()
                .getIdentifier(backgroundName,
                        "drawable",
                        appContext.getPackageName());

        // When the stored name resolves to nothing or decoding yields null, the default
        // "chat_back_2" drawable is decoded instead.
        background = BitmapFactory.decodeResource(appContext.getResources(), backgroundResId);
        if (background == null)
            background = BitmapFactory.decodeResource(appContext.getResources(), appContext.getResources()
                    .getIdentifier("chat_back_2",
                            "drawable",
                            appContext.getPackageName()));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The locale configuration is re-read and applied to the resources again after every
        // system configuration change, and the cached display metrics are cleared so they are
        // recomputed.
        configuration = LocaleConfig.getConfiguration();
        applyConfiguration();
        AppUtils.displayMetrics = null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.getInstance();
        ImageLoader.trimMemory(getApplicationContext(), level);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(this);
    }

    private static void applyConfiguration() {
        appContext.getResources().updateConfiguration(configuration, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Goes back one step in the activity, as its back button does.
     */
    public static void handleBack(FragmentActivity activity) {
        // Does nothing for a null activity or one that is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }

    public static void showMessage(String message) {
        showToast(message, true);
    }

    public static void showToast(final String message, final boolean longDuration) {
        // Toasts must be shown on the main looper; calls from other threads post the same toast to
        // a Handler on that looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } else {
            new Handler(appContext.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(appContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
