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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Searching the chat list: a name typed in the search view lists the matching chat with its
 * title and time, and tapping the result opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {

    @Test
    public void foundChatShowsItsTitleAndOpens() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232302", "Omid");
        long reza = server.addUser("989121232303", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232301"), server.verificationCode("989121232301"), "Sara")).setup().get();
        long me = server.userId("989121232301");
        server.sendText(omid, me, "Salam");
        server.sendText(reza, me, "Dorood");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertFalse(text(list.getChildAt(0), R.id.row_chat_history_time).isEmpty());

        chats.searchView.setQuery("omi", false);
        assertTrue(waitFor(() -> list.getChildCount() == 1 && "Omid".equals(text(list.getChildAt(0), R.id.row_chat_history_title))));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        assertEquals(omid, MessageRepository.getInstance().userIid);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
