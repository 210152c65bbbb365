/*
 * Runs the general settings screen: contact sync, app language and the shake toggle. Contact sync
 * first checks a permission. If it is granted, a confirm dialog runs syncContacts; if not, the
 * permission is requested and onRequestPermissionsResult continues the sync when it is granted.
 * Language is picked from three options, applied through MainActivity.changeLanguage, saved with
 * LanguagePrefs and shown in the label. The shake flag is read once in onCreate and kept in
 * shakeEnabled. Each toggle writes it to the SETTING preference "shakeIt" and posts it on the
 * default EventBus.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.MutableFlag;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.language.LanguagePrefs;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public final class GeneralSettingFragment extends AdjustTrackedFragment implements View.OnClickListener {

    private TextView languageText;
    private SwitchCompat shakeSwitch;

    /**
     * Kept in the fragment rather than the view, so onViewCreated can restore the switch when the
     * view is rebuilt. It defaults to true when "shakeIt" was never stored.
     */
    private boolean shakeEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shakeEnabled = PreferenceScope.SETTING.getBoolean("shakeIt", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_setting_main_sync_contact_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_language).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_shake_it).setOnClickListener(this);

        languageText = (TextView) view.findViewById(R.id.fragment_setting_main_language_textView);

        shakeSwitch = (SwitchCompat) view.findViewById(R.id.fragment_chat_settings_shake_it_switch);
        // A click on the switch first flips the switch itself. onClick then sets it to the flipped
        // field value, which matches, so the row and the switch share one toggle path.
        shakeSwitch.setOnClickListener(this);
        shakeSwitch.setChecked(shakeEnabled);

        // The saved code picks the label. An empty code means the default language. Any other code
        // leaves the text the layout gave it.
        switch (LanguagePrefs.getSavedLanguage(getContext())) {
            case "en":
                languageText.setText(getString(R.string.setting_language_english));
                break;
            case "fa":
                languageText.setText(getString(R.string.setting_language_persian));
                break;
            case "":
                languageText.setText(getString(R.string.setting_language_default));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_general);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_setting_main_sync_contact_relative:
                // When the permission is missing, it is requested with 10, the same value
                // onRequestPermissionsResult checks as its request code.
                if (PermissionUtils.isPermissionGranted(1)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                    dialogBuilder.setTitle(R.string.profile_BisPhone);
                    dialogBuilder.setMessage(R.string.setting_sync_contact_dialog);
                    dialogBuilder.setPositiveButton(R.string.setting_sync, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            syncContacts();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();

                } else {
                    PermissionUtils.requestPermission(this, 1, 10);
                }

                break;
            case R.id.fragment_setting_main_language:
                final String lang = LanguagePrefs.getSavedLanguage(getContext());
                // Indexes follow the items array: 0 default, 1 English, 2 Persian. Any other saved
                // code falls back to 0.
                int current = 0;

                switch (lang) {
                    case "en":
                        current = 1;
                        break;
                    case "fa":
                        current = 2;
                        break;
                }

                final CharSequence[] items = new CharSequence[]{
                        getString(R.string.setting_language_default),
                        getString(R.string.setting_language_english),
                        getString(R.string.setting_language_persian)
                };

                AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                b.setTitle(getString(R.string.channel_language));
                // A one-element array lets the anonymous listener change the choice. It holds the
                // last tapped row until OK, so pressing OK without a tap re-applies the current
                // choice.
                final int[] checkedItem = {current};
                b.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedItem[0] = which;
                    }
                });
                b.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String lan = getString(R.string.setting_language_default);
                        Locale locale = Locale.getDefault();

                        // For example, with "fa" saved and English tapped, checkedItem is 1.
                        // MainActivity gets Locale.ENGLISH, "en" is saved and the label shows
                        // English. Each case calls changeLanguage before saveLanguage.
                        switch (checkedItem[0]) {
                            case 0:
                                locale = Locale.getDefault();
                                lan = getString(R.string.setting_language_default);

                                ((MainActivity) GeneralSettingFragment.this.getActivity()).changeLanguage(locale);
                                // An empty code is saved for the default, and onViewCreated maps
                                // it back to the default label.
                                LanguagePrefs.saveLanguage(GeneralSettingFragment.this.getContext(), "");

                                break;
                            case 1:
                                locale = Locale.ENGLISH;
                                lan = getString(R.string.setting_language_english);

                                ((MainActivity) GeneralSettingFragment.this.getActivity()).changeLanguage(locale);
                                LanguagePrefs.saveLanguage(GeneralSettingFragment.this.getContext(), Locale.ENGLISH.getLanguage());

                                break;
                            case 2:
                                locale = new Locale("fa");
                                lan = getString(R.string.setting_language_persian);

                                ((MainActivity) GeneralSettingFragment.this.getActivity()).changeLanguage(locale);
                                LanguagePrefs.saveLanguage(GeneralSettingFragment.this.getContext(), locale.getLanguage());

                                break;
                        }

                        // The label is updated on the spot, so it does not wait for the view to be
                        // rebuilt.
                        languageText.setText(lan);
                    }
                });
                b.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.show();
                break;
            case R.id.fragment_setting_main_shake_it:
            case R.id.fragment_chat_settings_shake_it_switch:
                // For example, with shakeEnabled true, a click sets it to false, unchecks the
                // switch, stores false and posts MutableFlag(false).
                shakeEnabled = !shakeEnabled;
                shakeSwitch.setChecked(shakeEnabled);
                PreferenceScope.SETTING.putBoolean("shakeIt", shakeEnabled);

                EventBus.getDefault().post(new MutableFlag(shakeEnabled));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, or a denial, ends here without syncing.
        if (requestCode == 10) {
            // the results are empty when the request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                syncContacts();
            }
        }
    }

    /**
     * Called from both the confirm dialog and a granted permission result. It gets the
     * ContactManager instance before calling showLoading(true).
     */
    private static void syncContacts() {
        ContactManager.getInstance();
        ContactManager.showLoading(true);
    }
}
