/*
 * Registers one user, gives it 25 unanswered calls from 25 new peers, then starts the app and
 * checks the Calls tab's badge and its list. With 20 calls to a page, 25 needs two pages, so both
 * counts reaching 25 shows that the pages were combined rather than one replacing the other.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * A call log longer than one page (20 calls) comes from the server in several pages; the Calls
 * tab counts and lists the missed calls of every page, not only those of the last.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogPagesTest {

    @Test
    public void callsOfEveryPageAreListed() throws Exception {
        StubServer server = StubServer.shared();
        Intent next = Registration.finish(Registration.enterPhone("9121234600"), server.verificationCode("989121234600"), "Sara");
        for (int i = 0; i < 25; i++) {
            // The suffixes run from 10 to 34, so each peer has its own number and therefore its
            // own row.
            long peer = server.addUser("9891212346" + (10 + i), "Peer " + i);
            server.recordCall(peer, "989121234600", false, 0);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        BottomBar bar = main.findViewById(R.id.bottomBar);
        BottomBarTab tab = bar.getTabWithId(R.id.bottom_bar_calls);
        // The badge count appears as "(n)" at the end of the tab's title.
        assertTrue(waitFor(() -> tab.getText().toString().endsWith("(25)")));
        tab.performClick();
        CallFragment calls = (CallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallFragment).findFirst().get();
        // One row per peer, so all 25 must be in the fragment's contacts.
        assertTrue(waitFor(() -> calls.contacts.size() == 25));
    }
}
