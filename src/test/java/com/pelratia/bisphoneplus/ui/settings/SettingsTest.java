/*
 * Registers a user against the shared stub server, opens the settings screen from the navigation
 * drawer, taps the About row and checks the version label the About page shows.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The settings screen's pages, opened from the drawer's Settings item.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121239911"), server.verificationCode("989121239911"), "Sara")).setup().get();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // Runs the work that the menu action posted to the main looper, so the settings fragment
        // is attached before the search below.
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = null;
        // If no SettingMainFragment is attached, settings stays null and the click below throws
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingMainFragment) settings = (SettingMainFragment) f;
        }
        settings.getView().findViewById(R.id.fragment_setting_main_about_relative).performClick();
        ShadowLooper.idleMainLooper();
        Fragment page = settings.getChildFragmentManager().findFragmentById(R.id.container);
        // The About page sits among the child fragments of the container's page, and the first of
        // them is cast to AboutFragment, so any other fragment in that slot fails with
        // ClassCastException.
        AboutFragment about = (AboutFragment) page.getChildFragmentManager().getFragments().get(0);
        assertEquals("Version 1.0 (1)", ((TextView) about.getView().findViewById(R.id.splash_version)).getText().toString());
    }
}
