/*
 * Builds a closed channel through its row menu, then opens that row's popup menu, chooses its last
 * entry and leaves the confirmation dialog open. A second channel is then created on the server
 * and the test waits for its row to show. Only then is the dialog confirmed. The server's states
 * for both channels decide the result.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.BoardState;
import stubs.server.StubServer;

/**
 * The owner asks to delete a closed channel from its row menu; while the confirmation is open a
 * new channel of the owner's comes in above it. Confirming deletes the channel chosen, not the
 * one that now stands at its old place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class DeleteChosenChannelTest {

    @Test
    public void deletesTheChosenChannel() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = ChannelScreens.register("9121237112", "Sara");
        long me = server.userId("989121237112");
        long hikers = server.createChannel(me, "Hikers", null, false);
        ViewGroup rows = ChannelScreens.channelsTab(main).getView().findViewById(R.id.fragment_main_channel_recycler_view);
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Hikers") != null));
        // pick chooses Close from the row's menu; the wait below makes sure the server holds CLOSE
        // before the delete flow begins.
        assertTrue(ChannelScreens.pick(rows, "Hikers", "Close"));
        assertTrue(waitFor(() -> server.board(hikers).conf.state == BoardState.CLOSE));

        ChannelScreens.row(rows, "Hikers").findViewById(R.id.row_main_channel_extra_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The popup menu lives in its own window, so its ListView is searched under the last
        // registered view root name.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = ChannelScreens.listIn((ViewGroup) WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
        // Delete is expected as the last entry; the assertion fails on a changed menu order before
        // anything is clicked.
        int delete = menu.getAdapter().getCount() - 1;
        assertEquals("Delete", String.valueOf(menu.getAdapter().getItem(delete)));
        // performItemClick with the child view, position and id reaches the list's item listener
        // as a tap would.
        menu.performItemClick(menu.getChildAt(delete), delete, menu.getAdapter().getItemId(delete));
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // The new channel arrives while the dialog is still open, so the list changes under it.
        long divers = server.createChannel(me, "Divers", null, false);
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Divers") != null));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.board(hikers).conf.state == BoardState.DESTROYED));
        // Divers must still be OPEN; had the delete followed the row position, this is the channel
        // it would have hit.
        assertEquals(BoardState.OPEN, server.board(divers).conf.state);
    }
}
