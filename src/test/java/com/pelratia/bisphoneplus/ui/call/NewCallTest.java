/*
 * Registers a user with ContactScreens.register, opens the new-call picker from the drawer, and
 * checks that it lists four contacts in the given order. Queries typed into the picker's
 * SearchView then drive the list. "xyz" empties it and shows the no-results text. "om" narrows it
 * to Omid, whose tap opens a dialog that is cancelled with no activity started. "re" narrows it to
 * Reza, whose first dialog item starts CallingActivity with the A2A service and Reza's user id,
 * after which Reza's SipPeer sees the call as incoming.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.contact.ContactScreens;
import com.pelratia.bisphoneplus.voip.CallManager2;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.SipPeer;
import stubs.server.StubServer;

/**
 * Picking a contact to call: the drawer's new-call screen lists the address book, its search
 * narrows the list or says there are no results, a non-member offers only the paid call-out (here
 * cancelled), and a member's free call rings the member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class NewCallTest {

    @Test
    public void searchesAndCallsThePickedContact() throws Exception {
        MainActivity main = ContactScreens.register("989121233021", "9121233021");
        StubServer server = StubServer.shared();
        // The same user id gives both the SipPeer watched at the end and the callPartyIID the
        // intent must carry.
        SipPeer reza = server.sipPeer(server.userId("989121239001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_new_call, 0);
        // Idling the looper commits the drawer's fragment transaction, so getFragments can find
        // the NewCallFragment.
        ShadowLooper.idleMainLooper();
        NewCallFragment picker = (NewCallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewCallFragment).findFirst().get();
        View root = picker.getView();
        // The wait for four names comes before the exact ordered comparison, since the list fills
        // asynchronously.
        assertTrue(waitFor(() -> ContactScreens.names(root).size() == 4));
        assertEquals(Arrays.asList("Maryam Rad", "Nasrin Amini", "Omid Farahani", "Reza Karimi"), ContactScreens.names(root));

        SearchView search = picker.searchView;
        search.setQuery("xyz", false);
        // One idle pass applies the filter before the empty list and the empty-view text are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), ContactScreens.names(root));
        TextView empty = root.findViewById(R.id.fragment_main_empty_view_text_view);
        assertEquals(main.getString(R.string.conversation_no_results), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Clearing the queued intents means the later null check only sees activities started
        // after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        search.setQuery("om", false);
        assertTrue(waitFor(() -> ContactScreens.names(root).equals(Collections.singletonList("Omid Farahani"))));
        ContactScreens.tap(root, "Omid Farahani");
        // The latest dialog is the one opened by tapping Omid, and its message must name him.
        AlertDialog callout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) callout.findViewById(android.R.id.message)).getText().toString().contains("Omid Farahani"));
        callout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No intent after the negative button shows that cancelling the dialog started no call.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        search.setQuery("re", false);
        assertTrue(waitFor(() -> ContactScreens.names(root).equals(Collections.singletonList("Reza Karimi"))));
        // A free call starts only once the connection is synced, as a user sees it before calling.
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));
        ContactScreens.tap(root, "Reza Karimi");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent calling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallManager2.ServiceType2.A2A, calling.getSerializableExtra("service"));
        assertEquals(server.userId("989121239001"), calling.getSerializableExtra("callPartyIID"));
        // The call is only complete once Reza's side has received the invite.
        assertTrue(waitFor(() -> reza.state() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
    }
}
