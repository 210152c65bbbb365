/*
 * Has two peers text the user, so the chat list holds two conversations, with the earlier sender's
 * chat in the second row. Long-pressing that row and choosing the first item of the dialog's list
 * pins it, and the test waits for it to move to the top. A new text from the other peer must then
 * show in the second row's last-message view, while the pinned chat keeps the first row.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Pinning a conversation: a chat pinned from its row's long-press menu moves to the top and stays
 * there when a new text arrives in an unpinned chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PinChatTest {

    @Test
    public void pinnedChatStaysAboveANewerText() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232312", "Omid");
        long reza = server.addUser("989121232313", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232311"), server.verificationCode("989121232311"), "Sara")).setup().get();
        long me = server.userId("989121232311");
        server.sendText(omid, me, "Hi from Omid");
        server.sendText(reza, me, "Hi from Reza");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // The later text puts its chat on top, so the earlier sender's chat starts in row 1.
        assertTrue(waitFor(() -> list.getChildCount() == 2 && "Omid".equals(title(list, 1))));
        list.getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> "Omid".equals(title(list, 0))));

        server.sendText(reza, me, "Reza again");
        // Checking row 1's last message, not its title, shows that the new text landed in the
        // unpinned chat below the pinned one.
        assertTrue(waitFor(() -> "Reza again".equals(((TextView) list.getChildAt(1).findViewById(R.id.row_chat_history_message)).getText().toString())));
        assertEquals("Omid", title(list, 0));
    }

    /**
     * Returns a row's title text, or null when the list has fewer attached rows than the index
     * asks for.
     */
    private static String title(RecyclerView list, int row) {
        View view = list.getChildAt(row);
        return view == null ? null : ((TextView) view.findViewById(R.id.row_chat_history_title)).getText().toString();
    }
}
