/*
 * Covers a group from creation to live traffic. The test creates a group from the drawer's
 * new-group panel and polls BoardManager until the board list has it. It opens the group from the
 * Groups tab and sends a text, which must reach the server's board and show in the chat. A second
 * member then joins, the server drops the user's connection, and the member publishes a text. It
 * must appear in both the chat and the Groups list once the app reconnects. A state listener added
 * after that counts any UPDATING state while two more live texts arrive.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.group.GroupCreateMainFragment;
import com.pelratia.bisphoneplus.ui.group.GroupFragment;
import com.pelratia.bisphoneplus.ui.group.NewGroupFragment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Chatting in a group: the user creates a group, opens it from the Groups tab and sends a text on
 * its chat screen; the server holds it in the board and the app shows it in the list. A member's
 * text sent while the server has dropped the connection shows in the chat and the Groups tab after
 * the app reconnects by itself, and so do the next two live texts, with no further reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void textSentInAGroupIsPublishedAndShowsSent() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231707"), server.verificationCode("989121231707"), "Sara")).setup().get();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_new_group, 0);
        ShadowLooper.idleMainLooper();
        // The new-group panel is registered under an empty tag, so that is the key used to find
        // it.
        GroupCreateMainFragment panel = (GroupCreateMainFragment) main.getSupportFragmentManager().findFragmentByTag("");
        NewGroupFragment newGroup = (NewGroupFragment) panel.getChildFragmentManager().findFragmentById(R.id.container);
        ((EditText) newGroup.getView().findViewById(R.id.group_name_new_group)).setText("Hikers");
        // The done item is passed to the fragment's menu handler directly rather than tapped,
        // which creates the group named in the edit text.
        newGroup.onMenuItemClick(panel.toolbar.getMenu().findItem(R.id.fragment_board_menu_done));
        List<SubscriberInfo> groups = new CopyOnWriteArrayList<>();
        // Each poll starts a fresh loadBoardList; the callback fills a CopyOnWriteArrayList so the
        // list can be read safely while results are added, and the poll ends once any group has
        // arrived.
        assertTrue(waitFor(() -> {
            BoardManager.getInstance().loadBoardList(result -> groups.addAll(result));
            return !groups.isEmpty();
        }));
        // The first group's boardId identifies the board used for every later server call in this
        // test.
        long bid = groups.get(0).subscriber.boardId;

        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        ShadowLooper.idleMainLooper();
        // The Groups tab's list lives in the first GroupFragment the manager holds; get() throws
        // if the tab produced none.
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        View root = chat.getView();
        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("Hello hikers");
        root.findViewById(R.id.fragment_chat_send).performClick();

        // Checks the server side first, then that the text is visible in the chat rows.
        assertTrue(waitFor(() -> !server.boardTexts(bid).isEmpty()));
        assertEquals(Collections.singletonList("Hello hikers"), server.boardTexts(bid));
        RecyclerView rows = root.findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (holds(rows.getChildAt(i), "Hello hikers")) return true;
            }
            return false;
        }));

        // A second member is invited by the user and accepts, so the member's texts are published
        // into this board.
        long reza = server.addUser("989121231708", "Reza");
        server.invite(server.userId("989121231707"), bid, reza);
        server.accept(reza, bid);
        // The connection is dropped before publishing, so this text can only reach the app after
        // it reconnects.
        server.disconnect("989121231707");
        server.publishText(reza, bid, "Away text");
        assertTrue(waitFor(() -> shown(rows, list, "Away text")));
        // Added after the reconnect, so any UPDATING from that reconnect is not recorded; only
        // states during the two live texts count.
        List<NetworkStateListener.NetworkState> states = new CopyOnWriteArrayList<>();
        NetworkManager.getInstance().addStateListener(states::add);
        for (String text : new String[]{"Live text", "Last text"}) {
            server.publishText(reza, bid, text);
            // The text is the assertion message, so a failure names which of the two texts never
            // showed.
            assertTrue(text, waitFor(() -> shown(rows, list, text)));
        }
        assertFalse(states.contains(NetworkStateListener.NetworkState.UPDATING));
    }

    /**
     * Scrolls the chat to its last adapter position so the newest row is laid out, then requires
     * the text in both the chat rows and the Groups list, e.g. a new member text must also show as
     * that group's preview.
     */
    private static boolean shown(RecyclerView rows, RecyclerView list, String text) {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        return holds(rows, text) && holds(list, text);
    }

    /**
     * Depth-first search of the view tree: a TextView matches only if it is shown and its text
     * equals the argument exactly; any other leaf view gives false.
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
