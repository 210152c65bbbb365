/*
 * Creates a public channel owned by another user, registers a second user and opens the channel's
 * profile as found by discovery. From there the test taps the Report row, picks Other on the
 * dialog and types a reason into the ReportOtherFragment that opens as a child of the profile.
 * Pressing the toolbar's done item must add a line to the stub server's spam reports. That line is
 * made of the reporter's id, OTHER, the channel's path and the reason.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;
import com.pelratia.bisphoneplus.ui.group.ReportOtherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Reporting a channel for another reason: from a discovered channel's profile the user picks
 * "Other" on the report sheet, writes the reason, and the server gets it as an OTHER report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class ReportChannelTest {

    @Test
    public void otherReasonReachesTheServer() throws Exception {
        StubServer server = StubServer.shared();
        long bid = server.createChannel(server.addUser("989121232641", "Omid"), "Stargazers", "stargazers", true);
        MainActivity main = ChannelScreens.register("9121232642", "Nima");
        ChannelProfileFragment profile = ChannelScreens.discoveredProfile(main, "Stargazers");
        RecyclerView rows = profile.getView().findViewById(R.id.fragment_channel_profile_recycler_view);
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Report") != null));
        ChannelScreens.row(rows, "Report").performClick();
        // Idling the main looper lets the tap's dialog show before it is read back as the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_other).performClick();
        // Idling again lets work posted by the Other tap run before the profile's child fragments
        // are searched.
        ShadowLooper.idleMainLooper();

        assertTrue(waitFor(() -> profile.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReportOtherFragment)));
        // The wait above has already seen this fragment, so the get here finds it.
        Fragment other = profile.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof ReportOtherFragment).findFirst().get();
        ((EditText) other.getView().findViewById(R.id.report_des)).setText("Fake giveaways");
        ((Toolbar) other.getView().findViewById(R.id.toolbar_channel_report)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
        // For reporter id 7 and channel 3 the expected line is "7 OTHER channel/v1/3 Fake
        // giveaways", and it must match a stored report exactly.
        String report = server.userId("989121232642") + " OTHER channel/v1/" + bid + " Fake giveaways";
        assertTrue(waitFor(() -> server.spamReports().contains(report)));
    }
}
