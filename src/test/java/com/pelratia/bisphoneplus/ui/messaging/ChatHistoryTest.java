/*
 * Builds a registered activity and sends texts from a peer through the stub server, checking them
 * first in the Chats list and then in the chat screen. Midway it drops the network with
 * ConnectionTest.setNetwork and waits until the server sees the user disconnected. It sends a text
 * while offline, then restores the saved NetworkInfo and Network. The helpers shown and holds
 * search row views recursively for a visible TextView with the exact text. The steps depend on
 * their order: the chat is opened, closed with back, and opened again from the same list row.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.ConnectionTest;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Opening a chat and reading its history: texts a peer sent, one of them while the app was offline,
 * and one after it was back, show as rows of the chat screen's list. Back shows the Chats list
 * again, and the chat opens over it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    @Test
    public void openedChatShowsTheReceivedTexts() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121231506", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231505"), server.verificationCode("989121231505"), "Sara")).setup().get();
        long me = server.userId("989121231505");
        server.sendText(peer, me, "First text");
        server.sendText(peer, me, "Second text");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView rows = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // Two texts from one peer give a single row whose unread badge reads 2.
        assertTrue(waitFor(() -> rows.getChildCount() == 1 && "2".equals(
                ((TextView) rows.getChildAt(0).findViewById(R.id.row_chat_history_unread)).getText().toString())));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both values are captured before going offline so the same connection can be restored
        // afterwards.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        Network network = connectivity.getActiveNetwork();
        ConnectionTest.setNetwork(null, network);
        // Waiting until the server reports the user disconnected guarantees the third text is sent
        // while the app is offline.
        assertTrue(waitFor(() -> !server.connected("989121231505")));
        server.sendText(peer, me, "Third text");
        ConnectionTest.setNetwork(info, network);
        // Row 0 is the peer's only chat, and it must show the text sent while offline once the
        // network returns.
        assertTrue(waitFor(() -> holds(rows.getChildAt(0), "Third text")));
        server.sendText(peer, me, "Fourth text");
        assertTrue(waitFor(() -> holds(rows.getChildAt(0), "Fourth text")));
        rows.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        // shown counts only rows with a nonzero height that overlap the list's vertical bounds, so
        // these texts must be on screen, not merely bound.
        assertTrue(waitFor(() -> shown(list, "First text") && shown(list, "Second text") && shown(list, "Fourth text")));

        main.onBackPressed();
        // Back must remove the detail fragment and make the Chats list visible again before the
        // second open.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) == null && rows.isShown()));
        rows.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
    }

    /**
     * Returns true when a child row has a positive height, overlaps the range 0 to the list
     * height, and holds the text. For a list 800 high, a row spanning 790 to 850 counts, but one
     * spanning 800 to 860 does not.
     */
    private static boolean shown(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && row.getBottom() > 0 && row.getTop() < list.getHeight() && holds(row, text)) return true;
        }
        return false;
    }

    /**
     * Searches depth first: a TextView matches only if it is shown and its whole text equals the
     * argument, case included. A ViewGroup recurses into its children, and any other view gives
     * false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) return view.isShown() && text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
