/*
 * Has a second user create three groups and invite the registered user to each, then checks the
 * Groups tab. The tab title must end with the invitation count in parentheses. The tab's list must
 * show one invitation row per group, titled with the group's name. Titles are gathered into a set
 * and compared without regard to order.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.HashSet;
import java.util.Set;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Invitations to groups: three groups of another user invite the user; the Groups tab's badge
 * counts them and the tab lists each invitation under its group's name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitationTest {

    @Test
    public void invitationsAreCountedAndListedByName() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232502", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232501"), server.verificationCode("989121232501"), "Sara")).setup().get();
        long me = server.userId("989121232501");
        for (String name : new String[]{"Hikers", "Readers", "Cooks"}) {
            // createGroup returns the new group's id, which invite takes along with the inviter
            // and the invitee's user id.
            server.invite(reza, server.createGroup(reza, name), me);
        }

        BottomBar bar = main.findViewById(R.id.bottomBar);
        // Waits until the tab title ends with (3), one count per invitation.
        assertTrue(waitFor(() -> bar.getTabWithId(R.id.bottom_bar_groups).getText().toString().endsWith("(3)")));
        bar.getTabWithId(R.id.bottom_bar_groups).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        Set<String> titles = new HashSet<>();
        // Clears and rebuilds the set on each poll from the attached rows only, until three
        // distinct titles are shown.
        assertTrue(waitFor(() -> {
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_group_invitation_title)).getText().toString());
            }
            // Because a set is used, two rows with the same title count once and the wait
            // continues.
            return titles.size() == 3;
        }));
        assertEquals(new HashSet<>(java.util.Arrays.asList("Hikers", "Readers", "Cooks")), titles);
    }
}
