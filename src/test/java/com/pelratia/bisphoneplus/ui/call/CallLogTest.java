/*
 * Seeds four calls from four peers to one user, sleeping between them so their times are ordered,
 * then checks the Calls tab's badge, row order, call type and the server's seen counter. Calls the
 * user makes to one number are then recorded while the tab is open, and the tab is left and
 * reopened to check that neither the rows nor the fragment's contacts change. The names helper
 * reads the names shown by the RecyclerView's laid-out children.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Browsing the call log: a call the user missed raises the Calls tab's badge; the tab lists the
 * calls newest first with the peer and its type, and the log is marked seen on the server and the
 * badge reset; two calls the user makes to one number share a row, and the rows stay as they are
 * when the tab is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallLogTest {

    @Test
    public void missedCallIsListedWithItsPeerAndMarkedSeen() throws Exception {
        StubServer server = StubServer.shared();
        Intent next = Registration.finish(Registration.enterPhone("9121231404"), server.verificationCode("989121231404"), "Sara");
        long me = server.userId("989121231404");
        List<String> peers = Arrays.asList("Nima", "Omid", "Leila", "Reza");
        for (int i = 0; i < peers.size(); i++) {
            long peer = server.addUser("98912123141" + i, peers.get(i));
            // Only the last peer's call is unanswered (i < 3 is false only for i = 3), so exactly
            // one missed call raises the badge to (1), and it is the newest.
            server.recordCall(peer, "989121231404", i < peers.size() - 1, 0);
            Thread.sleep(5);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        BottomBar bar = main.findViewById(R.id.bottomBar);
        BottomBarTab tab = bar.getTabWithId(R.id.bottom_bar_calls);
        assertTrue(waitFor(() -> tab.getText().toString().endsWith("(1)")));
        tab.performClick();
        CallFragment calls = (CallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallFragment).findFirst().get();
        RecyclerView list = calls.getView().findViewById(R.id.fragment_main_call_recyclerView);
        // Four rows, one per peer.
        assertTrue(waitFor(() -> list.getChildCount() == 4));
        View row = list.getChildAt(0);
        assertEquals("Reza", ((TextView) row.findViewById(R.id.row_main_call_contact_name)).getText().toString());
        assertEquals(main.getString(R.string.call_missed), ((TextView) row.findViewById(R.id.row_main_call_call_type_text_view)).getText().toString());
        // The seen counter reaching 4 shows all four calls were marked seen once the tab was
        // opened.
        assertTrue(waitFor(() -> server.callLogSeen(me) == 4));

        // A call from the user to a number that belongs to none of the four peers arrives while
        // the tab is open and becomes a fifth row.
        server.recordCall(me, "989121231415", true, 0);
        assertTrue(waitFor(() -> list.getChildCount() == 5));
        List<String> names = names(list);
        // Below the new top row the peers stay newest first, so the unanswered call stays above
        // the three answered ones.
        assertEquals(Arrays.asList("Reza", "Leila", "Omid", "Nima"), names.subList(1, 5));
        server.recordCall(me, "989121231415", true, 0);
        // A second call to the same number joins the first row, giving it two entries, instead of
        // adding a row; the shown names stay the same.
        assertTrue(waitFor(() -> calls.contacts.get(0).entries.size() == 2 && names(list).equals(names)));

        // A copy, so the later comparison is against the rows as they were rather than the live
        // list.
        List<CallDetail> shown = new ArrayList<>(calls.contacts);
        bar.getTabWithId(R.id.bottom_bar_chat).performClick();
        // Once the calls have been seen, the badge shows no count.
        assertTrue(waitFor(() -> !tab.getText().toString().contains("(")));
        tab.performClick();
        RecyclerView reopened = calls.getView().findViewById(R.id.fragment_main_call_recyclerView);
        // The counter now also covers the user's two calls made meanwhile: 4 + 2 = 6.
        assertTrue(waitFor(() -> server.callLogSeen(me) == 6));
        // Reopening must neither duplicate nor reorder rows, and the grouped row must still hold
        // both calls.
        assertTrue(waitFor(() -> names(reopened).equals(names) && calls.contacts.equals(shown)
                && calls.contacts.get(0).entries.size() == 2));
    }

    /**
     * Reads only the laid-out children, so it reflects what is on screen rather than everything in
     * the adapter.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_main_call_contact_name)).getText().toString());
        }
        return names;
    }
}
