/*
 * Runs the chat screen under Robolectric against the shared stub server. It registers a user, has
 * a peer's text arrive, then uses the Reply action twice: the first time it cancels the reply bar,
 * the second time it sends a text through it, and it checks the message the server stored. The
 * steps must run in order: the peer's text has to exist before the chat is opened, and the toolbar
 * and root view are looked up once and reused for both rounds.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;

import core.comn.type.MsgBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Replying to a message: Reply on a selected message ends the selection and shows the reply bar,
 * whose cancel removes it; the text sent with the bar reaches the server with its reply info.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    @Test
    public void replyReachesTheServerWithItsReplyInfo() throws Exception {
        StubServer server = StubServer.shared();
        // The peer is added before registration so that it can send to the new user as soon as
        // that user's id exists.
        long omid = server.addUser("989121232342", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232341"), server.verificationCode("989121232341"), "Sara")).setup().get();
        long me = server.userId("989121232341");
        // This text must arrive before the chat is opened; it is the message both rounds select.
        server.sendText(omid, me, "Where are you?");
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        View root = chat.getView();
        Toolbar actions = root.findViewById(R.id.action_mode_toolbar);

        ChatScreen.select(chat, "Where are you?");
        assertEquals(View.VISIBLE, actions.getVisibility());
        actions.getMenu().performIdentifierAction(R.id.action_mode_chat_reply, 0);
        // Runs the UI work the Reply action posted, so the cleared selection and the hidden action
        // toolbar can be asserted right away.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ChatRowHolder.selectedMessages.size());
        assertEquals(View.GONE, actions.getVisibility());
        assertTrue(root.findViewById(R.id.chat_reply_view_cancel).isShown());
        root.findViewById(R.id.chat_reply_view_cancel).performClick();
        // Cancel takes the reply bar out of the hierarchy rather than hiding it, so the lookup
        // gives null.
        assertNull(root.findViewById(R.id.chat_reply_view_cancel));

        ChatScreen.select(chat, "Where are you?");
        actions.getMenu().performIdentifierAction(R.id.action_mode_chat_reply, 0);
        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("At home");
        root.findViewById(R.id.fragment_chat_send).performClick();
        // Sending is asynchronous, so the test polls with waitFor until the server lists a message
        // from the user to the peer.
        assertTrue(waitFor(() -> !server.messages(me, omid).isEmpty()));
        // The server keeps the body as encoded bytes; MsgBody.ADAPTER turns them back into fields.
        MsgBody sent = MsgBody.ADAPTER.decode(server.messages(me, omid).get(0).msgBody);
        assertEquals("At home", sent.txtMsg.body);
        // The replied-to text was the first message of the chat, so its sequence is expected to be
        // 1, and IID names its sender.
        assertEquals(Long.valueOf(1), sent.replyInfo.sequence);
        assertEquals(Long.valueOf(omid), sent.replyInfo.IID);
        // Sending with the bar open also removes the bar, once the send has been handled.
        assertTrue(waitFor(() -> root.findViewById(R.id.chat_reply_view_cancel) == null));
    }
}
