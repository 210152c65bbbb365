/*
 * Dialog fragment that hosts every settings page in R.id.container through its child
 * FragmentManager and acts as the listener for each page. Every navigation request from a child
 * page goes through replaceFragment, which pushes a back-stack entry. The toolbar's back arrow
 * pops one entry, or dismisses the dialog at the root. Child pages set the title of the public
 * toolbar in their onResume. The passcode flow chains PasscodeDialogFragment and
 * PasscodeLockFragment and pops the verification screen once it reports success.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.managespace.ManageSpaceFragment;
import com.pelratia.bisphoneplus.ui.passcode.PasscodeDialogFragment;

public final class SettingMainFragment extends BaseDialogFragment implements
        PasscodeDialogFragment.PasscodeCallbacks,
        ChatSettingsFragment.ChatSettingsListener,
        PasscodeLockFragment.PasscodeLockListener,
        PrivacyFragment.PrivacyListener,
        SettingFragment.SettingListener {

    public Toolbar toolbar;

    /**
     * The child fragment manager cached in onCreate; every page swap and back-stack pop goes
     * through it.
     */
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.Setting));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the root SettingFragment, back runs dismiss() unless the activity is
                // finishing. On any other page it runs fragmentManager.popBackStack() instead.
                final Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                if (fragment instanceof SettingFragment) {
                    if (!getActivity().isFinishing()) dismiss();
                    return;
                }

                fragmentManager.popBackStack();
            }
        });

        // On recreation the child manager restores its own pages, so the root page is added only
        // on first creation. It is added without a back-stack entry, so popping can never remove
        // it.
        if (savedInstanceState == null) {
            final FragmentManager sfm = getChildFragmentManager();
            final FragmentTransaction trans = sfm.beginTransaction();
            final SettingFragment settingFragment = new SettingFragment();
            // Set before the transaction so the page has a listener even before onAttach assigns
            // the same parent again.
            settingFragment.listener = this;
            trans.add(R.id.container, settingFragment);
            trans.commit();
        }
    }

    @Override
    public void openGeneralSettings() {
        replaceFragment(new GeneralSettingFragment());
    }

    @Override
    public void openChatSettings() {
        replaceFragment(new ChatSettingsFragment());
    }

    @Override
    public void openMediaSettings() {
        replaceFragment(new MediaSettingsFragment());
    }

    @Override
    public void openPrivacySettings() {
        final PrivacyFragment privacyFragment = new PrivacyFragment();
        privacyFragment.listener = this;
        replaceFragment(privacyFragment);
    }

    @Override
    public void openInviteFriends() {
        replaceFragment(new InviteFriendsFragment2());
    }

    /**
     * Privacy Listeners.. Begin!..
     */

    @Override
    public void openBlockUser() {
        replaceFragment(new BlockedUsersFragment());
    }

    @Override
    public void openActiveSessions() {
        replaceFragment(new ActiveSessionsFragment());
    }

    /**
     * Privacy Listeners.. End!..
     */

    /**
     * Chat Settings Listeners.. Begin!..
     */

    @Override
    public void onClearCacheRequested() {
        replaceFragment(new ManageSpaceFragment());
    }

    @Override
    public void onBackgroundRequested() {
        replaceFragment(new ChatBackgroundFragment());
    }

    /**
     * Chat Settings Listeners.. End!..
     */

    @Override
    public void openChangePasscode() {
        // Opens the passcode dialog with OpeningType.DISABLE as a new back-stack page above the
        // current one.
        replaceFragment(PasscodeDialogFragment.newInstance(PasscodeDialogFragment.OpeningType.DISABLE));
    }

    @Override
    public void openPasscodeLock() {
        // Reads the "passcodeEnable" key that PasscodeLockFragment writes, fresh on each call.
        // When the lock is on, the CHANGE passcode dialog comes first, and onVerified then
        // opens PasscodeLockFragment.
        if (PreferenceScope.SETTING.getBoolean("passcodeEnable", false)) {
            replaceFragment(PasscodeDialogFragment.newInstance(PasscodeDialogFragment.OpeningType.CHANGE));
        } else {
            replaceFragment(new PasscodeLockFragment());
        }
    }

    /**
     * Called when the CHANGE dialog accepts the passcode. Popping first removes that dialog's
     * entry, so back from the lock page returns to the privacy page and not to the verification
     * screen.
     */
    @Override
    public void onVerified() {
        // popBackStackImmediate() runs before the new PasscodeLockFragment is swapped in.
        fragmentManager.popBackStackImmediate();
        replaceFragment(new PasscodeLockFragment());
    }

    @Override
    public void onPasscodeSet() {
        // Removes the passcode screen's entry and returns to the page below it, such as
        // PasscodeLockFragment when it came from openChangePasscode.
        fragmentManager.popBackStackImmediate();
    }


    /*---------------------------------------------------*/

    private void replaceFragment(Fragment fragment) {
        final FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.container, fragment);
        trans.addToBackStack("");
        trans.commitAllowingStateLoss();
    }
}
