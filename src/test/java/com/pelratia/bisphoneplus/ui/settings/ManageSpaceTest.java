package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The keep-media time of the storage settings: keeping media for a week deletes the photos
 * downloaded before it and keeps the newer ones; keeping them forever deletes none.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {

    private static File photo(String name, int daysOld) throws Exception {
        File file = new File(MediaStorage.getDirectoryPath(2), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        return file;
    }

    @Test
    public void keepingMediaAWeekDeletesOlderPhotosOnly() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = SettingsScreens.register("9121231360", "Sara");
        SettingMainFragment settings = SettingsScreens.open(main);
        SettingsScreens.tap(settings, R.id.fragment_setting_main_chat_relative);
        View page = SettingsScreens.tap(settings, R.id.fragment_chat_settings_cache_relative).getView();
        TextView shown = page.findViewById(R.id.activity_manage_space_keep_flat_button);
        File old = photo("old.jpg", 10);
        File older = photo("older.jpg", 40);
        File recent = photo("recent.jpg", 2);

        String forever = SettingsScreens.choose(page, R.id.activity_manage_space_keep_media_relative, 2);
        assertEquals(4, PreferenceScope.SETTING.getInt("keepMediaTimeInterval", -1));
        assertEquals(forever, shown.getText().toString());
        assertTrue(old.exists() && older.exists() && recent.exists());

        String week = SettingsScreens.choose(page, R.id.activity_manage_space_keep_media_relative, 0);
        assertEquals(0, PreferenceScope.SETTING.getInt("keepMediaTimeInterval", -1));
        assertEquals(week, shown.getText().toString());
        assertFalse(old.exists());
        assertFalse(older.exists());
        assertTrue(recent.exists());
    }
}
