/*
 * Checks that an invited group's chat offers the invitation reply and that accepting joins.
 * Another user creates a group and invites the registered user, and the test opens that group from
 * the Groups tab. It waits for the reply banner in the detail ChatFragment, then taps accept. It
 * then waits until the server lists the user as JOINED and the banner is GONE.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.group.GroupFragment;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.SubscriberState;
import stubs.server.StubServer;

/**
 * Answering an invitation in its group's chat: the invited group's chat shows the accept and
 * decline banner, and accepting there joins the group and hides the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitationReplyTest {

    @Test
    public void invitedGroupChatOffersAcceptAndJoins() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232504", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232503"), server.verificationCode("989121232503"), "Sara")).setup().get();
        long me = server.userId("989121232503");
        // The group is created and the invite sent by the other user, so the registered user
        // starts with an invite only, not as a member.
        long bid = server.createGroup(reza, "Hikers");
        server.invite(reza, bid, me);

        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // The invited group is expected as the only row in the Groups list.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        // The banner view is looked up once and reused, so the later GONE check needs this same
        // fragment view to stay in place.
        View banner = main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView().findViewById(R.id.group_reply_to_invite);
        assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));

        banner.findViewById(R.id.reply_to_invitation_accept).performClick();
        // The server's membership is awaited first, then the banner hiding; the final assertEquals
        // confirms the state still holds afterwards.
        assertTrue(waitFor(() -> server.membership(bid, me) == SubscriberState.JOINED));
        assertTrue(waitFor(() -> banner.getVisibility() == View.GONE));
        assertEquals(SubscriberState.JOINED, server.membership(bid, me));
    }
}
