/*
 * Registers and receives two texts from one peer, then opens the chat. It selects one text by long
 * press, adds the other by tapping it, and fires the copy action of the action-mode toolbar. It
 * then checks the clipboard's first item, ChatRowHolder's static selection set and the toolbar's
 * visibility.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Copying message text: Copy on two selected texts puts both on the clipboard and ends the
 * selection.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyTextTest {

    @Test
    public void copiedTextsReachTheClipboardAndTheSelectionEnds() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232382", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232381"), server.verificationCode("989121232381"), "Sara")).setup().get();
        long me = server.userId("989121232381");
        server.sendText(omid, me, "Salam");
        server.sendText(omid, me, "Chetori?");
        ChatFragment chat = ChatScreen.openOnlyChat(main);

        ChatScreen.select(chat, "Salam");
        // With a selection already active, a plain tap on another row adds it to the selection.
        ChatScreen.row(chat, "Chetori?").findViewById(R.id.row_chat_mine_text_root).performClick();
        Toolbar actions = chat.getView().findViewById(R.id.action_mode_toolbar);
        actions.getMenu().performIdentifierAction(R.id.action_mode_chat_copy, 0);
        // Runs pending main-thread work so the copy and the end of the selection complete before
        // the checks.
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Both texts are copied into one clip item, in this order, with a newline between them.
        assertEquals("Salam\nChetori?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // selectedMessages is a static field of ChatRowHolder, so the end of the selection is
        // checked there and not on the chat.
        assertEquals(0, ChatRowHolder.selectedMessages.size());
        assertEquals(View.GONE, actions.getVisibility());
    }
}
