/*
 * Root page of the settings dialog, a menu of seven rows. Five rows forward to the SettingListener
 * parent, which replaces this page with the chosen settings page. The About row shows a dialog
 * fragment from the child manager. The bug-report row hands a web address to any app that handles
 * ACTION_VIEW, and if no app can open it a message is shown instead.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;

/**
 * A simple {@link Fragment} subclass.
 */
public final class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by SettingMainFragment before the fragment is added, and set again by onAttach. It is
     * cleared in onDetach, which is why onClick checks it for null.
     */
    SettingListener listener;

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a sub-page is on top, the parent's toolbar shows that page's title; this restores
        // the root title when the root resumes.
        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.Setting);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_setting_main_general_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_chat_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_media_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_privacy_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_invite_friends_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_about_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_report_bug_relative).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws unless the parent fragment implements SettingListener.
        if (getParentFragment() instanceof SettingListener) {
            listener = (SettingListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_setting_main_general_relative:
                if (listener != null) {
                    listener.openGeneralSettings();
                }
                break;

            case R.id.fragment_setting_main_chat_relative:
                if (listener != null) {
                    listener.openChatSettings();
                }
                break;

            case R.id.fragment_setting_main_media_relative:
                if (listener != null) {
                    listener.openMediaSettings();
                }
                break;

            case R.id.fragment_setting_main_privacy_relative:
                if (listener != null) {
                    listener.openPrivacySettings();
                }
                break;

            case R.id.fragment_setting_main_invite_friends_relative:
                if (listener != null) {
                    listener.openInviteFriends();
                }
                break;

            case R.id.fragment_setting_main_about_relative:
                // Shown through this fragment's child manager with an empty tag, so it is a
                // separate dialog and not a back-stack page of the settings container.
                new AboutFragment().show(getChildFragmentManager(), "");
                break;

            case R.id.fragment_setting_main_report_bug_relative:
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // intent, and the catch turns that into a message.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/fa/bugreport")));
                } catch (ActivityNotFoundException anf) {
                    Main.showMessage(getString(R.string.setting_browser_not_found));
                }
                break;
        }
    }

    public interface SettingListener {
        void openGeneralSettings();

        void openChatSettings();

        void openMediaSettings();

        void openPrivacySettings();

        void openInviteFriends();
    }
}
