/*
 * Shows the invite-friends settings screen and sends taps on its four rows to an invite channel.
 * The email, SMS and Twitter rows pass the activity to ChatLauncher. The Facebook row builds a
 * plain-text share intent itself and aims it at a matching installed activity. It logs the invite
 * through Answers on success, or shows a toast when no activity matches.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;

/**
 * The fragment is the click listener for every row, so onClick tells the rows apart only by view
 * id.
 */
public final class InviteFriendsFragment2 extends AdjustTrackedFragment implements View.OnClickListener {
    @Override
    public final void onResume() {
        super.onResume();
        // The toolbar title is changed only when the parent fragment is a SettingMainFragment; any other parent is left
        // untouched.
        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.contacts_invite_friends);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_invite_friends_setting, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row registered here needs a matching case in onClick; an id with no case is
        // ignored.
        view.findViewById(R.id.fragment_setting_invite_email_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_invite_sms_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_invite_facebook_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_invite_tweeter_relative).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_setting_invite_email_relative:
                ChatLauncher.inviteByEmail(getActivity());
                break;
            case R.id.fragment_setting_invite_facebook_relative: {
                Context context = getActivity();
                // The subject is the app name and the text is the Facebook invite message; type
                // text/plain limits the query below to activities that accept plain-text shares.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.setting_profile_message_facebook));
                PackageManager packageManager = context.getPackageManager();
                boolean shared = false;
                // Send the invite straight to the first Facebook activity that handles the share intent
                for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
                    // Matching uses a substring of the activity's class name, so any activity
                    // whose name contains com.facebook qualifies, whatever package it sits in.
                    if (!resolveInfo.activityInfo.name.contains("com.facebook")) {
                        continue;
                    }
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // An explicit component skips the system chooser, so the share opens in that
                    // one activity.
                    ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // setFlags replaces rather than adds, so these three flags are the intent's
                    // whole flag set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(component);
                    context.startActivity(intent);
                    shared = true;
                    // The invite is logged only after startActivity returns, so a launch that
                    // throws is never counted.
                    Answers.getInstance().logInvite(new InviteEvent().putMethod("Facebook"));
                    break;
                }
                // shared is still false when the query returned nothing or no activity name
                // matched.
                if (!shared) {
                    Main.showToast(context.getString(R.string.setting_toast_profile_facebook_not_found), false);
                }
                break;
            }
            case R.id.fragment_setting_invite_sms_relative:
                ChatLauncher.inviteBySms(getActivity());
                break;
            case R.id.fragment_setting_invite_tweeter_relative:
                ChatLauncher.inviteByTwitter(getActivity());
                break;
        }
    }
}
