/*
 * Checks the own-id branch of mention lookup. After registration the user opens the profile editor
 * from the navigation button, enters a public id, waits for its check to finish and saves with the
 * toolbar's done action. A peer then sends a text mentioning that id. Tapping the first link in
 * the text's row must show a toast with the own-id message.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Looking up one's own public id from a received text: once the id is saved from the profile,
 * tapping it tells the user that it is their own id.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnIdLookupTest {

    @Test
    public void tappingTheOwnIdSaysItIsOwn() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121233322", "Ali");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121233321"), server.verificationCode("989121233321"), "Sara")).setup().get();
        // Waits until the server holds the registered nickname before the profile is edited.
        assertTrue(waitFor(() -> "Sara".equals(server.nickname("989121233321"))));
        main.findViewById(R.id.navigation_fab).performClick();
        // Idling lets the edit-profile fragment attach so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        View edit = main.getSupportFragmentManager().findFragmentByTag("editProfileFragmentTag").getView();
        ((EditText) edit.findViewById(R.id.register_profile_nickname)).setText("Sara");
        ((EditText) edit.findViewById(R.id.register_profile_pid)).setText("sarapub");
        // The id counts as checked once the progress bar is hidden and the result icon is shown.
        assertTrue(waitFor(() -> !edit.findViewById(R.id.public_id_progressBar).isShown() && edit.findViewById(R.id.public_id_imageView).isShown()));
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.profile_info_menu_done, 0);
        // Once the editor has left the fragment manager the save is finished, so the id exists
        // before the text mentioning it arrives.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("editProfileFragmentTag") == null));
        server.sendText(peer, server.userId("989121233321"), "Say hi to @sarapub today");

        ChatFragment chat = ChatScreen.openOnlyChat(main);
        TextView[] text = new TextView[1];
        assertTrue(waitFor(() -> (text[0] = (TextView) textOf(ChatScreen.row(chat, "Say hi to @sarapub today"))) != null));
        Spanned shown = (Spanned) text[0].getText();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text[0]);
        // The result of this wait is not asserted; the assertEquals below makes the check.
        waitFor(() -> main.getString(R.string.conversation_pid_your).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.conversation_pid_your), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns null for a null row, so the waitFor condition can run before the row exists.
     */
    private static View textOf(View row) {
        return row == null ? null : row.findViewById(R.id.row_chat_text);
    }
}
