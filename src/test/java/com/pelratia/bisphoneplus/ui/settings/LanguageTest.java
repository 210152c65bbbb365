/*
 * Opens the language dialog of the general settings three times through choose, which selects an
 * item and leaves the button to the caller. Item 2 with cancel saves nothing and keeps the default
 * label. Item 1 with confirm saves en and shows the English label. Item 2 with confirm saves fa,
 * destroys the activity and leaves its resources with a Persian locale.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.language.LanguagePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The language chooser of the general settings: a cancel keeps the device's language, English is
 * saved and shown, and Persian is saved and recreates the screen in Persian.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Selecting an item does not close the dialog, so the caller's button decides whether the
     * choice is kept; a negative item skips selection and only opens the dialog.
     */
    private static AlertDialog choose(View general, int item) {
        general.findViewById(R.id.fragment_setting_main_language).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) dialog.getListView().performItemClick(null, item, item);
        return dialog;
    }

    @Test
    public void cancelKeepsTheLanguageEnglishIsSavedAndPersianRecreates() throws Exception {
        MainActivity main = SettingsScreens.register("9121231310", "Sara");
        View general = SettingsScreens.tap(SettingsScreens.open(main), R.id.fragment_setting_main_general_relative).getView();
        TextView label = general.findViewById(R.id.fragment_setting_main_language_textView);

        choose(general, 2).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", LanguagePrefs.getSavedLanguage(main));
        assertEquals(main.getString(R.string.setting_language_default), label.getText().toString());

        choose(general, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("en", LanguagePrefs.getSavedLanguage(main));
        assertEquals(main.getString(R.string.setting_language_english), label.getText().toString());

        choose(general, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fa", LanguagePrefs.getSavedLanguage(main));
        // Confirming Persian recreates the screen, so the activity held here is destroyed, and the
        // locale is read from its resources.
        assertTrue(main.isDestroyed());
        assertEquals("fa", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
