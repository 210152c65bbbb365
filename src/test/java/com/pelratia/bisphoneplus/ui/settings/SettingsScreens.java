package com.pelratia.bisphoneplus.ui.settings;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The settings screen's steps, shared by the settings job tests: a registered user's main screen,
 * the settings opened from its drawer, a tap on a row of the page shown and a pick in the list it
 * opens.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static MainActivity register(String number, String nickname) throws Exception {
        StubServer server = StubServer.shared();
        return Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone(number),
                server.verificationCode("98" + number), nickname)).setup().get();
    }

    /**
     * Opens Settings from the drawer.
     */
    static SettingMainFragment open(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingMainFragment) return (SettingMainFragment) f;
        }
        throw new AssertionError("no settings");
    }

    static Fragment page(SettingMainFragment settings) {
        return settings.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the row, picks the item of the list dialog it opens and returns the item's label.
     */
    static String choose(View page, int row, int item) {
        page.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
        return dialog.getListView().getAdapter().getItem(item).toString();
    }

    /**
     * Taps the row on the page shown and returns the page shown then.
     */
    static Fragment tap(SettingMainFragment settings, int row) {
        page(settings).getView().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return page(settings);
    }
}
