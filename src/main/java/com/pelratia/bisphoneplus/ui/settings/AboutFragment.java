/*
 * A full-size dialog screen that reuses the splash-screen layout to show the installed app's
 * version name and version code. In onResume it stretches its window and, when it sits inside
 * SettingMainFragment, retitles that fragment's toolbar. The version text is filled in once the
 * view exists.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

public final class AboutFragment extends BaseDialogFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.AppTheme);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both checks are needed because onResume can run before a dialog or its window
            // exists. The layout then fills the screen in both directions.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The title is changed only when the parent fragment is a SettingMainFragment; otherwise it stays as it was.
        if (getParentFragment() instanceof SettingMainFragment)
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_about);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The splash layout is reused only because it holds the splash_version text view that
        // onViewCreated fills.
        return inflater.inflate(R.layout.activity_splash_screen, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            TextView textView = (TextView) view.findViewById(R.id.splash_version);
            PackageInfo packageInfo =
                    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            String format = getString(R.string.about_version);
            // versionCode is an int, so it is turned into a string and both format arguments are
            // strings. For example, versionName "2.1" and versionCode 45 are passed as "2.1" and
            // "45".
            String version = String.format(format, packageInfo.versionName,
                    String.valueOf(packageInfo.versionCode));
            textView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version view keeps whatever text the layout gives
            // it.
            return;
        }
    }
}
