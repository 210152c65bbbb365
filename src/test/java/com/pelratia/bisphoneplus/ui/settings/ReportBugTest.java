/*
 * Taps the report-bug row of the settings page and checks that the started activity is a view
 * intent for the bug report page.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings' report-a-bug row opens the bug report page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportBugTest {

    @Test
    public void reportABugOpensItsPage() throws Exception {
        MainActivity main = SettingsScreens.register("9121231370", "Sara");
        SettingMainFragment settings = SettingsScreens.open(main);
        // Clearing drops the activity starts made during registration and navigation, so only this
        // tap's intent is read.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        SettingsScreens.tap(settings, R.id.fragment_setting_main_report_bug_relative);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://app.example/fa/bugreport", page.getDataString());
    }
}
