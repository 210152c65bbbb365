/*
 * Registers with three peers, one of whom sends 40 numbered texts, then types a series of queries
 * into the Chats search view. A query with no match must hide the list and show the empty-view
 * text. A name fragment must list one chat under a counted Chats section and open it. A message
 * text must list one message under a counted Message section, open its chat, and focus that
 * message once loading ends.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;

import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Searching the chat list: a name typed in the search view lists the matching chat with its
 * title and time under the Chats label, and tapping the result opens that chat; a text lists the
 * message that holds it under the Message label, and tapping it opens its chat at that message.
 * A query that matches nothing says No results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatSearchTest {

    @Test
    public void foundChatShowsItsTitleAndOpens() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232302", "Omid");
        long reza = server.addUser("989121232303", "Reza");
        long bita = server.addUser("989121232304", "Bita");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232301"), server.verificationCode("989121232301"), "Sara")).setup().get();
        long me = server.userId("989121232301");
        server.sendText(omid, me, "Salam");
        server.sendText(reza, me, "Dorood");
        for (int i = 1; i <= 40; i++) {
            server.sendText(bita, me, "Bita " + i);
        }

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // Three chats are listed, and one row's unread badge reads 40, the number of texts the
        // third peer sent.
        assertTrue(waitFor(() -> list.getChildCount() == 3
                && IntStream.range(0, 3).anyMatch(i -> "40".equals(text(list.getChildAt(i), R.id.row_chat_history_unread)))));
        // Only row 0 is checked, and it must carry a non-empty time label.
        assertFalse(text(list.getChildAt(0), R.id.row_chat_history_time).isEmpty());

        chats.searchView.setQuery("zzzz", false);
        TextView none = chats.getView().findViewById(R.id.fragment_main_empty_view_text_view);
        // With no match, the empty view replaces the list rather than the list showing zero rows.
        assertTrue(waitFor(() -> !list.isShown() && none.isShown() && "No results".contentEquals(none.getText())));

        // The lowercase query is expected to find a title that starts with an uppercase letter, so
        // name matching must ignore case.
        chats.searchView.setQuery("omi", false);
        assertTrue(waitFor(() -> list.getChildCount() == 1 && "Omid".equals(text(list.getChildAt(0), R.id.row_chat_history_title))));
        assertEquals("Chats (1)", text(list.getChildAt(0), R.id.row_chat_history_section));
        list.getChildAt(0).performClick();
        // Opening is confirmed through MessageRepository's current user id rather than through the
        // screen.
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == omid));

        chats.searchView.setQuery("Bita 12", false);
        // Of the texts numbered 1 to 40, only number 12 contains "Bita 12", whereas "Bita 1" would
        // also match 10 to 19. That makes one message result.
        assertTrue(waitFor(() -> list.getChildCount() == 1 && "Bita 12".equals(text(list.getChildAt(0), R.id.row_chat_history_message))));
        assertEquals("Message (1)", text(list.getChildAt(0), R.id.row_chat_history_section));
        assertEquals("Bita", text(list.getChildAt(0), R.id.row_chat_history_title));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == bita));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        // The chat is read only after loading: focusedPosition has left -1 and the progress bar is
        // no longer visible.
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Bita 12") != null && chat.messageAdapter.focusedPosition != -1
                && chat.progressBar.getVisibility() != View.VISIBLE));
        // focusedPosition indexes chat.messages, so the focused entry must be the searched text
        // itself, not just a row near it.
        assertEquals("Bita 12", chat.messages.get(chat.messageAdapter.focusedPosition).message.text);
    }

    /**
     * Casts the view with the given id to TextView; the row must contain such a view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
