/*
 * Creates a channel under another user, registers a new user with no channels, and opens the
 * Channels tab. Clicking the button in the tab's empty view opens the discovery fragment, tagged
 * "channelExplore". The test waits until the channel's title shows somewhere in that fragment's
 * view tree, then checks that listing the channel did not give the new user a role in it.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelListFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The discover-channels job: a user with no channels opens discovery from the Channels tab's
 * empty view, and the discovery page lists a channel the server holds as discoverable.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverChannelsTest {

    @Test
    public void listsADiscoverableChannel() throws Exception {
        StubServer server = StubServer.shared();
        long owner = server.addUser("989121231809", "Omid");
        // The channel belongs to another user, so the new user starts with no role in it.
        long bid = server.createChannel(owner, "Stargazers", "stargazers", true);
        RegistrationActivity registration = Registration.enterPhone("9121231808");
        Intent next = Registration.finish(registration, server.verificationCode("989121231808"), "Nima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        ((BottomBar) activity.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_channels).performClick();
        ShadowLooper.idleMainLooper();
        // The first ChannelListFragment is used; get() throws if the tab added none.
        View button = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChannelListFragment)
                .findFirst().get().getView().findViewById(R.id.empty_view_chat_button);
        // isShown needs the button and all its ancestors to be visible, so this waits for the
        // empty view to appear.
        assertTrue(Registration.waitFor(button::isShown));
        button.performClick();
        ShadowLooper.idleMainLooper();
        DiscoveryMainFragment discovery = (DiscoveryMainFragment) activity.getSupportFragmentManager().findFragmentByTag("channelExplore");
        assertTrue(Registration.waitFor(() -> shows(discovery.getView(), "Stargazers")));
        // Only seeing the channel in discovery must not join it, so the role is still null.
        assertNull(server.role(bid, server.userId("989121231808")));
    }

    /**
     * Searches the view tree depth-first. It returns true for the first visible TextView whose
     * text equals the given text exactly, and false if none does.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
