/*
 * Opens the owner's channel profile, then its edit form, fills in name, description and @id, and
 * saves. The test then checks the stub server's board for the three fields, and checks the profile
 * view for the @id and the description.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import core.bord.type.Board;
import stubs.server.StubServer;

/**
 * Editing a channel: its owner changes the name, adds a description and an @id on the edit screen
 * opened from the profile, and the server holds them while the profile shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class EditChannelTest {

    @Test
    public void nameDescriptionAndIdAreSaved() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = ChannelScreens.register("9121232751", "Sara");
        ChannelProfileFragment profile = ChannelScreens.ownProfile(main, "Hikers");
        // bid is only used to read the board back from the stub server.
        long bid = ChannelScreens.firstChannel();
        View form = ChannelScreens.editForm(profile);
        ((EditText) form.findViewById(R.id.fragment_edit_channel_name)).setText("Hill walkers");
        ((EditText) form.findViewById(R.id.fragment_edit_channel_description)).setText("Weekend trails");
        ((EditText) form.findViewById(R.id.fragment_edit_channel_public_id)).setText("hillwalkers");
        ChannelScreens.save(form);

        // The wait covers the @id and the description; after it, the board is fetched once more
        // and its name checked without polling.
        assertTrue(waitFor(() -> "hillwalkers".equals(server.board(bid).PID) && "Weekend trails".equals(server.board(bid).info.description)));
        Board board = server.board(bid);
        assertEquals("Hill walkers", board.info.name);
        // The profile shows the id with a leading @, and the wait is needed because the view
        // refreshes after the save.
        assertTrue(waitFor(() -> ChannelScreens.find(profile.getView(), "@hillwalkers") != null
                && ChannelScreens.find(profile.getView(), "Weekend trails") != null));
    }
}
