/*
 * Opens the chat settings page and drives its text size dialog: the picker is found in the
 * dialog's view tree, stepped with its first button three times, then confirmed. Next, the
 * background page's done item is pressed twice, once with no pick and once after picking the first
 * entry. Results are read from PreferenceScope.SETTING, Main.background and the page that the
 * settings container shows.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.component.ValuePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat settings: the text size picker stops at its minimum, and a chat background is saved only
 * once one is picked before the done item.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    /**
     * Depth-first search for the first ValuePicker in the tree, returning null if there is none;
     * the loop condition checks for ViewGroup, so a leaf view ends the loop at once.
     */
    private static ValuePicker picker(View view) {
        if (view instanceof ValuePicker) return (ValuePicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ValuePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void textSizeHoldsItsMinimumAndAPickedBackgroundIsSaved() throws Exception {
        MainActivity main = SettingsScreens.register("9121231320", "Sara");
        SettingMainFragment settings = SettingsScreens.open(main);
        View chat = SettingsScreens.tap(settings, R.id.fragment_setting_main_chat_relative).getView();

        chat.findViewById(R.id.fragment_chat_settings_text_size_relative).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's first child is a row whose child 0 is the button pressed and whose child 1
        // shows the value.
        ViewGroup row = (ViewGroup) picker(dialog.getWindow().getDecorView()).getChildAt(0);
        for (int i = 0; i < 3; i++) row.getChildAt(0).performClick();
        // After three presses the shown value is 12, the floor this test expects the picker to
        // hold.
        assertEquals("12", ((TextView) row.getChildAt(1)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The fallback of 14 differs from the expected 12, so a size that was never saved fails
        // the check.
        assertEquals(12, PreferenceScope.SETTING.getInt("textSize", 14));
        assertEquals("12", ((TextView) chat.findViewById(R.id.fragment_chat_settings_text_size_textView)).getText().toString());

        Fragment backgrounds = SettingsScreens.tap(settings, R.id.fragment_chat_settings_background_relative);
        assertTrue(backgrounds instanceof ChatBackgroundFragment);
        // With no pick yet, done leaves the background page shown while backgroundName already
        // reads chat_back_2.
        settings.toolbar.getMenu().performIdentifierAction(R.id.profile_info_menu_done, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("chat_back_2", PreferenceScope.SETTING.getString("backgroundName", null));
        assertSame(backgrounds, SettingsScreens.page(settings));
        // The current bitmap is kept so the check after the pick can require a different object,
        // not one left as it was.
        Bitmap shown = Main.background;
        RecyclerView list = backgrounds.getView().findViewById(R.id.fragment_chat_background_recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settings.toolbar.getMenu().performIdentifierAction(R.id.profile_info_menu_done, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("chat_back_1", PreferenceScope.SETTING.getString("backgroundName", null));
        assertNotSame(shown, Main.background);
        // Only after a real pick does the settings container return to the chat settings page.
        assertTrue(SettingsScreens.page(settings) instanceof ChatSettingsFragment);
    }
}
