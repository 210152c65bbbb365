/*
 * Creates a channel named Stargazers for Omid on the server with the @id stargazers and the
 * category Science. Nima then registers and opens the channel's profile through discovery with
 * ChannelScreens.discoveredProfile. The test waits until both the category text and the @id text
 * are shown, then clicks the shown link text. It checks the clipboard's first clip item and the
 * latest toast.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * A channel's profile and its link: a discovered channel's profile shows its @id, category and
 * link, and a tap on the link puts it on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLinkCopyTest {

    @Test
    public void profileShowsAndCopiesTheLink() throws Exception {
        StubServer server = StubServer.shared();
        server.createChannel(server.addUser("989121232741", "Omid"), "Stargazers", "stargazers", true, "Science");
        MainActivity main = ChannelScreens.register("9121232742", "Nima");
        ChannelProfileFragment profile = ChannelScreens.discoveredProfile(main, "Stargazers");
        View page = profile.getView();
        assertTrue(waitFor(() -> ChannelScreens.find(page, "Science") != null && ChannelScreens.find(page, "@stargazers") != null));
        // find only returns a TextView that is shown and matches the text exactly, so the link
        // must be visible here or the click throws.
        ChannelScreens.find(page, "http://links.example/stargazers").performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is read right after the click with no wait, so the copy must happen within
        // the click; only the toast is waited for.
        assertEquals("http://links.example/stargazers", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(waitFor(() -> "Link copied".equals(ShadowToast.getTextOfLatestToast())));
    }
}
