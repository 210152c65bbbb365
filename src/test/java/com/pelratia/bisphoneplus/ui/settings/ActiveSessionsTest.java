/*
 * Registers a user on the shared stub server and signs in two more devices under the same number.
 * The server knows that number as "98" followed by the number passed to register. The test opens
 * the active sessions page through the settings row and then the privacy row. It long-presses one
 * device's row twice, cancelling the first time and confirming the second. appIds turns the page's
 * sessions into numbers that can be compared with the ids signIn returns, and longPress makes sure
 * the row has a view holder before pressing it and answering the dialog.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Active sessions: the user's other devices are listed under the current one, and a long press
 * on one terminates it on the server once confirmed (a cancel keeps it).
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveSessionsTest {

    /**
     * Rows whose type is 1 give their session's type, and every other row gives its own type
     * negated, so a signed-in device can be found by the id signIn returned.
     */
    private static List<Integer> appIds(ActiveSessionsFragment page) {
        List<Integer> ids = new ArrayList<>();
        for (SessionItem item : page.sessions) ids.add(item.type == 1 ? item.session.type : -item.type);
        return ids;
    }

    private static void longPress(RecyclerView list, int position, int button) {
        // Without a measure and layout pass the RecyclerView has no bound children, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // The first idle lets the confirmation dialog show before the latest dialog is read; the
        // second lets the button's handler run before callers assert.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anotherDeviceIsListedAndTerminated() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = SettingsScreens.register("9121231340", "Sara");
        int tablet = server.signIn("989121231340", "Tablet (Android)");
        int laptop = server.signIn("989121231340", "Laptop (Linux)");
        SettingMainFragment settings = SettingsScreens.open(main);
        SettingsScreens.tap(settings, R.id.fragment_setting_main_privacy_relative);
        ActiveSessionsFragment page = (ActiveSessionsFragment) SettingsScreens.tap(settings, R.id.fragment_privacy_active_sessions_relative);
        // The list fills from the server asynchronously, so the count of six is awaited rather
        // than checked at once.
        assertTrue(waitFor(() -> page.sessions.size() == 6));
        ShadowLooper.idleMainLooper();
        assertEquals(0, appIds(page).get(0).intValue());
        assertTrue(appIds(page).containsAll(List.of(tablet, laptop)));
        RecyclerView list = page.getView().findViewById(R.id.setting_active_sessions_recycler_view);

        // The position is looked up once and reused: the cancel leaves all six rows in place, so
        // it still points at the tablet for the confirmed press.
        int row = appIds(page).indexOf(tablet);
        longPress(list, row, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(6, page.sessions.size());
        longPress(list, row, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, page.sessions.size());
        assertFalse(appIds(page).contains(tablet));
        // The row leaves the list at once, but revocation is awaited because the server may record
        // it later; the other device's session must stay unrevoked.
        assertTrue(waitFor(() -> server.revoked("989121231340", tablet)));
        assertFalse(server.revoked("989121231340", laptop));
    }
}
