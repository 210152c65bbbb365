/*
 * Registers a user, checks that the drawer header shows a zero balance, then sets the server's
 * wallet for that user. Picking the call settings entry from the navigation menu is what triggers
 * the next fetch. The test then waits for the header to show the new balance.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The drawer's header shows the wallet credit fetched at sync, and follows a later fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerCreditTest {

    @Test
    public void theDrawerShowsTheWalletCredit() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121230102"), server.verificationCode("989121230102"), "Sara")).setup().get();
        TextView credit = (TextView) main.findViewById(R.id.nav_header_contact_credit);
        // A new account shows a balance of 0 in this exact text.
        assertTrue(waitFor(() -> "Balance: 0 Rials".equals(credit.getText().toString())));

        // Changing the wallet on the server alone is not expected to change the header; the menu
        // action on the next line leads to the fetch.
        server.setWallet(server.userId("989121230102"), 250000);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_call_setting, 0);
        assertTrue(waitFor(() -> "Balance: 250000 Rials".equals(credit.getText().toString())));
    }
}
