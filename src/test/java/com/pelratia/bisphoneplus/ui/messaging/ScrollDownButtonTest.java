package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Reading a long chat: while the user is scrolled up, a newly arrived text shows the scroll-down
 * button instead of moving the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollDownButtonTest {

    @Test
    public void newTextWhileScrolledUpShowsTheScrollDownButton() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232402", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232401"), server.verificationCode("989121232401"), "Sara")).setup().get();
        long me = server.userId("989121232401");
        for (int i = 1; i <= 20; i++) {
            server.sendText(omid, me, "Text " + i);
        }
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Text 1") != null));
        View fab = chat.getView().findViewById(R.id.fragment_chat_fab);
        assertTrue(ChatScreen.row(chat, "Text 20") == null && fab.getVisibility() != View.VISIBLE);
        server.sendText(omid, me, "Text 21");
        assertTrue(waitFor(() -> fab.getVisibility() == View.VISIBLE));
    }
}
