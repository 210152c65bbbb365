/*
 * Registers a user, sets its wallet on the stub server and opens Call settings from the drawer
 * menu, waiting for the fetched balance to be shown. It then checks that the buy-credit row starts
 * nothing while no app can view its URL, registers a viewer for each page URL with
 * ContactScreens.installAppFor, and checks that each row now starts an activity whose data is that
 * row's page.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contact.ContactScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Call settings: the drawer's screen shows the wallet balance fetched from the server, and its
 * tariffs and buy-credit rows open their pages in the browser, or do nothing without one.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    @Test
    public void showsTheBalanceAndOpensTheTariffsAndBuyCreditPages() throws Exception {
        StubServer server = StubServer.shared();
        Intent next = Registration.finish(Registration.enterPhone("9121233001"), server.verificationCode("989121233001"), "Sara");
        // The balance is shown as plain digits, so 120000 is expected verbatim.
        server.setWallet(server.userId("989121233001"), 120000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_call_setting, 0);
        ShadowLooper.idleMainLooper();
        View settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallSettingsFragment).findFirst().get().getView();
        TextView credit = settings.findViewById(R.id.call_setting_credit);
        assertTrue(waitFor(() -> "120000".equals(credit.getText().toString())));

        String tariffs = "https://vendor.example/fa/page/tariffs";
        String buyCredit = "https://vendor.example/fa/buycredit";
        // Cleared so each getNextStartedActivity below returns only what the following click
        // started.
        shadowOf(main).clearNextStartedActivities();
        settings.findViewById(R.id.call_setting_buy_credit).performClick();
        // No activity can handle the page yet, so the click starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        ContactScreens.installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse(tariffs)));
        ContactScreens.installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse(buyCredit)));
        // This row opens the tariffs page.
        settings.findViewById(R.id.row_group_profile_view_all_member_main).performClick();
        assertEquals(tariffs, shadowOf(main).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.call_setting_buy_credit).performClick();
        assertEquals(buyCredit, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
