/*
 * Shows the media settings screen: four auto-download choices (image, video, file, audio) and two
 * auto-save switches (image, video), all stored in PreferenceScope.SETTING. onCreate reads the
 * stored values into fields before onViewCreated uses them to set the switches and subtitles.
 * Later taps work on the cached flags and write each change back to the preference at once. Each
 * auto-download row opens a three-item dialog whose choice is stored as 0, 1 or 2. Turning an
 * auto-save switch on needs permission 5. Without it, a request is sent and
 * onRequestPermissionsResult completes the toggle after trying to create the public media
 * directories.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.PermissionUtils;

public final class MediaSettingsFragment extends AdjustTrackedFragment implements View.OnClickListener {
    /**
     * Dialog labels in display order: never, wifi, mobile and wifi. The index is the dialog's
     * which value, not the stored number.
     */
    private CharSequence[] autoDownloadLabels;
    /**
     * Cached auto-save flags. onClick and the permission callback flip these and write them back,
     * so they must stay in step with the switches.
     */
    private boolean autoSaveImage;
    private boolean autoSaveVideo;
    /**
     * Auto-download values as the subtitle switches read them: 0 mobile and wifi, 1 wifi only, 2
     * never.
     */
    private int imageAutoDownload;
    private int videoAutoDownload;
    private int fileAutoDownload;
    private int audioAutoDownload;
    /**
     * Subtitles show the current auto-download choice; they are found in onViewCreated and updated
     * by the dialog.
     */
    private TextView imageSubtitle;
    private TextView videoSubtitle;
    private TextView fileSubtitle;
    private TextView audioSubtitle;
    /**
     * Each switch gets the same listener as its row, so a tap on either goes through one path in
     * onClick.
     */
    private SwitchCompat autoSaveImageSwitch;
    private SwitchCompat autoSaveVideoSwitch;

    @Override
    public final void onResume() {
        super.onResume();
        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_media);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because getString needs an attached fragment, and the dialog indexes
        // into this array.
        autoDownloadLabels = new CharSequence[]{
                getString(R.string.setting_never),
                getString(R.string.setting_on_wifi_network),
                getString(R.string.setting_on_mobile_and_wifi_network)
        };

        // Both auto-save options default to off.
        autoSaveImage = PreferenceScope.SETTING.getBoolean("autoSaveImage", false);
        autoSaveVideo = PreferenceScope.SETTING.getBoolean("autoSaveVideo", false);
        imageAutoDownload = PreferenceScope.SETTING.getInt("imageAutoDownload", 0);
        // Defaults: images download on mobile and wifi (0), while video, files and audio never
        // download (2).
        videoAutoDownload = PreferenceScope.SETTING.getInt("videoAutoDownload", 2);
        fileAutoDownload = PreferenceScope.SETTING.getInt("fileAutoDownload", 2);
        audioAutoDownload = PreferenceScope.SETTING.getInt("audioAutoDownload", 2);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_media_setting, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_chat_settings_auto_image_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_auto_video_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_auto_file_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_auto_audio_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_auto_image_save_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_chat_settings_auto_video_save_relative).setOnClickListener(this);
        autoSaveImageSwitch = (SwitchCompat) view.findViewById(R.id.fragment_chat_settings_auto_image_switch);
        autoSaveImageSwitch.setChecked(autoSaveImage);
        autoSaveImageSwitch.setOnClickListener(this);
        autoSaveVideoSwitch = (SwitchCompat) view.findViewById(R.id.fragment_chat_settings_auto_video_switch);
        autoSaveVideoSwitch.setChecked(autoSaveVideo);
        autoSaveVideoSwitch.setOnClickListener(this);
        imageSubtitle = (TextView) view.findViewById(R.id.fragment_chat_settings_image_subtitle);
        videoSubtitle = (TextView) view.findViewById(R.id.fragment_chat_settings_video_subtitle);
        fileSubtitle = (TextView) view.findViewById(R.id.fragment_chat_settings_file_subtitle);
        audioSubtitle = (TextView) view.findViewById(R.id.fragment_chat_settings_audio_subtitle);

        // A stored value outside 0 to 2 matches no case and leaves the subtitle with the text the
        // layout gives it.
        switch (imageAutoDownload) {
            case 0:
                imageSubtitle.setText(getString(R.string.setting_on_mobile_and_wifi_network));
                break;
            case 1:
                imageSubtitle.setText(getString(R.string.setting_on_wifi_network));
                break;
            case 2:
                imageSubtitle.setText(getString(R.string.setting_never));
                break;
        }

        switch (videoAutoDownload) {
            case 0:
                videoSubtitle.setText(getString(R.string.setting_on_mobile_and_wifi_network));
                break;
            case 1:
                videoSubtitle.setText(getString(R.string.setting_on_wifi_network));
                break;
            case 2:
                // Passing a resource id to setText shows the same text as passing getString's
                // result; both forms appear in these switches.
                videoSubtitle.setText(R.string.setting_never);
                break;
        }

        switch (fileAutoDownload) {
            case 0:
                fileSubtitle.setText(R.string.setting_on_mobile_and_wifi_network);
                break;
            case 1:
                fileSubtitle.setText(R.string.setting_on_wifi_network);
                break;
            case 2:
                fileSubtitle.setText(R.string.setting_never);
                break;
        }

        switch (audioAutoDownload) {
            case 0:
                audioSubtitle.setText(R.string.setting_on_mobile_and_wifi_network);
                break;
            case 1:
                audioSubtitle.setText(R.string.setting_on_wifi_network);
                break;
            case 2:
                audioSubtitle.setText(R.string.setting_never);
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        // The argument selects which setting the dialog changes: 0 image, 1 video, 2 file, 3
        // audio.
        switch (v.getId()) {
            case R.id.fragment_chat_settings_auto_image_relative:
                showAutoDownloadDialog(0);
                break;
            case R.id.fragment_chat_settings_auto_video_relative:
                showAutoDownloadDialog(1);
                break;
            case R.id.fragment_chat_settings_auto_file_relative:
                showAutoDownloadDialog(2);
                break;
            case R.id.fragment_chat_settings_auto_audio_relative:
                showAutoDownloadDialog(3);
                break;
            case R.id.fragment_chat_settings_auto_image_save_relative:
            case R.id.fragment_chat_settings_auto_image_switch:
                // Permission is checked only when turning auto-save on; turning it off in the else
                // branch needs none.
                if (!autoSaveImage) {
                    if (!PermissionUtils.isPermissionGranted(5)) {
                        // Request code 16: enable image auto-save once storage access is granted
                        PermissionUtils.requestPermission(this, 5, 16);
                        // The flag and preference stay unchanged here, and a switch that a tap
                        // has already flipped is set back; the permission callback completes the
                        // toggle if access is granted.
                        autoSaveImageSwitch.setChecked(autoSaveImage);
                        return;
                    }
                    autoSaveImage = !autoSaveImage;
                    PreferenceScope.SETTING.putBoolean("autoSaveImage", autoSaveImage);
                    // Setting the switch here keeps it in step with the flag for both sources of
                    // the tap. A row tap does not move the switch, while a switch tap has already
                    // flipped it.
                    autoSaveImageSwitch.setChecked(autoSaveImage);
                } else {
                    autoSaveImage = !autoSaveImage;
                    PreferenceScope.SETTING.putBoolean("autoSaveImage", autoSaveImage);
                    autoSaveImageSwitch.setChecked(autoSaveImage);
                }
                break;
            case R.id.fragment_chat_settings_auto_video_save_relative:
            case R.id.fragment_chat_settings_auto_video_switch:
                // Same flow as the image case, using request code 17 and the video flag and
                // preference.
                if (!autoSaveVideo) {
                    if (!PermissionUtils.isPermissionGranted(5)) {
                        // Request code 17: enable video auto-save once storage access is granted
                        PermissionUtils.requestPermission(this, 5, 17);
                        // The flag is left as is and the switch set back to it; request code 17
                        // lets the callback finish the toggle.
                        autoSaveVideoSwitch.setChecked(autoSaveVideo);
                        return;
                    }
                    autoSaveVideo = !autoSaveVideo;
                    PreferenceScope.SETTING.putBoolean("autoSaveVideo", autoSaveVideo);
                    autoSaveVideoSwitch.setChecked(autoSaveVideo);
                } else {
                    autoSaveVideo = !autoSaveVideo;
                    PreferenceScope.SETTING.putBoolean("autoSaveVideo", autoSaveVideo);
                    autoSaveVideoSwitch.setChecked(autoSaveVideo);
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read. A denial, or an empty result from a cancelled request,
        // changes nothing, and the switch stays as onClick set it back.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                // A failure to create the directories is only logged; the toggle below still runs.
                MediaStorage.createPublicDirectories();
            } catch (PermissionException | StorageException e) {
                Main.logger.error(e);
            }
            // The toggle flips the cached flag rather than setting it to true, so it relies on
            // onClick having left the flag false. For example, false becomes true, true is stored
            // and the switch is checked.
            if (requestCode == 16) {
                autoSaveImage = !autoSaveImage;
                PreferenceScope.SETTING.putBoolean("autoSaveImage", autoSaveImage);
                autoSaveImageSwitch.setChecked(autoSaveImage);
            } else if (requestCode == 17) {
                autoSaveVideo = !autoSaveVideo;
                PreferenceScope.SETTING.putBoolean("autoSaveVideo", autoSaveVideo);
                autoSaveVideoSwitch.setChecked(autoSaveVideo);
            }
        }
    }

    /**
     * Shows the three labels as a list; downloadType picks which preference and subtitle the
     * choice updates.
     */
    private void showAutoDownloadDialog(int downloadType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyleInfo);
        builder.setItems(autoDownloadLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Label order is never / wifi / mobile and wifi; stored values are 2 / 1 / 0
                int downloadValue = 0;
                switch (which) {
                    case 0:
                        downloadValue = 2;
                        break;
                    case 1:
                        downloadValue = 1;
                        break;
                }
                switch (downloadType) {
                    case 0:
                        PreferenceScope.SETTING.putInt("imageAutoDownload", downloadValue);
                        // The subtitle takes the chosen label from the array, so it matches what
                        // onViewCreated shows for the stored value. The cached int fields are not
                        // changed here; they are read only when the view is built.
                        imageSubtitle.setText(autoDownloadLabels[which]);
                        break;
                    case 1:
                        PreferenceScope.SETTING.putInt("videoAutoDownload", downloadValue);
                        videoSubtitle.setText(autoDownloadLabels[which]);
                        break;
                    case 2:
                        PreferenceScope.SETTING.putInt("fileAutoDownload", downloadValue);
                        fileSubtitle.setText(autoDownloadLabels[which]);
                        break;
                    case 3:
                        PreferenceScope.SETTING.putInt("audioAutoDownload", downloadValue);
                        audioSubtitle.setText(autoDownloadLabels[which]);
                        break;
                }
            }
        });
        // Tapping a list item dismisses the dialog, so no buttons are added.
        builder.show();
    }
}
