/*
 * Registers with three peers known to the stub server; two of them send a text before the test
 * filters the Chats list by a query. While the query is active, a text from the third peer creates
 * a new chat and a second text arrives in a matching chat. After idling the main looper, the
 * visible titles and the adapter's item count must be unchanged, and tapping a result must select
 * that peer in MessageRepository. Clearing the query then expects all three chats in a fixed
 * order. The h1200dp qualifier gives a tall screen so the rows fit on it.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Texts that arrive while the chat list is searched: after a new chat that does not match the query
 * and a new text in a matching chat, the results still show the two matching chats and tapping one
 * opens it; closing the search lists every chat again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatSearchArrivalTest {

    @Test
    public void textsArrivingDuringASearchKeepItsResults() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121249082", "Omid");
        long omran = server.addUser("989121249083", "Omran");
        long reza = server.addUser("989121249084", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121249081"), server.verificationCode("989121249081"), "Sara")).setup().get();
        long me = server.userId("989121249081");
        server.sendText(omid, me, "Salam");
        server.sendText(omran, me, "Hello");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // Titles are sorted before comparing because this step checks which chats are listed, not
        // their order.
        assertTrue(waitFor(() -> sorted(titles(list)).equals(Arrays.asList("Omid", "Omran"))));

        // Passing false sets the query text without submitting it; two chats are expected to
        // match.
        chats.searchView.setQuery("Om", false);
        // Row 0 carries the section header with the match count, Chats (2).
        assertTrue(waitFor(() -> list.getChildCount() == 2
                && "Chats (2)".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.row_chat_history_section)).getText())));

        server.sendText(reza, me, "Dorood");
        // Waiting until ChatManager holds the new chat's message with a resolved contact name
        // ensures the non-matching chat was fully created before the next text.
        assertTrue(waitFor(() -> ChatManager.getInstance().getMessage(reza) != null
                && ChatManager.getInstance().getMessage(reza).contact.name != null));
        server.sendText(omid, me, "Khubi?");
        // A fixed wait is used instead of waitFor because the check is that nothing changes, and
        // polling for a condition that already holds would pass at once.
        idle();
        assertEquals(Arrays.asList("Omid", "Omran"), sorted(titles(list)));
        // The adapter count also catches extra items that exist in the data but are not among the
        // shown children.
        assertEquals(2, list.getAdapter().getItemCount());
        // The index is looked up by title because the new text may reorder the results.
        list.getChildAt(titles(list).indexOf("Omid")).performClick();
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == omid));

        chats.searchView.setQuery("", false);
        // The order matters here: the chat that just got a text comes first, then the new chat,
        // then the remaining one.
        assertTrue(waitFor(() -> titles(list).equals(Arrays.asList("Omid", "Reza", "Omran"))));
    }

    /**
     * Sorts the argument in place and returns that same list.
     */
    private static List<String> sorted(List<String> titles) {
        Collections.sort(titles);
        return titles;
    }

    /**
     * Runs 30 rounds of advancing the main looper by 100 ms and sleeping 50 ms of real time. That
     * is about 1.5 s of wall time, letting other threads post work between rounds.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Collects the titles of shown children in layout order. Hidden rows are skipped, so indices
     * in the result match child indices only when every child is shown.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isShown()) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_chat_history_title)).getText().toString());
            }
        }
        return titles;
    }
}
