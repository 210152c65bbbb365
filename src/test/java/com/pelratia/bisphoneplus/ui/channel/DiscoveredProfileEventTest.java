/*
 * Opens a discovered channel's profile and waits until it has loaded. It then has the server
 * invite the viewer to a second channel of the same owner, and clicks follow on the profile that
 * is still open. The viewer's role on the first channel, read from the server, decides the result.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * A discovered channel's profile keeps its channel when the user is invited to another channel
 * while it is open: following from it still follows the channel shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveredProfileEventTest {

    @Test
    public void followAfterAnotherChannelComesIn() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121237121", "Omid");
        long bid = server.createChannel(omid, "Stargazers", "stargazers", true, "Science", "astronomy");
        long hikers = server.createChannel(omid, "Hikers", null, false);
        MainActivity main = ChannelScreens.register("9121237122", "Nima");
        ChannelProfileFragment profile = ChannelScreens.discoveredProfile(main, "Stargazers");
        // The category text showing means the profile has loaded the channel before the invite
        // arrives.
        assertTrue(waitFor(() -> ChannelScreens.find(profile.getView(), "Science") != null));

        server.invite(omid, hikers, server.userId("989121237122"));
        // The invite has reached the client once BoardManager holds the Hikers board; settle(1000)
        // then runs before the click.
        assertTrue(waitFor(() -> BoardManager.getInstance().getBoard(hikers) != null));
        ChannelScreens.settle(1000);
        profile.getView().findViewById(R.id.fragment_channel_profile_following).performClick();
        // The role is read for bid, the channel shown, not for hikers.
        assertTrue(waitFor(() -> server.role(bid, server.userId("989121237122")) == SubscriberRole.MEMBER));
    }
}
