/*
 * Registers a user, keeps the main screen's ActivityController, and sets the passcode 1234 through
 * settings, privacy and the passcode-lock row, typed twice on the keypad. It checks that the
 * toolbar's lock item appears once a passcode is set. It then locks the app with that item and
 * drives the controller to the background and back, waiting each time for StubServer to see the
 * foreground change. A wrong code must leave the lock dialog showing and the right one must remove
 * it. Finally it reopens the row, passes the passcode check, and turns the lock off, which hides
 * the lock item again.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.passcode.PasscodeDialogFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;
import com.pelratia.bisphoneplus.ui.settings.PasscodeLockFragment;
import com.pelratia.bisphoneplus.ui.settings.SettingMainFragment;

import com.pelratia.bisphoneplus.util.LockScreenLifecycle;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The passcode jobs: a registered user sets a passcode from settings, locks the app with the
 * toolbar's lock item, and on return from the background the lock screen holds until the right
 * passcode is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Key ids indexed by the digit each one enters, so KEYS[3] is the 3 key; type relies on this
     * order.
     */
    private static final int[] KEYS = {R.id.lock_screen_key_number0, R.id.lock_screen_key_number1, R.id.lock_screen_key_number2,
            R.id.lock_screen_key_number3, R.id.lock_screen_key_number4, R.id.lock_screen_key_number5, R.id.lock_screen_key_number6,
            R.id.lock_screen_key_number7, R.id.lock_screen_key_number8, R.id.lock_screen_key_number9};

    @Test
    public void setsAPasscodeThatLocksTheApp() throws Exception {
        StubServer server = StubServer.shared();
        RegistrationActivity registration = Registration.enterPhone("9121231606");
        Intent next = Registration.finish(registration, server.verificationCode("989121231606"), "Sara");
        // The controller is kept so that the main screen can later be paused, stopped, started and
        // resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Ends the registration screen's lifecycle before the main screen alone is sent to the
        // background below.
        Registration.close();
        MainActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // With no passcode set, the lock item starts hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.main_menu_lock).isVisible());

        SettingMainFragment settings = openPasscodeLock(activity);
        PasscodeLockFragment lock = (PasscodeLockFragment) settings.getChildFragmentManager().findFragmentById(R.id.container);
        lock.getView().findViewById(R.id.fragment_passcode_lock_switch_relative).performClick();
        // Advances the main looper by 300 ms, so that work the switch posts with a delay runs
        // before the create dialog is looked up.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PasscodeDialogFragment create = (PasscodeDialogFragment) settings.getChildFragmentManager().findFragmentById(R.id.container);
        // The code is entered and then confirmed; the assert below checks that the panel is back
        // on PasscodeLockFragment afterwards.
        type(create.getView(), "1234");
        type(create.getView(), "1234");
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getChildFragmentManager().findFragmentById(R.id.container) instanceof PasscodeLockFragment);
        assertTrue(toolbar.getMenu().findItem(R.id.main_menu_lock).isVisible());

        settings.dismiss();
        toolbar.getMenu().performIdentifierAction(R.id.main_menu_lock, 0);
        // The lock item records a forced lock in the SETTING preferences, with false as the
        // default when the key is absent.
        assertTrue(PreferenceScope.SETTING.getBoolean("passcodeForceLock", false));
        controller.pause().stop();
        // Waits until the server sees the client leave the foreground, before the app is brought
        // back.
        assertTrue(Registration.waitFor(() -> !server.foreground("989121231606")));
        // Lets a quarter second of real time pass between leaving and returning.
        Thread.sleep(250);
        controller.start().resume();
        assertTrue(Registration.waitFor(() -> server.foreground("989121231606")));
        ShadowLooper.idleMainLooper();
        // On return the lock screen is shown as a dialog fragment under the tag LockScreenTag.
        PasscodeDialogFragment prompt = (PasscodeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LockScreenTag");
        type(prompt.getView(), "4321");
        ShadowLooper.idleMainLooper();
        // A wrong code must leave the dialog both added and showing.
        assertTrue(prompt.isAdded() && prompt.getDialog().isShowing());
        type(prompt.getView(), "1234");
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isAdded());
        // The right code removes the prompt and clears the static lockScreenShown flag.
        assertFalse(LockScreenLifecycle.lockScreenShown);

        // With a passcode set, opening the row first shows a passcode dialog that must be answered
        // before PasscodeLockFragment appears.
        settings = openPasscodeLock(activity);
        PasscodeDialogFragment verify = (PasscodeDialogFragment) settings.getChildFragmentManager().findFragmentById(R.id.container);
        type(verify.getView(), "1234");
        ShadowLooper.idleMainLooper();
        lock = (PasscodeLockFragment) settings.getChildFragmentManager().findFragmentById(R.id.container);
        lock.getView().findViewById(R.id.fragment_passcode_lock_switch_relative).performClick();
        // Turning the switch off hides the toolbar's lock item once more.
        assertFalse(toolbar.getMenu().findItem(R.id.main_menu_lock).isVisible());
    }

    /**
     * Opens settings from the drawer, then privacy, then the passcode lock row; returns the settings panel.
     */
    private static SettingMainFragment openPasscodeLock(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = (SettingMainFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        settings.getView().findViewById(R.id.fragment_setting_main_privacy_relative).performClick();
        ShadowLooper.idleMainLooper();
        settings.getView().findViewById(R.id.fragment_privacy_passcode_lock_relative).performClick();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Each character's offset from '0' indexes KEYS, so "1234" clicks keys 1, 2, 3 and 4 in turn;
     * a non-digit gives an index outside 0 to 9 and throws.
     */
    private static void type(View lockScreen, String passcode) {
        for (char digit : passcode.toCharArray()) {
            lockScreen.findViewById(KEYS[digit - '0']).performClick();
        }
    }
}
