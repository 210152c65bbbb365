/*
 * Opens the privacy page and runs deactivate twice, first cancelling the dialog and then
 * confirming it. After the cancel, the server has not revoked the app id read from UserAccount and
 * the PROFILE registerState still reads 3. After the confirm, the test waits until the server
 * revokes that id, registerState falls back to -1 and the next started activity is the splash
 * screen.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Deactivating the account from the privacy settings: a cancel keeps it; once confirmed the server
 * revokes the app, the registration state is cleared and the splash screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeactivateTest {

    /**
     * Taps the deactivate row on whatever page the settings show, so the caller must have opened
     * the privacy page. It then answers the dialog with the given button, and each idle lets the
     * dialog appear and the click's handler run.
     */
    private static void deactivate(SettingMainFragment settings, int button) {
        SettingsScreens.page(settings).getView().findViewById(R.id.fragment_setting_main_deactivate_relative).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmedDeactivationRevokesTheAppAndShowsTheSplash() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = SettingsScreens.register("9121231350", "Sara");
        // The id is read right after registration, before any deactivation, so it names the
        // session the server should later revoke.
        int app = UserAccount.getInstance().appId;
        SettingMainFragment settings = SettingsScreens.open(main);
        SettingsScreens.tap(settings, R.id.fragment_setting_main_privacy_relative);

        deactivate(settings, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(server.revoked("989121231350", app));
        assertEquals(3, PreferenceScope.PROFILE.getInt("registerState", -1));

        // Starts recorded during registration and navigation are cleared, so the peek below sees
        // only what the confirmed deactivation starts.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        deactivate(settings, AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> server.revoked("989121231350", app)));
        // -1 is the fallback, so this passes once no other value is stored under registerState.
        assertTrue(waitFor(() -> PreferenceScope.PROFILE.getInt("registerState", -1) == -1));
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(main.getApplication()).peekNextStartedActivity();
            return next != null && SplashScreen.class.getName().equals(next.getComponent().getClassName());
        }));
    }
}
