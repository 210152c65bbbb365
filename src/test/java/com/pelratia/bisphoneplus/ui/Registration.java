package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.registration.EnterCodeFragment;
import com.pelratia.bisphoneplus.ui.registration.ProfileInfoFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The registration screens' steps, shared by the job tests that start from a registered user.
 */
public final class Registration {
    private static ActivityController<RegistrationActivity> screen;

    private Registration() {
    }

    /**
     * Opens the registration screen, waits until the app is connected and shows the country the
     * server gives (Iran, +98), enters the number and confirms it; returns the screen, on the code
     * step.
     */
    public static RegistrationActivity enterPhone(String number) throws InterruptedException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        RegistrationActivity activity = screen.get();
        View root = activity.getWindow().getDecorView();
        EditText countryCode = root.findViewById(R.id.register_countryCode);
        assertTrue(waitFor(() -> PreferenceScope.OTHER.getBoolean("isConnected", false) && "+98".equals(countryCode.getText().toString())));
        ((EditText) root.findViewById(R.id.register_phoneNumber)).setText(number);
        ((CheckBox) root.findViewById(R.id.register_check_box)).setChecked(true);
        root.findViewById(R.id.register_register).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> step(activity) instanceof EnterCodeFragment));
        return activity;
    }

    /**
     * Enters the code and the nickname and finishes; returns the intent of the screen that follows.
     */
    public static Intent finish(RegistrationActivity activity, String code, String nickname) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.enterCode_code)).setText(code);
        assertTrue(waitFor(() -> step(activity) instanceof ProfileInfoFragment));
        ((EditText) root.findViewById(R.id.register_profile_nickname)).setText(nickname);
        shadowOf(activity).clickMenuItem(R.id.profile_info_menu_done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Stops and destroys the finished registration screen, as the system does once the next screen shows.
     */
    public static void close() {
        screen.pause().stop().destroy();
    }

    /**
     * Sends the registration screen to the background and brings it back, as leaving for another app does.
     */
    public static void leaveAndReturn() {
        screen.pause().stop().start().resume();
    }

    public static Object step(RegistrationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.register_container);
    }

    /**
     * Runs the main looper while the socket threads work, until the condition holds or 30 s pass.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
