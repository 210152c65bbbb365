/*
 * Opens a group join link in the running app and checks that the join sheet appears and that
 * joining makes the user a member. A second user then posts a text. The test checks that it shows
 * in the Groups tab, and that after the chat is opened it shows there too. A further text posted
 * while the chat is open must appear there as well.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import core.bord.type.SubscriberState;
import stubs.server.StubServer;

/**
 * Joining a group by its link: a group link opened in the app shows the group's join sheet, and
 * joining there makes the user a member; the group's chat, opened with an unread text, shows the
 * next text of another member as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLinkJoinTest {

    @Test
    public void groupLinkOpensTheJoinSheetAndJoins() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232516", "Reza");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232515"), server.verificationCode("989121232515"), "Sara")).setup();
        MainActivity main = screen.get();
        long bid = server.createGroup(reza, "Hikers");
        String link = server.createGroupLink(reza, bid);

        // newIntent hands the link to the already running activity, as opening it with the app in
        // front would.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bpn://v1/group/join/" + link)));
        assertTrue(waitFor(() -> GroupScreens.top(main) instanceof JoinGroupBottomSheet));
        ((JoinGroupBottomSheet) GroupScreens.top(main)).getDialog().findViewById(R.id.link_bottom_sheet_join).performClick();
        // The user's id is looked up with the same 98-prefixed number used at registration.
        assertTrue(waitFor(() -> server.membership(bid, server.userId("989121232515")) == SubscriberState.JOINED));

        // Posted before the chat is opened, so the chat opens with this text still unread.
        server.publishText(reza, bid, "We leave at six");
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        // The text is first seen anywhere in the window, that is in the Groups tab after the tab
        // click, before the chat is opened.
        assertTrue(waitFor(() -> GroupScreens.find(main.getWindow().getDecorView(), "We leave at six") != null));
        View chat = GroupScreens.openChat(main);
        assertTrue(waitFor(() -> GroupScreens.find(chat.findViewById(R.id.fragment_chat_listView), "We leave at six") != null));
        // Sent while the chat is open, so it must appear in the list without reopening the chat.
        server.publishText(reza, bid, "Are you coming?");
        assertTrue(waitFor(() -> GroupScreens.find(chat.findViewById(R.id.fragment_chat_listView), "Are you coming?") != null));
    }
}
