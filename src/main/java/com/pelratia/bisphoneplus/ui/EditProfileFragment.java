/*
 * Dialog fragment that edits the user's nickname, public id and avatar, starting from three string
 * arguments. Public id edits are classified locally. A well-formed id is checked with the server
 * by a timer task one second after the last edit, and the reply is applied on the main thread only
 * if the field still holds that id. Choosing or deleting a photo goes through a PhotoOptionsSheet
 * that calls back here, and avatarChanged and hasAvatar hold the pending avatar state. The
 * toolbar's done item saves only with a nickname of four or more characters and a VALID id. It
 * then writes the account and preferences, notifies the host and dismisses.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.SetNicknameCallback;
import com.pelratia.bisphoneplus.messaging.ProfileAvatarCallback;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.model.PublicIdResult;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.registration.PhotoOptionsSheet;
import com.pelratia.bisphoneplus.util.PhoneUtils;

import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.mems.func.DoUserInfo;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public final class EditProfileFragment extends BaseDialogFragment implements View.OnClickListener, PhotoOptionsSheet.PhotoActionListener {
    /**
     * Host callback, set in onAttach from the host and cleared in onDetach.
     */
    EditProfileListener editListener;
    /**
     * Avatar URL from the arguments; a non-null value starts the fragment with hasAvatar true.
     */
    private String avatarUrl;
    private String nickName;
    private String publicId;
    /**
     * Whether an avatar will exist after saving: starts from the argument, is set true when a temp
     * file loads and is set false on delete.
     */
    private boolean hasAvatar;
    /**
     * True once the shown avatar differs from the stored one (after any loadAvatar call); saved in
     * onSaveInstanceState and read back in onCreate so a recreated view shows the temp image.
     */
    private boolean avatarChanged;
    private TextInputEditText nicknameInput;
    private TextInputEditText publicIdInput;
    private TextView nicknameCounter;
    private ImageView avatarView;
    private ImageView publicIdStatusIcon;
    private TextView publicIdError;
    private ProgressBar publicIdProgress;
    /**
     * Last scheduled server check, replaced on each well-formed edit.
     */
    private TimerTask publicIdCheckTask;
    /**
     * Debounce delay: a check runs only if no further edit arrives within 1000 ms, because each
     * edit cancels the pending timer.
     */
    private final long checkDelayMillis = 1000;
    /**
     * Starts VALID, matching an untouched or empty public id, so the done item works without
     * editing the id.
     */
    int publicIdStatus = PublicIdResult.NickNameStatus.VALID;
    /**
     * Sheet from the last choose-photo click; null until that click.
     */
    private PhotoOptionsSheet photoChooser;

    public static EditProfileFragment newInstance(String avatar, String nickname, String publicId) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putString("avatar", avatar);
        args.putString("nickName", nickname);
        args.putString("publicId", publicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            avatarUrl = args.getString("avatar");
            this.nickName = args.getString("nickName");
            this.publicId = args.getString("publicId");
            // hasAvatar is not kept in the instance state; it is recomputed here and raised again
            // by loadAvatar when the temp file exists.
            hasAvatar = avatarUrl != null;
        }
        // Only this flag survives recreation; on a fresh start it is false.
        avatarChanged = savedInstanceState != null &&
                savedInstanceState.getBoolean("avatarChanged", false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nicknameInput = (TextInputEditText) view.findViewById(R.id.register_profile_nickname);
        nicknameInput.setText(nickName);
        publicIdInput = (TextInputEditText) view.findViewById(R.id.register_profile_pid);
        publicIdInput.setText(publicId);
        publicIdProgress = (ProgressBar) view.findViewById(R.id.public_id_progressBar);
        publicIdStatusIcon = (ImageView) view.findViewById(R.id.public_id_imageView);
        publicIdError = (TextView) view.findViewById(R.id.register_profile_invalidPid);
        avatarView = (ImageView) view.findViewById(R.id.register_profile_avatar);
        // The stored avatar is shown only when nothing is pending; an unsaved change or
        // profileAvatarState 2 loads tempAvatar.jpg through loadAvatar instead, which keeps
        // avatarChanged true.
        if (!avatarChanged && PreferenceScope.PROFILE.getInt("profileAvatarState", 0) != 2) {
            try {
                // Loads a 72x72 contact image from the URL or the local avatar id with the default
                // avatar drawable as placeholder; failures are logged and leave the view as
                // inflated.
                ImageLoader2.getInstance().loadContact(avatarView, avatarUrl,
                        UserAccount.getInstance().myContact.localAvatarId,
                        R.drawable.avatar_contact_default,
                        UserAccount.getInstance().myContact.userId, 72, 72);
            } catch (Exception e) {
                Main.logger.error(e);
            }
        } else {
            loadAvatar("tempAvatar.jpg");
        }
        nicknameCounter = (TextView) view.findViewById(R.id.register_profile_nickname_counter);
        view.findViewById(R.id.register_profile_choosePhoto).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // The counter shows the current length against 20; a null nickname counts as 0.
        nicknameCounter.setText(String.format(
                Locale.getDefault(),
                getString(R.string.registration_counter_with_limit_size),
                nickName == null ? 0 : nickName.length(),
                20));
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than 4 characters turns the counter red, matching the minimum the done
                // item enforces; e.g. "Ann" (3) is red and "Anna" (4) is gray.
                if (s != null && s.toString().length() >= 4) {
                    nicknameCounter.setTextColor(
                            ContextCompat.getColor(Main.appContext, R.color.blue_gray_400));
                } else {
                    nicknameCounter.setTextColor(
                            ContextCompat.getColor(Main.appContext, R.color.red_400));
                }
                nicknameCounter.setText(String.format(
                        Locale.getDefault(),
                        getString(R.string.registration_counter_with_limit_size),
                        s == null ? 0 : s.length(),
                        20));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        publicIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit cancels the pending check and its timer thread, so only a pause of
                // checkDelayMillis after the last edit reaches the server.
                if (publicIdTimer != null) {
                    publicIdTimer.cancel();
                    publicIdTimer.purge();
                    publicIdTimer = null;
                }
                int newPublicIdStatus;
                // Empty is VALID (no id), a length outside 5..20 is INVALID_LENGTH, a pattern
                // match is CHECKING and anything else is INVALID_CHARACTER; e.g. "abc" gives
                // INVALID_LENGTH, "john.doe" gives CHECKING and "john doe!" gives
                // INVALID_CHARACTER.
                if (charSequence.length() == 0)
                    newPublicIdStatus = PublicIdResult.NickNameStatus.VALID;
                else if (charSequence.length() < 5 ||
                        charSequence.length() > 20)
                    newPublicIdStatus = PublicIdResult.NickNameStatus.INVALID_LENGTH;
                else {

                    // The pattern repeats the 5..20 bound, so here it only filters characters:
                    // letters, digits, dot and underscore.
                    if (Pattern
                            .compile("^[a-zA-Z0-9._]{5,20}$")
                            .matcher(charSequence)
                            .find()) {

                        // CHECKING blocks the done item until the server reply turns it into VALID
                        // or DUPLICATE.
                        newPublicIdStatus = PublicIdResult.NickNameStatus.CHECKING;

                        // Ask the server whether the public id is still free once typing pauses
                        final String checkedId = charSequence.toString();
                        publicIdCheckTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread and sends the text that scheduled it.
                                // Any later edit cancels this check.
                                RemoteAccountService.getInstance().validatePublicId(
                                        checkedId, new Callback2() {
                                            @Override
                                            public void onResult(Object object) {
                                                // The cast needs validatePublicId to report a
                                                // PublicIdResult.
                                                final PublicIdResult result = (PublicIdResult) object;
                                                    // The status is written and the views are
                                                    // repainted through the main handler.
                                                    // This repaint repeats the per-state block below, so
                                                    // both must change together when a state is added.
                                                    Main.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Drops the reply if the fragment is no longer
                                                            // attached or the field no longer matches the id in
                                                            // the result, so a late reply for an old id cannot
                                                            // overwrite the status of the current one.
                                                            if (!isAdded() ||
                                                                    !TextUtils.equals(result.publicId, publicIdInput.getText().toString()))
                                                                return;
                                                            // A server reply yields only VALID or DUPLICATE, so
                                                            // only those two branches below take effect here.
                                                            publicIdStatus = result.available ?
                                                                    PublicIdResult.NickNameStatus.VALID :
                                                                    PublicIdResult.NickNameStatus.DUPLICATE;
                                                            // All three indicators are hidden first so each
                                                            // branch only shows what its state needs.
                                                            publicIdProgress.setVisibility(View.GONE);
                                                            publicIdStatusIcon.setVisibility(View.GONE);
                                                            publicIdError.setVisibility(View.GONE);
                                                            if (publicIdStatus == PublicIdResult.NickNameStatus.CHECKING) {
                                                                publicIdProgress.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setVisibility(View.GONE);
                                                            } else if (publicIdStatus == PublicIdResult.NickNameStatus.VALID) {
                                                                publicIdProgress.setVisibility(View.GONE);
                                                                publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setImageResource(R.drawable.ic_tick_selected_photo);
                                                            } else if (publicIdStatus == PublicIdResult.NickNameStatus.DUPLICATE) {
                                                                publicIdError.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                                                                publicIdError.setText(getString(R.string.registration_invalid_public_id_duplicate));
                                                            } else if (publicIdStatus == PublicIdResult.NickNameStatus.INVALID_CHARACTER) {
                                                                publicIdError.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                                                                publicIdError.setText(getString(R.string.registration_invalid_public_id_character));
                                                            } else if (publicIdStatus == PublicIdResult.NickNameStatus.INVALID_LENGTH) {
                                                                publicIdError.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                                publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                                                                publicIdError.setText(String
                                                                        .format(Locale.getDefault(),
                                                                                getString(R.string.registration_invalid_public_id_minimum_length),
                                                                                5, 20));
                                                            }
                                                        }
                                                    });

                                            }
                                        });

                            }
                        };
                        // Each check gets a new Timer, which is cancelled on the next edit or in
                        // onDestroy.
                        publicIdTimer = new Timer();
                        publicIdTimer.schedule(publicIdCheckTask, checkDelayMillis);
                    } else
                        newPublicIdStatus = PublicIdResult.NickNameStatus.INVALID_CHARACTER;
                }
                // Repaints only when the status changes; two edits in the same state (e.g. two
                // well-formed ids, both CHECKING) leave the views as they are, while the scheduled
                // task is still replaced.
                if (newPublicIdStatus != publicIdStatus) {
                    publicIdStatus = newPublicIdStatus;
                    publicIdProgress.setVisibility(View.GONE);
                    publicIdStatusIcon.setVisibility(View.GONE);
                    publicIdError.setVisibility(View.GONE);
                    if (publicIdStatus == PublicIdResult.NickNameStatus.CHECKING) {
                        publicIdProgress.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setVisibility(View.GONE);
                    } else if (publicIdStatus == PublicIdResult.NickNameStatus.VALID) {
                        publicIdProgress.setVisibility(View.GONE);
                        publicIdStatusIcon.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setImageResource(R.drawable.ic_tick_selected_photo);
                    } else if (publicIdStatus == PublicIdResult.NickNameStatus.DUPLICATE) {
                        publicIdError.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                        publicIdError.setText(getString(R.string.registration_invalid_public_id_duplicate));
                    } else if (publicIdStatus == PublicIdResult.NickNameStatus.INVALID_CHARACTER) {
                        publicIdError.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                        publicIdError.setText(getString(R.string.registration_invalid_public_id_character));
                    } else if (publicIdStatus == PublicIdResult.NickNameStatus.INVALID_LENGTH) {
                        // The length message is formatted with the same bounds, 5 and 20, that the
                        // classification above uses.
                        publicIdError.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setVisibility(View.VISIBLE);
                        publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                        publicIdError.setText(String
                                .format(Locale.getDefault(),
                                        getString(R.string.registration_invalid_public_id_minimum_length),
                                        5, 20));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The toolbar inflates its own menu and handles item clicks directly through the listener
        // below.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.profile_info_action_bar_menu);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.profile_edit_profile));
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.profile_info_menu_done:
                                // Save is refused with a nickname under 4 characters or any id
                                // status other than VALID, including CHECKING while a server check
                                // is pending; only the short nickname gets an inline error.
                                if (nicknameInput.getText().toString().length() < 4 || publicIdStatus != PublicIdResult.NickNameStatus.VALID) {
                                    if (nicknameInput.getText().toString().length() < 4)
                                        nicknameInput.setError(getString(R.string.registration_your_name_is_too_short));
                                    break;
                                }
                                // The profile update is sent before the check below, so it goes
                                // out even when that check fails and the dialog stays open.
                                ContactManager.getInstance()
                                        .updateProfile(publicIdInput.getText().toString(), nicknameInput.getText().toString());

                                // The rest of the save, including dismissal, runs only when
                                // PhoneUtils.isValidPassword accepts the nickname text.
                                if (PhoneUtils.isValidPassword(nicknameInput.getText().toString())) {
                                    UserAccount.getInstance().myContact.name = nicknameInput.getText().toString();
                                    // With a changed avatar, hasAvatar picks between keeping the
                                    // new image (URL set to the profile_avatar_id string, state 2)
                                    // and removing it (file deleted, URL cleared, state 0).
                                    if (avatarChanged) {
                                        if (hasAvatar) {
                                            UserAccount.getInstance().myContact.avatarUrl = getString(R.string.profile_avatar_id);
                                            PreferenceScope.PROFILE.putInt("profileAvatarState", 2);
                                        } else {
                                            try {
                                                // A failed delete is logged and the removal still
                                                // proceeds.
                                                MediaStorage.deleteFile(UserAccount.getInstance().myContact.avatarUrl,
                                                        "jpg", 0);
                                            } catch (Exception e) {
                                                Main.logger.error(e);
                                            }
                                            UserAccount.getInstance().myContact.avatarUrl = null;
                                            PreferenceScope.PROFILE.putInt("profileAvatarState", 0);
                                            ContactManager contactManager = ContactManager.getInstance();
                                            // Only a registered account sends the delete command;
                                            // the queue put can block, and an interrupt is logged
                                            // without sending.
                                            if (UserAccount.getInstance().isRegistered()) {
                                                // Tell the server to delete the profile avatar
                                                DoUserInfo.Builder builder = new DoUserInfo.Builder();
                                                builder.IID = UserAccount.getInstance().myContact.userId;
                                                builder.doAvatars = DoVerb.DEL;
                                                builder.doType = DoType.CMD;
                                                try {
                                                    NetworkManager.getInstance().requestQueue
                                                            .put(new OutboundMessage(builder.build(),
                                                                    MessageTypeRegistry.getTypeCode(DoUserInfo.class).shortValue(),
                                                                    new ProfileAvatarCallback(contactManager)));
                                                } catch (InterruptedException e) {
                                                    Main.logger.error(e);
                                                }
                                            }
                                        }
                                        // Resyncs contacts without a callback for every changed
                                        // avatar, registered or not.
                                        ContactManager.getInstance().checkSync(null);
                                        ContactManager contactManager = ContactManager.getInstance();
                                        String nickname = UserAccount.getInstance().myContact.name;
                                        // When logged in, resyncs with a SetNicknameCallback that
                                        // carries the nickname just saved.
                                        if (UserAccount.getInstance().isRegistered()) {
                                            UserAccount.getInstance().myContact.name = nickname;
                                            ContactManager.getInstance().checkSync(new SetNicknameCallback(contactManager, nickname));
                                        }
                                    } else {
                                        // An unchanged avatar resets profileAvatarState to 0 on
                                        // save.
                                        PreferenceScope.PROFILE.putInt("profileAvatarState", 0);
                                    }
                                    // The host is notified only after a completed save; the back
                                    // arrow dismisses without notifying it.
                                    if (editListener != null) editListener.onProfileSaved();
                                    dismiss();
                                }
                                break;
                        }
                        // Returns false for every item, including done after a save.
                        return false;
                    }
                });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public final void onPhotoSaved(String fileName, boolean isProfile) {
        // A photo saved by the sheet replaces the preview; loadAvatar marks the avatar changed and
        // sets hasAvatar if the file exists.
        loadAvatar(fileName);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_profile_choosePhoto:
                // Opens the sheet targeting the profile avatar file name; the delete option is
                // enabled only while an avatar is present.
                photoChooser = PhotoOptionsSheet.newInstance(
                        1,
                        getString(R.string.profile_avatar_id) +
                                ".jpg",
                        false);
                if (hasAvatar) {
                    Bundle chooserArgs = photoChooser.getArguments();
                    chooserArgs.putBoolean(PhotoOptionsSheet.deleteEnableKey, true);
                    photoChooser.setArguments(chooserArgs);
                }
                // Results come back through onPhotoSaved and onDeleteRequested.
                photoChooser.callback = this;
                photoChooser.show(getFragmentManager(), photoChooser.getTag());
                break;
            case R.id.register_profile_avatar:
                // A tap does nothing without an avatar; otherwise the host receives avatarChanged
                // as its isTemp flag.
                if (hasAvatar)
                    editListener.onAvatarClicked(avatarChanged);
                break;
        }
    }

    /**
     * Needs a prior choose-photo click, because photoChooser is only assigned there.
     */
    public final void dismissPhotoChooser() {
        photoChooser.dismiss();
    }


    @Override
    public final void onDeleteRequested() {
        // Marks the avatar removed so the next save takes the deletion branch; loadAvatar(null)
        // then sets avatarChanged and shows the default image.
        hasAvatar = false;
        try {
            // Deletion errors are logged so the preview is still reset and the sheet dismissed.
            MediaStorage
                    .deleteFile(getString(R.string.profile_avatar_id) +
                                    ".jpg",
                            null,
                            9);
        } catch (Exception e) {
            Main.logger.error(e);
        }
        loadAvatar(null);
        dismissPhotoChooser();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // This overload throws when the host does not implement EditProfileListener; the Activity
        // overload below only assigns when it does.
        if (context instanceof EditProfileListener) {
            editListener = (EditProfileListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement OnEditProfileFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EditProfileListener) {
            editListener = (EditProfileListener) activity;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a host the fragment has left.
        editListener = null;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending public id check; a reply already on its way is ignored by the
        // isAdded test when it arrives.
        if (publicIdTimer != null) {
            publicIdTimer.cancel();
            publicIdTimer = null;
        }
        super.onDestroy();
    }

    private void loadAvatar(String filename) {
        try {
            // Set before the file check, so a null or missing file still counts as a change and
            // shows the default image; hasAvatar is only raised here, never cleared.
            avatarChanged = true;
            if (filename != null && MediaStorage.utmpExists(filename)) {
                hasAvatar = true;
                ImageLoader.getInstance().loadFile(avatarView,
                        MediaStorage.getUtmpFileByKey(filename),
                        false);
            } else {
                avatarView.setImageResource(R.drawable.avatar_contact_default);
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; the other fields are rebuilt from the arguments.
        outState.putBoolean("avatarChanged", avatarChanged);
    }

    /**
     * Implemented by the host activity: onProfileSaved follows a completed save, and
     * onAvatarClicked receives avatarChanged as isTemp.
     */
    public interface EditProfileListener {
        void onProfileSaved();

        void onAvatarClicked(boolean isTemp);
    }

    /**
     * Timer of the latest scheduled check, cancelled and set to null on the next edit and in
     * onDestroy.
     */
    Timer publicIdTimer;
}
