/*
 * Drives the Saved messages chat under Robolectric with the shared stub server. After
 * registration, the drawer item puts a ChatFragment into the detail container. The test then sends
 * a blank text and two notes through the same input and send button, and checks the server's
 * self-to-self texts and the shown rows.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Saved messages: the drawer's Saved messages opens the user's chat with themselves, where a
 * blank text sends nothing and two notes reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedMessagesTest {

    @Test
    public void twoNotesReachTheServer() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232871"), server.verificationCode("989121232871"), "Sara")).setup().get();
        long me = server.userId("989121232871");

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_saved_messages, 0);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        View root = chat.getView();
        EditText input = root.findViewById(R.id.fragment_chat_editText);
        // The text is only spaces. The exact list checked below proves this send produced no
        // message.
        input.setText("   ");
        root.findViewById(R.id.fragment_chat_send).performClick();
        input.setText("Buy milk");
        root.findViewById(R.id.fragment_chat_send).performClick();
        // The second note is typed only after the first is shown as a row, so the input is not
        // overwritten while the first send is in progress.
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Buy milk") != null));
        input.setText("Call mom");
        root.findViewById(R.id.fragment_chat_send).performClick();
        // texts(me, me) holds messages whose sender and receiver are both the user.
        assertTrue(waitFor(() -> server.texts(me, me).size() == 2));
        // Lets pending main-thread work finish before the exact list is compared.
        ShadowLooper.idleMainLooper();
        // Two entries in send order: the blank send added nothing and each note went once.
        assertEquals(Arrays.asList("Buy milk", "Call mom"), server.texts(me, me));
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Call mom") != null));
    }
}
