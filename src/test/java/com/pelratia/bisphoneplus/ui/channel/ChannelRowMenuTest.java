/*
 * Sets up two channels on the server: Stargazers, created by Omid, to which Sara is invited and
 * which she then accepts, and Hikers, created by Sara herself. Each menu action goes through
 * ChannelScreens.pick, which reopens the row's menu until the titled item is offered and confirms
 * any dialog it raises. Each action is then checked against server state, such as mute policy,
 * board state or membership, before the next pick. Hikers goes through Mute, Unmute, Close,
 * Reopen, Close and Delete in that order, and its row is gone after Delete.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import core.bord.type.BoardState;
import core.bord.type.SubscriberState;
import core.comn.type.MutePolicy;
import stubs.server.StubServer;

/**
 * The Channels tab's row menu: the owner mutes and unmutes a channel, closes, reopens and
 * deletes it; a member unfollows another channel and follows it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class ChannelRowMenuTest {

    @Test
    public void ownerAndMemberMenus() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232701", "Omid");
        long stars = server.createChannel(omid, "Stargazers", null, false);
        MainActivity main = ChannelScreens.register("9121232702", "Sara");
        long me = server.userId("989121232702");
        long hikers = server.createChannel(me, "Hikers", null, false);
        // The invite is sent before the Channels tab is opened, and the Stargazers row must show
        // before the acceptance is sent.
        server.invite(omid, stars, me);
        ViewGroup rows = ChannelScreens.channelsTab(main).getView().findViewById(R.id.fragment_main_channel_recycler_view);
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Stargazers") != null));
        server.accept(me, stars);
        // The menu steps wait until BoardManager reports the Stargazers board as joining, so its
        // row offers the member items.
        assertTrue(waitFor(() -> BoardManager.getInstance().getBoard(stars).isJoining()));
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Hikers") != null));

        assertTrue(ChannelScreens.pick(rows, "Hikers", "Mute"));
        assertTrue(waitFor(() -> server.mutePolicy(hikers, me) == MutePolicy.MUTE));
        assertTrue(ChannelScreens.pick(rows, "Hikers", "Unmute"));
        assertTrue(waitFor(() -> server.mutePolicy(hikers, me) == MutePolicy.UNMUTE));
        assertTrue(ChannelScreens.pick(rows, "Hikers", "Close"));
        assertTrue(waitFor(() -> server.board(hikers).conf.state == BoardState.CLOSE));
        assertTrue(ChannelScreens.pick(rows, "Hikers", "Reopen"));
        assertTrue(waitFor(() -> server.board(hikers).conf.state == BoardState.OPEN));
        assertTrue(ChannelScreens.pick(rows, "Hikers", "Close"));
        assertTrue(waitFor(() -> server.board(hikers).conf.state == BoardState.CLOSE));
        assertTrue(ChannelScreens.pick(rows, "Hikers", "Delete"));
        assertTrue(waitFor(() -> server.board(hikers).conf.state == BoardState.DESTROYED));
        // After Delete, the server marks the board DESTROYED and the Channels tab drops its row.
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Hikers") == null));

        // Unfollow must leave Sara's membership LEFT on the server, and Follow must bring it back
        // to JOINED.
        assertTrue(ChannelScreens.pick(rows, "Stargazers", "Unfollow"));
        assertTrue(waitFor(() -> server.membership(stars, me) == SubscriberState.LEFT));
        assertTrue(ChannelScreens.pick(rows, "Stargazers", "Follow"));
        assertTrue(waitFor(() -> server.membership(stars, me) == SubscriberState.JOINED));
    }
}
