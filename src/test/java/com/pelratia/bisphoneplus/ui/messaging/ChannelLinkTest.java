/*
 * Checks that a public channel link opens the channel. A peer creates a public channel with the
 * handle named in the link. The launch intent from registration is turned into a view intent for
 * that link, and the activity starts with it. The test waits for the preview prompt fragment,
 * presses OK and checks that the detail pane shows a channel chat with the channel's id.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.ui.ChannelPreviewPromptFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Opening a channel from its public link: the prompt names the channel, and OK opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLinkTest {

    @Test
    public void aChannelLinkOpensTheChannel() throws Exception {
        StubServer server = StubServer.shared();
        long owner = server.addUser("989357650101", "Omid");
        // The handle newsone must match the last segment of the link built below.
        long channel = server.createChannel(owner, "News One", "newsone", true);
        Intent next = Registration.finish(Registration.enterPhone("9121230101"), server.verificationCode("989121230101"), "Sara");
        // The same intent both finishes registration and carries the link, so the link is handled
        // on the activity's first start.
        next.setAction(Intent.ACTION_VIEW).setData(Uri.parse("bpn://v1/public/newsone"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // A one-slot array lets the lambda store the fragment it finds, since captured locals must
        // be effectively final.
        ChannelPreviewPromptFragment[] prompt = new ChannelPreviewPromptFragment[1];
        assertTrue(waitFor(() -> {
            // If several prompts were added, the scan keeps the last one found.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChannelPreviewPromptFragment) prompt[0] = (ChannelPreviewPromptFragment) f;
            }
            return prompt[0] != null;
        }));
        ((AlertDialog) prompt[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm's posted work, such as the fragment change, run.
        ShadowLooper.idleMainLooper();

        // The channel's chat is expected in the detail container.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        // Both type and id are checked, so a non-channel chat with the same id or a different
        // channel fails.
        assertEquals(Conversation2.ConversationType.CHANNEL, chat.conversation.type);
        assertEquals(channel, chat.conversation.getId());
    }
}
