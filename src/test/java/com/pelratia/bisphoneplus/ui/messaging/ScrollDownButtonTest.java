/*
 * Checks the chat's scroll-down button on a screen small enough that ten texts do not fit; the
 * qualifiers set it to 320 by 360 dp. The peer's texts arrive before the chat opens. The list is
 * scrolled to its end and back to its top, and only then does one more text arrive. Each step
 * waits for the rows and the button, because scrolling and delivery finish asynchronously.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Reading a chat longer than the screen: once read to its end and scrolled up again, a newly
 * arrived text shows the scroll-down button instead of moving the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h360dp")
public class ScrollDownButtonTest {

    @Test
    public void newTextWhileScrolledUpShowsTheScrollDownButton() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232402", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232401"), server.verificationCode("989121232401"), "Sara")).setup().get();
        long me = server.userId("989121232401");
        // Ten texts are needed to overflow this screen, so reaching the end takes a real scroll.
        for (int i = 1; i <= 10; i++) {
            server.sendText(omid, me, "Text " + i);
        }
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Text 1") != null));
        // Scrolls to the last adapter position; with ten items that is index 9.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Besides the last row being shown, the wait needs the fragment's hasPendingOlder flag to
        // be set.
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Text 10") != null && chat.hasPendingOlder));
        list.smoothScrollToPosition(0);
        View fab = chat.getView().findViewById(R.id.fragment_chat_fab);
        // This is the baseline before the new text: the last row has scrolled out of view and the
        // button is not yet visible.
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Text 10") == null && fab.getVisibility() != View.VISIBLE));
        server.sendText(omid, me, "Text 11");
        // The text that arrives while the list is scrolled up makes the button visible.
        assertTrue(waitFor(() -> fab.getVisibility() == View.VISIBLE));
    }
}
