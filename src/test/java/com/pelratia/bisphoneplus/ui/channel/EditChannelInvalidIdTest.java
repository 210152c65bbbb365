/*
 * Opens the owner's edit form, types a new name and the four-letter @id "hill", and presses Done
 * in its toolbar. The edit fragment is then looked up again in the profile's child fragment
 * manager, to check it is still added and still holds the typed name.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;
import com.pelratia.bisphoneplus.ui.group.EditChannelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Editing a channel: Done with an @id too short to save keeps the edit screen open with the
 * edits in it, so the owner can fix the id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class EditChannelInvalidIdTest {

    @Test
    public void shortIdKeepsTheFormOpen() throws Exception {
        MainActivity main = ChannelScreens.register("9121232752", "Sara");
        ChannelProfileFragment profile = ChannelScreens.ownProfile(main, "Hikers");
        View form = ChannelScreens.editForm(profile);
        ((EditText) form.findViewById(R.id.fragment_edit_channel_name)).setText("Hill walkers");
        ((EditText) form.findViewById(R.id.fragment_edit_channel_public_id)).setText("hill");
        ((Toolbar) form.findViewById(R.id.toolbar_edit_channel)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
        // Idling runs Done's handling and any fragment transaction it posts before the lookup.
        ShadowLooper.idleMainLooper();

        // The fragment is looked up again rather than reusing form, so a removed or replaced edit
        // screen fails the check.
        Fragment edit = profile.getChildFragmentManager().findFragmentByTag("");
        assertTrue(edit instanceof EditChannelFragment && edit.isAdded());
        // The name still reading as typed shows the edits were kept, not reset to the saved ones.
        assertEquals("Hill walkers", ((EditText) edit.getView().findViewById(R.id.fragment_edit_channel_name)).getText().toString());
    }
}
