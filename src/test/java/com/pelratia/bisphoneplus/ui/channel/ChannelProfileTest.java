/*
 * Registers Sara, creates Hikers, and clicks the chat toolbar to open the channel profile. It then
 * counts the admin name views shown in the profile's list. The first wait only proves that at
 * least one admin row appeared. settle then pumps the main looper for 2000 ms so that later
 * updates can land before the exact count of one is asserted.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The channel profile: the owner of a channel opens it from the channel's chat, and its admin
 * section, the owner alone, shows once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class ChannelProfileTest {

    @Test
    public void adminSectionShowsOnce() throws Exception {
        MainActivity main = ChannelScreens.register("9121232611", "Sara");
        ChannelScreens.createChannel(main, "Hikers").findViewById(R.id.toolbar_parent).performClick();

        assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChannelProfileFragment)));
        RecyclerView rows = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChannelProfileFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_channel_profile_recycler_view);
        assertTrue(waitFor(() -> adminRows(rows) > 0));
        // Without this pause, a duplicate admin row added by a later update would arrive after the
        // assertion and go unnoticed.
        ChannelScreens.settle(2000);
        assertEquals(1, adminRows(rows));
    }

    /**
     * Counts attached rows that have an admin name view that is shown; hidden views and rows not
     * attached to the list are not counted.
     */
    private static int adminRows(RecyclerView rows) {
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.fragment_channel_profile_admin_name);
            if (name != null && name.isShown()) count++;
        }
        return count;
    }
}
