/*
 * Drives the media settings page through SettingsScreens.choose for the image and video
 * auto-download rows, checking the stored int and the subtitle each time. It then tries auto-save.
 * While WRITE_EXTERNAL_STORAGE is not granted, the image save row and its switch only request the
 * permission, and a denied result keeps the switch and autoSaveImage off. After the shadow
 * application grants the permission, the switch turns on, and the video save row turns its switch
 * on at the first click.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Media settings: the auto-download policy of images and videos, and auto-save, which asks for the
 * storage permission while it is not granted, stays off when it is denied, and turns on once it is.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSettingsTest {

    @Test
    public void autoDownloadPoliciesAreSavedAndAutoSaveWaitsForTheStoragePermission() throws Exception {
        MainActivity main = SettingsScreens.register("9121231330", "Sara");
        View media = SettingsScreens.tap(SettingsScreens.open(main), R.id.fragment_setting_main_media_relative).getView();

        // Image item 0 is stored as 2 and video item 1 as 1; each fallback differs from the
        // expected value, so an unwritten key fails.
        String never = SettingsScreens.choose(media, R.id.fragment_chat_settings_auto_image_relative, 0);
        assertEquals(2, PreferenceScope.SETTING.getInt("imageAutoDownload", 0));
        assertEquals(never, ((TextView) media.findViewById(R.id.fragment_chat_settings_image_subtitle)).getText().toString());
        String wifi = SettingsScreens.choose(media, R.id.fragment_chat_settings_auto_video_relative, 1);
        assertEquals(1, PreferenceScope.SETTING.getInt("videoAutoDownload", 2));
        assertEquals(wifi, ((TextView) media.findViewById(R.id.fragment_chat_settings_video_subtitle)).getText().toString());

        SwitchCompat image = media.findViewById(R.id.fragment_chat_settings_auto_image_switch);
        media.findViewById(R.id.fragment_chat_settings_auto_image_save_relative).performClick();
        // Without the permission the row click only requests it, leaving both the switch and the
        // preference off.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(image.isChecked());
        assertFalse(PreferenceScope.SETTING.getBoolean("autoSaveImage", false));
        image.performClick();
        request = shadowOf(main).getLastRequestedPermission();
        // The denial is delivered straight to the activity's permission result callback, as the
        // system would after the request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(image.isChecked());
        assertFalse(PreferenceScope.SETTING.getBoolean("autoSaveImage", false));
        // Once granted, one click on the switch turns it on with no further request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.performClick();
        assertTrue(image.isChecked());
        assertTrue(PreferenceScope.SETTING.getBoolean("autoSaveImage", false));

        // With the permission already granted, a single click on the video row turns its switch
        // and autoSaveVideo on.
        media.findViewById(R.id.fragment_chat_settings_auto_video_save_relative).performClick();
        assertTrue(((SwitchCompat) media.findViewById(R.id.fragment_chat_settings_auto_video_switch)).isChecked());
        assertTrue(PreferenceScope.SETTING.getBoolean("autoSaveVideo", false));
    }
}
