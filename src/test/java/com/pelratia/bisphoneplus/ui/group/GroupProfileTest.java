package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static com.pelratia.bisphoneplus.ui.group.GroupScreens.find;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * The group profile: opened from a joined group's chat toolbar, it shows the group's name, its
 * member count and each joined member by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupProfileTest {

    @Test
    public void profileShowsNameCountAndMembers() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232509", "Reza");
        MainActivity main = GroupScreens.register("9121232508");
        server.invite(reza, server.createGroup(reza, "Hikers"), server.userId("989121232508"));
        View chat = GroupScreens.openChat(main);

        View profile = GroupScreens.openProfile(main, chat).getView();
        assertTrue(waitFor(() -> find(profile, "Hikers") != null && find(profile, "2 members") != null));
        assertTrue(waitFor(() -> find(profile, "Reza") != null && find(profile, "You") != null));
    }
}
