/*
 * Picks the first chat background and confirms it with the toolbar's done item, which brings back
 * the chat settings page. It then taps that page's background row again and expects the background
 * page to open anew.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat settings after a background is picked: back on the chat settings page, its background row
 * opens the backgrounds again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundAgainTest {

    @Test
    public void backgroundRowOpensAgainAfterAPick() throws Exception {
        MainActivity main = SettingsScreens.register("9121237071", "Sara");
        SettingMainFragment settings = SettingsScreens.open(main);
        SettingsScreens.tap(settings, R.id.fragment_setting_main_chat_relative);
        RecyclerView list = SettingsScreens.tap(settings, R.id.fragment_chat_settings_background_relative).getView()
                .findViewById(R.id.fragment_chat_background_recyclerView);
        // Position 0 is the first background; the done item is sent through the settings toolbar's
        // menu, and the idle lets the page switch back before it is checked.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settings.toolbar.getMenu().performIdentifierAction(R.id.profile_info_menu_done, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsScreens.page(settings) instanceof ChatSettingsFragment);

        assertTrue(SettingsScreens.tap(settings, R.id.fragment_chat_settings_background_relative) instanceof ChatBackgroundFragment);
    }
}
