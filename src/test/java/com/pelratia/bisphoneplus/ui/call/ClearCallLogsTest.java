/*
 * Seeds three answered calls from three new peers to one user, opens the Calls tab and waits until
 * both the list and the server's log hold three entries. The server's sequence ids are kept, then
 * one call is found by searching a peer's name and deleted, and the server must keep the other two
 * in order. Clearing the search brings both back before the toolbar's clear-all item, confirmed in
 * its dialog, must empty both the adapter and the server's log.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Clearing the call log: a call found by the Calls tab's search and deleted is that call, on the
 * server too; the clear-all item, once confirmed, empties the list and the server's log of every
 * call, the newest included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClearCallLogsTest {

    @Test
    public void clearAllEmptiesTheListAndTheServersLog() throws Exception {
        StubServer server = StubServer.shared();
        Intent next = Registration.finish(Registration.enterPhone("9121231504"), server.verificationCode("989121231504"), "Sara");
        long me = server.userId("989121231504");
        for (int i = 0; i < 3; i++) {
            server.recordCall(server.addUser("98912123151" + i, "Peer" + i), "989121231504", true, 0);
            // Spaces the calls' times so their order is fixed.
            Thread.sleep(5);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.bottom_bar_calls).performClick();
        CallFragment calls = (CallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallFragment).findFirst().get();
        RecyclerView list = calls.getView().findViewById(R.id.fragment_main_call_recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 3 && server.callLogSeqs(me).size() == 3));
        // The ids in the server's order, before anything is deleted.
        List<Long> seqs = server.callLogSeqs(me);

        // The tab binds its search view 100 ms after it opens; the search starts a moment later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only one of the three peers' names matches this query.
        calls.searchView.setQuery("Peer0", false);
        ShadowLooper.idleMainLooper();
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        // The long press opens a confirmation dialog for deleting that call.
        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server keeps the last two ids, so only the searched peer's call, first in the
        // server's list, was removed.
        assertTrue(waitFor(() -> server.callLogSeqs(me).equals(seqs.subList(1, 3))));
        calls.searchView.setQuery("", false);
        ShadowLooper.idleMainLooper();
        // With the query cleared, both remaining calls are listed again.
        assertTrue(waitFor(() -> list.getChildCount() == 2));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.call_menu_clear_all_cache, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The adapter's item count is checked rather than the laid-out children, so an empty list
        // is confirmed from its data.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0 && server.callLogSeqs(me).isEmpty()));
    }
}
