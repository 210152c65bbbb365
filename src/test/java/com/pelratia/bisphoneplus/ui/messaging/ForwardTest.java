/*
 * Forwards two selected texts from one chat into another and checks the server receives both as
 * forwards. One peer sends two texts and that chat is opened. A second peer then texts, so the
 * forward panel has another chat to offer. Both rows are selected, the forward action runs from
 * the action-mode toolbar, and the second peer is chosen in the panel. The test waits for a fresh
 * ChatFragment for that peer with the forward bar showing. It then presses Send and checks that
 * both server messages name the first peer as forward author.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;

import core.conv.type.Msg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Forwarding messages: two texts selected in one chat and forwarded to another chat picked in the
 * forward panel show in its forward bar, and Send delivers both as forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void selectedTextsReachTheChosenChatAsForwards() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232352", "Omid");
        long reza = server.addUser("989121232353", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232351"), server.verificationCode("989121232351"), "Sara")).setup().get();
        long me = server.userId("989121232351");
        server.sendText(omid, me, "Pic of the day");
        server.sendText(omid, me, "Look at it");
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        server.sendText(reza, me, "Hi Sara");

        // ChatScreen.select starts selection on the first text; a plain click on the second row
        // then adds it, and the count of 2 proves both are held in the shared selectedMessages.
        ChatScreen.select(chat, "Pic of the day");
        ChatScreen.row(chat, "Look at it").findViewById(R.id.row_chat_mine_text_root).performClick();
        assertEquals(2, ChatRowHolder.selectedMessages.size());
        ((Toolbar) chat.getView().findViewById(R.id.action_mode_toolbar)).getMenu().performIdentifierAction(R.id.action_mode_chat_forward, 0);
        // Runs the work the menu action posted, so the forward panel exists before
        // pickInForwardPanel looks for it.
        ShadowLooper.idleMainLooper();
        ChatScreen.pickInForwardPanel(main, "Reza");

        // Both conditions are required: the repository's current user id must switch to the chosen
        // peer, and the detail container must hold a fragment other than the old chat.
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == reza
                && main.getSupportFragmentManager().findFragmentById(R.id.container_detail) != chat));
        ChatFragment target = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        // The new fragment can be in place before its conversation is set, so the conversation id
        // is awaited separately.
        assertTrue(waitFor(() -> target.conversation.getId() == reza));
        View root = target.getView();
        // The forward bar's cancel button being shown means the two forwards are queued in this
        // chat.
        assertTrue(root.findViewById(R.id.chat_forward_view_cancel).isShown());
        root.findViewById(R.id.fragment_chat_send).performClick();
        assertTrue(waitFor(() -> server.messages(me, reza).size() == 2));
        List<Msg> sent = server.messages(me, reza);
        assertEquals(Long.valueOf(omid), sent.get(0).msgInfo.forwardInfo.author.user.IID);
        assertEquals(Long.valueOf(omid), sent.get(1).msgInfo.forwardInfo.author.user.IID);
        // Compared as sets, so the test passes whichever order the two forwards arrive in.
        assertEquals(new HashSet<>(Arrays.asList("Pic of the day", "Look at it")), new HashSet<>(server.texts(me, reza)));
    }
}
