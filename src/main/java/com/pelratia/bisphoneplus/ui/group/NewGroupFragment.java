/*
 * Collects a name, description, avatar and two permission switches for a new group and asks
 * BoardManager to create it. It lives inside GroupCreateMainFragment, borrows that fragment's
 * toolbar for the done menu, and reports the new board id back through CreateGroupInteraction.
 * createTimeMillis, kept across recreation, ties together the photo file name, the avatar key and
 * the createBoard call. hasAvatar and avatarPath track the picked photo, and avatarPath is saved
 * and restored with the instance state. Pressing done shows a progress dialog that the creation
 * callback closes.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.messaging.LeaderJoinCallback;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.LongResultCallback;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.registration.PhotoOptionsSheet;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;
import core.comn.type.FailureCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public final class NewGroupFragment extends AdjustTrackedFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, PhotoOptionsSheet.PhotoActionListener {

    private Toolbar toolbar;
    private ImageView avatarView;
    private TextInputEditText groupNameInput;
    private TextInputEditText descriptionInput;
    private SwitchCompat editInfoSwitch;
    private SwitchCompat inviteSwitch;
    private PhotoOptionsSheet imageChooser;
    /**
     * Boxed so that null means not yet taken; onCreate restores it before onViewCreated fills it.
     */
    Long createTimeMillis;
    /**
     * True only after showAvatar finds the picked file. It controls the delete option and whether
     * an avatar key is sent.
     */
    boolean hasAvatar;
    /**
     * Set only when a file is actually shown, so it is what onSaveInstanceState stores.
     */
    String avatarPath;

    private CreateGroupInteraction callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("createTimeKey")) {
            createTimeMillis = savedInstanceState.getLong("createTimeKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_new_group, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // A value is taken on the first view creation and kept across recreation. It names the
        // picked photo file and is the avatar key, and it is also the first argument to
        // createBoard. For example, 42 gives the file "42.jpg" and the key "42".
        if (createTimeMillis == null) {
            createTimeMillis = System.currentTimeMillis();
        }
        if (getView() != null) {
            // The cast requires the parent fragment to be a GroupCreateMainFragment, whose toolbar this screen
            // shares.
            toolbar = ((GroupCreateMainFragment) getParentFragment()).toolbar;
            avatarView = (ImageView) view.findViewById(R.id.avatar_new_group);
            groupNameInput = (TextInputEditText) view.findViewById(R.id.group_name_new_group);
            descriptionInput = (TextInputEditText) view.findViewById(R.id.description_new_group);
            editInfoSwitch = (SwitchCompat) view.findViewById(R.id.edit_group_info_switch);
            inviteSwitch = (SwitchCompat) view.findViewById(R.id.invite_others_switch);

            // set avatar default
            avatarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(Main.appContext, AppUtils.getGroupSenderColor(null)));

            View selectPhoto = getView().findViewById(R.id.choose_photo_new_group);
            selectPhoto.setOnClickListener(this);
        }

        if (toolbar != null) {
            // The shared toolbar may still hold another screen's menu, so it is cleared before the
            // done menu is added and this fragment takes its clicks.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.fragment_board_done_menu);
            toolbar.setOnMenuItemClickListener(this);
            toolbar.setTitle(getString(R.string.group_title_new_group));
        }

        // After recreation the stored path is shown again, which sets hasAvatar back to true if
        // the file still exists.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("avatarKey")) {
                avatarPath = savedInstanceState.getString("avatarKey");
            }
            if (avatarPath != null) {
                showAvatar(avatarPath);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement CreateGroupInteraction, otherwise attaching fails with a
        // RuntimeException.
        if (getParentFragment() instanceof CreateGroupInteraction) {
            callback = ((CreateGroupInteraction) getParentFragment());
        } else {
            throw new RuntimeException(getParentFragment().toString() + "Must be implement CreateNewGroupInteraction");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.choose_photo_new_group) {
            imageChooser = PhotoOptionsSheet.newInstance(3,
                    createTimeMillis + ".jpg", false);
            // The delete option is enabled in the sheet's arguments only while a photo is shown.
            if (hasAvatar) {
                Bundle args = imageChooser.getArguments();
                args.putBoolean(PhotoOptionsSheet.deleteEnableKey, true);
                imageChooser.setArguments(args);
            }
            imageChooser.callback = this;
            imageChooser.show(getFragmentManager(), imageChooser.getTag());
        }
    }

    @Override
    public void onPhotoSaved(String path, boolean coverPhoto) {
        showAvatar(path);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null path is stored too; on restore the key is found, but showAvatar is skipped.
        outState.putString("avatarKey", avatarPath);
        if (createTimeMillis != null) {
            outState.putLong("createTimeKey", createTimeMillis);
        }
        super.onSaveInstanceState(outState);
    }

    private void showAvatar(String avatarPath) {
        try {
            // check null safe because imagePath can be null when remove image request
            if (avatarPath != null && MediaStorage.utmpExists(avatarPath)) {
                hasAvatar = true;
                ImageLoader.getInstance().loadFile(avatarView, MediaStorage.getUtmpFileByKey(avatarPath), false);
                this.avatarPath = avatarPath;
            } else {
                avatarView.setImageResource(R.drawable.avatar_group_default);
            }
        } catch (StorageException | IOException e) {
            Main.logger.error(e);
        }
    }

    @Override
    public void onDeleteRequested() {
        hasAvatar = false;
        try {
            // Deletes the file named after createTimeMillis, for example "42.jpg". Errors are only
            // logged, and the view is still reset to the default.
            String fileName = String.format(Locale.getDefault(), "%d.jpg", createTimeMillis);
            MediaStorage.deleteFile(fileName, null, 9);
        } catch (FileNotFoundException | StorageException e) {
            Main.logger.error(e);
        }
        showAvatar(null);
        if (imageChooser != null) {
            imageChooser.dismiss();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.fragment_board_menu_done) {
            // create group
            if (groupNameInput.getText() == null || groupNameInput.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), R.string.group_please_enter_name_for_group, Toast.LENGTH_SHORT).show();
                return true;
            }

            final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
            progressDialog.setMessage(getString(R.string.PleaseWait));
            progressDialog.show();

            BoardManager boardManager = BoardManager.getInstance();
            // The avatar key is the creation time as text, for example "42", and it is sent only
            // while a photo is shown.
            String avatarKey = hasAvatar ? String.valueOf(createTimeMillis) : null;
            // The success and failure handlers are wrapped in a LongResultCallback built with both
            // switch states and the avatar key, and that callback is handed to the
            // LeaderJoinCallback passed to createBoard.
            LongResultCallback permissionsCallback = new LongResultCallback(boardManager, new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast to Long and passed on as the new board id.
                    Long boardId = ((Long) result);
                    // Every path dismisses the progress dialog, including when isAdded() is false or
                    // callback is null, so it never stays open.
                    if (!isAdded()) {
                        progressDialog.dismiss();
                        return;
                    }

                    if (callback == null) {
                        progressDialog.dismiss();
                        return;
                    }

                    // The parent swaps this screen for the invite screen.
                    callback.onGroupCreated(boardId);

                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(FailureCode failureCode) {
                    // Failure only closes the dialog; no message is shown and the form keeps its
                    // input.
                    progressDialog.dismiss();
                }
            }, editInfoSwitch.isChecked(), inviteSwitch.isChecked(), avatarKey);

            // Sends the creation time first, then the raw name and description, then the group
            // board type.
            boardManager.createBoard(createTimeMillis, groupNameInput.getText().toString(),
                    descriptionInput.getText().toString(),
                    BoardType.GROUP,
                    false,
                    null, null, false, null,
                    new LeaderJoinCallback(boardManager, avatarKey, permissionsCallback));
        }


        return true;
    }

    /**
     * Implemented by the parent fragment, which onAttach requires, to move on once a board exists.
     */
    public interface CreateGroupInteraction {
        void onGroupCreated(Long uniqueId);
    }
}
