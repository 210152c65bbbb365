package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.pelratia.bisphoneplus.ui.managespace.ManageSpaceActivity;
import com.pelratia.bisphoneplus.ui.managespace.ManageSpaceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The manage-space screen that the system's app settings open: turning the phone still shows one
 * space management page, not a second one over the restored one.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceRotationTest {

    @Test
    public void rotatingKeepsOneSpacePage() throws Exception {
        SettingsScreens.register("9121239041", "Sara");
        ActivityController<ManageSpaceActivity> screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        int pages = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ManageSpaceFragment) pages++;
        }
        assertEquals(1, pages);
    }
}
