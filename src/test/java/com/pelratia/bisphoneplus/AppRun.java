/*
 * A Robolectric walkthrough that starts SplashScreen from a launcher intent, then repeatedly
 * advances the main looper, saves a screenshot of the current activity and builds whichever
 * activity it started next. It follows at most five screens and stops early when no new activity
 * was started.
 */
package com.pelratia.bisphoneplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.pelratia.bisphoneplus.ui.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the launcher activity as the system would, follows each activity it starts, and prints
 * and saves a screenshot of every screen that opens under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        // A fixed ANDROID_ID gives the app the same device id on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Activity activity = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int screens = 0; activity != null && screens < 5; screens++) {
            // Runs the main-looper tasks that fall due within three seconds of simulated time, so
            // tasks posted with delays of up to three seconds run before the screenshot.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            save(activity);
            // getNextStartedActivity takes the intent off the queue of started activities, so each
            // one is followed only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null)
                break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            activity = controller.get();
        }
    }

    static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out reports 0, and createBitmap rejects zero sizes,
        // so 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the simple class name, so a second screen of the same activity type
        // overwrites the first image. The relative path resolves against the working directory.
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("opened: " + activity.getClass().getName() + " (screenshot " + file + ")");
    }
}
