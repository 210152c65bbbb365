/*
 * Sends emoji to a peer under Robolectric with the stub server, reusing MediaDownloadTest's
 * registration and chat-opening helpers. The sticker button opens the emoji panel. The emoji
 * helper searches the fragment tree for a visible emoji page whose grid already has cells. Two
 * item clicks fill the text box, and one send should reach the server as a single text.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiPageFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Sending emoji: the first two emoji of the chat's emoji panel, grinning faces, tapped there go
 * into the text box and reach the peer as one text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SendEmojiTest {

    @Test
    public void twoTappedEmojiReachThePeer() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232862", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232861");
        long me = server.userId("989121232861");
        ChatFragment chat = MediaDownloadTest.openChat(main, peer);

        // The view with id fragment_chat_sticker opens the emoji and sticker panel; the grid then
        // shows up asynchronously.
        chat.getView().findViewById(R.id.fragment_chat_sticker).performClick();
        assertTrue(waitFor(() -> emoji(chat.getChildFragmentManager()) != null));
        GridView grid = emoji(chat.getChildFragmentManager());
        // Each item click passes the cell's position as both the position and the id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Both taps only add to the text box; this one send delivers them together.
        chat.getView().findViewById(R.id.fragment_chat_send).performClick();
        assertTrue(waitFor(() -> !server.texts(me, peer).isEmpty()));
        // One text is expected: the first two emoji of the grid, in the order they were tapped.
        assertEquals(Collections.singletonList("\uD83D\uDE00\uD83D\uDE03"), server.texts(me, peer));
    }

    /**
     * Depth-first search over fragments and their child managers. A page counts only when it is a
     * visible EmojiPageFragment whose grid has more than one child, so both cells the test clicks
     * exist. Otherwise the search continues into that fragment's children.
     */
    private static GridView emoji(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof EmojiPageFragment && fragment.isVisible()) {
                GridView grid = fragment.getView().findViewById(R.id.fragment_emoji_page_recyclerView);
                if (grid.getChildCount() > 1) return grid;
            }
            GridView inner = emoji(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
