/*
 * Collects the user's display name and an optional avatar photo during sign-up. NameWatcher keeps
 * the Done menu item enabled only while the trimmed name has at least four characters, and
 * saveProfile checks the same rule again. The avatar is a temporary file named from
 * profile_avatar_id plus ".jpg". The hasAvatar flag survives recreation through the saved-state
 * bundle and decides whether the avatar is reloaded, whether the photo sheet offers delete, and
 * whether saving marks an avatar for upload. The menu and the view are created at separate times,
 * so the Done state is refreshed from both paths, each guarded against nulls.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.util.AppUtils;

/**
 * Last registration step: the user's name and an optional avatar. Saving sends the name, leaves a
 * picked avatar waiting for upload (profileAvatarState 2), sets registerState 3 and opens
 * MainActivity.
 */
public final class ProfileInfoFragment extends FlaggedFragment implements View.OnClickListener, PhotoOptionsSheet.PhotoActionListener {
    /**
     * Enables the Done item while the name is long enough. The host can switch it off.
     */
    final NameWatcher listener = new NameWatcher();
    private EditText nicknameInput;
    private ImageView avatarView;
    /**
     * Null until onCreateOptionsMenu runs, which can happen after the view exists, so
     * NameWatcher.refresh checks it first.
     */
    private MenuItem doneMenuItem;
    /**
     * Kept so onDeleteRequested can close the sheet it came from.
     */
    private PhotoOptionsSheet photoChooser;
    /**
     * Set true only by loadAvatar after it finds the file, and set false only by
     * onDeleteRequested.
     */
    private boolean hasAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, and the Done item never
        // appears.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restores the flag across recreation; a missing key gives false.
            hasAvatar = savedInstanceState.getBoolean("hasAvatar", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasAvatar", hasAvatar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nicknameInput = (EditText) view.findViewById(R.id.register_profile_nickname);
        avatarView = (ImageView) view.findViewById(R.id.register_profile_avatar);
        view.findViewById(R.id.register_profile_choosePhoto).setOnClickListener(this);
        nicknameInput.addTextChangedListener(listener);
        // Assumes the host is an AppCompatActivity; any other host throws ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.registration));
        }
        // A recreated view shows the avatar picked before.
        loadAvatar(hasAvatar ? getString(R.string.profile_avatar_id) + ".jpg" : null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_info_action_bar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        doneMenuItem = menu.findItem(R.id.profile_info_menu_done);
        // Text can already be in the field when the menu is built, for example after recreation,
        // so the item's state is set from the current text instead of staying at its default.
        listener.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_info_menu_done) {
            // On success saveProfile finishes the activity; on a short name it only sets an error
            // and the screen stays.
            saveProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_profile_choosePhoto) {
            // The picked photo is kept as the temp avatar file that MainActivity uploads.
            photoChooser = PhotoOptionsSheet.newInstance(1, getString(R.string.profile_avatar_id) + ".jpg", false);
            // The sheet offers deletion only when an avatar is already shown.
            if (hasAvatar) {
                photoChooser.getArguments().putBoolean(PhotoOptionsSheet.deleteEnableKey, true);
            }
            photoChooser.callback = this;
            photoChooser.show(getFragmentManager(), "photoOptions");
        }
    }

    @Override
    public void onPhotoSaved(String path, boolean coverPhoto) {
        // The coverPhoto flag is ignored; loadAvatar sets hasAvatar once it finds the saved file.
        loadAvatar(path);
    }

    @Override
    public void onDeleteRequested() {
        hasAvatar = false;
        // If the delete fails, the error is logged and the flag and view are still reset, so the
        // screen shows no avatar.
        try {
            MediaStorage.deleteFile(getString(R.string.profile_avatar_id) + ".jpg", null, 9);
        } catch (Exception e) {
            Main.logger.error(e);
        }
        loadAvatar(null);
        // Null when this instance never opened the sheet, for example after recreation.
        if (photoChooser != null) {
            photoChooser.dismiss();
        }
    }

    /**
     * Shows the file only if it still exists, so a flag restored from saved state does not point
     * the view at a file that is gone; a null or missing file shows the default drawable.
     */
    private void loadAvatar(String filename) {
        try {
            if (filename != null && MediaStorage.utmpExists(filename)) {
                hasAvatar = true;
                ImageLoader.getInstance().loadFile(avatarView, MediaStorage.getUtmpFileByKey(filename), false);
            } else {
                avatarView.setImageResource(R.drawable.avatar_contact_default);
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    /**
     * The name needs at least 4 characters, as on the edit-profile screen.
     */
    final void saveProfile() {
        // Trimming comes first, so "  abc  " becomes "abc", whose length of 3 fails the check
        // below.
        String name = nicknameInput.getText().toString().trim();
        if (name.length() < 4) {
            nicknameInput.setError(getString(R.string.registration_your_name_is_too_short));
            return;
        }
        UserAccount.getInstance().myContact.name = name;
        ContactManager.getInstance().updateProfile("", name);
        if (hasAvatar) {
            // Stores the profile_avatar_id string, not a full address, as the avatar reference.
            UserAccount.getInstance().myContact.avatarUrl = getString(R.string.profile_avatar_id);
            PreferenceScope.PROFILE.putInt("profileAvatarState", 2);
        }
        PreferenceScope.PROFILE.putInt("registerState", 3);
        AppUtils.hideKeyboard(getActivity());
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of a
        // second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the registration screen, so Back does not return to it.
        getActivity().finish();
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty because TextWatcher
     * requires them.
     */
    final class NameWatcher implements TextWatcher {
        private boolean enabled = true;

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
            refresh();
        }

        void refresh() {
            if (doneMenuItem == null || nicknameInput == null) return;
            // Both conditions must hold: a five-letter name gives true while enabled, and false
            // after setEnabled(false).
            boolean on = enabled && nicknameInput.getText().toString().trim().length() >= 4;
            doneMenuItem.setEnabled(on);
            if (doneMenuItem.getIcon() != null) {
                // Half alpha dims the icon so the disabled state can be seen; full alpha restores
                // it.
                doneMenuItem.getIcon().setAlpha(on ? 255 : 128);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refresh();
        }
    }

    /**
     * Implemented by the registration host.
     */
    interface ProfileInfoListener {
    }
}
