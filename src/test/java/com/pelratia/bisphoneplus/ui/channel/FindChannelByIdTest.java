package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.ui.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Finding a channel by its @id in the Channels tab: an id of four letters is too short and is
 * not looked up; a full id is, and lists its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class FindChannelByIdTest {

    @Test
    public void onlyLongIdsAreLookedUp() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232711", "Omid");
        server.createChannel(omid, "Stargazers", "stargazers", true);
        MainActivity main = ChannelScreens.register("9121232712", "Nima");
        ChannelScreens.search(main, "@star");
        ChannelScreens.settle(1500);
        RecyclerView list = ChannelScreens.search(main, "@stargazers");
        assertTrue(waitFor(() -> ChannelScreens.row(list, "Stargazers") != null));
        assertEquals(Arrays.asList("stargazers"), server.publicIdLookups());
    }
}
