/*
 * Runs the watcher list end to end against the stub server. Two contacts exist both on the server
 * and in the device address book, and then the user registers. pick drives the UI to toggle
 * contacts and save. After each save the test polls the server's watcher set for the user and,
 * later, the row count on the sharing screen.
 */
package com.pelratia.bisphoneplus.location;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Choosing who may watch my location: two contacts picked in the watcher list are allowed on the
 * server, and one of them unpicked later is removed; once the last is unpicked, the sharing
 * screen's watcher row is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationWatchersTest {

    /**
     * Opens the watcher list from the sharing screen, taps the contacts with the names and saves.
     */
    private static void pick(ShareLocationFragment sharing, String... names) throws Exception {
        sharing.getView().findViewById(R.id.add_follower_layout).performClick();
        ShadowLooper.idleMainLooper();
        // If several watcher-list fragments are present, the last one the loop finds that is still
        // added is used.
        OutgoingLocationFragment watchers = null;
        for (Fragment f : sharing.getChildFragmentManager().getFragments()) {
            if (f instanceof OutgoingLocationFragment && f.isAdded()) watchers = (OutgoingLocationFragment) f;
        }
        GroupMemberAdapter adapter = (GroupMemberAdapter) ((RecyclerView) watchers.getView().findViewById(R.id.location_outgoing_recycler_view)).getAdapter();
        // Waits for the list to hold more rows than the names asked for, header rows included.
        // With two names that means at least three rows, taken as a sign the contacts have loaded.
        assertTrue(waitFor(() -> adapter.getItemCount() > names.length));
        ShadowLooper.idleMainLooper();
        RecyclerView list = watchers.getView().findViewById(R.id.location_outgoing_recycler_view);
        // The list is measured and laid out by hand at 480 by 2000 pixels so that its rows get
        // view holders; findViewHolderForAdapterPosition returns null for a position with no
        // laid-out holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (String name : names) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Header rows carry no contact and are skipped. Every contact row whose name
                // matches is tapped, and a tap toggles the pick, so picking a name a second time
                // removes that watcher.
                if (!adapter.items.get(i).isHeader && name.equals(adapter.items.get(i).contact.contactEntity.name)) {
                    list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.group_invite_member_main_view).performClick();
                }
            }
        }
        ((Toolbar) watchers.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoWatchersAreAddedAndOneRemoved() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121231411", "Omid");
        long reza = server.addUser("989121231412", "Reza");
        // The address book uses the local 0 prefix, while the server knows the same numbers in
        // their 98 form.
        AddressBook.install("Omid", "09121231411", "Reza", "09121231412");
        MainActivity main = LocationScreens.register("9121231410");
        long me = server.userId("989121231410");
        ShareLocationFragment sharing = LocationScreens.open(main);

        pick(sharing, "Omid", "Reza");
        assertTrue(waitFor(() -> server.watchers(me).size() == 2));
        // Compared as sets because this test does not fix the order of watchers on the server.
        assertEquals(new HashSet<>(Arrays.asList(omid, reza)), new HashSet<>(server.watchers(me)));

        pick(sharing, "Omid");
        assertTrue(waitFor(() -> server.watchers(me).size() == 1));
        assertEquals(Collections.singletonList(reza), server.watchers(me));
        RecyclerView row = sharing.getView().findViewById(R.id.location_outgoing_recycler_view);
        assertTrue(waitFor(() -> row.getAdapter().getItemCount() == 1));

        pick(sharing, "Reza");
        assertTrue(waitFor(() -> server.watchers(me).isEmpty()));
        assertTrue(waitFor(() -> row.getAdapter().getItemCount() == 0));
    }
}
