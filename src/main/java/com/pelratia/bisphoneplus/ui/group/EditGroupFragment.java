/*
 * Edits an existing group's name, description and avatar in a dialog, then sends only the changed
 * fields to BoardManager.updateBoardInfo. onCreate loads the board by id, and onViewCreated fills
 * the inputs and loads the current avatar. The photo button opens a PhotoOptionsSheet, whose
 * results come back through onPhotoSaved, onActivityResult and onDeleteRequested. These callbacks
 * share hasAvatar, avatarTimestamp and avatarLoaded, which together decide the avatar value sent
 * on done. A successful done notifies EditGroupListener and dismisses.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.registration.PhotoOptionsSheet;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Locale;

public final class EditGroupFragment extends BaseDialogFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, PhotoOptionsSheet.PhotoActionListener {
    private RoundedImageView avatarView;
    private SubscriberInfo channel;
    private TextInputEditText groupNameInput;
    private TextInputEditText descriptionInput;
    private PhotoOptionsSheet imageChooser;
    /**
     * True while an avatar is shown. It is set from the board status at start or when a picked
     * file exists, cleared on delete, and it enables the delete option in the sheet.
     */
    private boolean hasAvatar;
    /**
     * Names the photo file as this value plus ".jpg" and becomes the avatar value sent on done; -1
     * marks that the file was deleted and a fresh value is needed.
     */
    private Long avatarTimestamp;
    /**
     * Becomes true on the first showAvatar call, so after any pick or delete here; while it is
     * false the avatar is left unchanged on done.
     */
    private boolean avatarLoaded;
    EditGroupListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; if the key is absent, getLong gives 0, which is then looked
        // up like any other id.
        Long editGroupId = getArguments().getLong("editGroupKey");
        channel = BoardManager.getInstance().getBoard(editGroupId);
        if (channel == null) {
            // With no board the host activity goes back and channel stays null, which
            // onViewCreated checks before touching the views.
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (channel == null) {
            return;
        }

        if (getView() != null) {
            Toolbar toolbar = ((Toolbar) getView().findViewById(R.id.toolbar_edit_group));
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.group_title_edit_group));
                toolbar.setNavigationIcon(R.drawable.ic_nav_back);
                toolbar.inflateMenu(R.menu.fragment_board_done_menu);
                toolbar.setOnMenuItemClickListener(this);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
            avatarView = (RoundedImageView) getView().findViewById(R.id.avatar_edit_group);
            groupNameInput = (TextInputEditText) getView().findViewById(R.id.group_name_edit_group);
            descriptionInput = (TextInputEditText) getView().findViewById(R.id.description_edit_group);
            View selectPhoto = getView().findViewById(R.id.choose_photo_edit_group);
            selectPhoto.setOnClickListener(this);
        }

        // Taken once per view creation, so with a value of 42 a photo picked now is saved as
        // "42.jpg".
        avatarTimestamp = System.currentTimeMillis();

        // load avatar
        try {
            // Loads a 72 dp square image, using the board status as the source and the group
            // drawable as fallback; any failure is only logged.
            ImageLoader2.getInstance().loadContact(avatarView,
                    channel.getStatus(),
                    null,
                    R.drawable.avatar_group_default,
                    channel.subscriber.boardId,
                    (int) AppUtils.dpToPx(72.0F),
                    (int) AppUtils.dpToPx(72.0F));
        } catch (Exception e) {
            Main.logger.error(e);
        }

        // A non-null status counts as an existing avatar, so the sheet offers delete.
        if (channel.getStatus() != null) {
            hasAvatar = true;
        }
        groupNameInput.setText(channel.getTitle());
        groupNameInput.requestFocus();
        descriptionInput.setText(channel.getSubtext());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.fragment_board_menu_done) {
            boolean requestAccepted = true;
            String groupName = groupNameInput.getText().toString().trim();
            if (groupName.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.group_please_enter_name_for_group), Toast.LENGTH_SHORT).show();
                requestAccepted = false;
            } else {
                // An unchanged name is sent as null.
                groupName = groupName.equals(channel.getTitle()) ? null : groupName;
                String description = descriptionInput.getText().toString().trim();
                // An unchanged or emptied description is also sent as null. For example, if the
                // current subtext is "Team", the input " Team " trims to "Team" and becomes null.
                description = description.equals(channel.getSubtext()) || description.equals("") ? null : description;
                // This is null when no photo was picked or deleted here, and "" after a delete
                // with no new photo since. Otherwise it is the timestamp as text, e.g. 42 gives "42".
                String avatarPath = !avatarLoaded ? null : !hasAvatar ? "" : String.valueOf(avatarTimestamp);
                if (avatarView == null) {
                    avatarView = null;
                }
                // Sends the board id from subscriberStatus, the three nullable changes, and fixed
                // values for the remaining arguments.
                BoardManager.getInstance().updateBoardInfo(channel.subscriberStatus.boardId,
                        groupName, description, avatarPath,
                        false, null, false, null, null);
            }

            // Only a blank name keeps the dialog open; otherwise the listener is told and the
            // dialog closes without waiting for the update.
            if (requestAccepted) {
                if (listener != null) {
                    listener.onGroupEdited();
                }
                dismiss();
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // After a delete the old value is spent, so a new one gives the next photo a new file
        // name.
        if (avatarTimestamp == -1L) {
            avatarTimestamp = System.currentTimeMillis();
        }
        imageChooser = PhotoOptionsSheet.newInstance(3,
                avatarTimestamp + ".jpg", false);
        // The delete option is added to the sheet's own argument bundle before the sheet is shown.
        if (hasAvatar) {
            Bundle args = imageChooser.getArguments();
            args.putBoolean(PhotoOptionsSheet.deleteEnableKey, true);
            imageChooser.setArguments(args);
        }
        imageChooser.callback = this;
        imageChooser.show(getFragmentManager(), imageChooser.getTag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Request codes 2 and 4 carry the chosen file under the "imagePath" extra.
        if ((requestCode == 2 || requestCode == 4) && data != null) {
            Bundle extras = data.getExtras();
            if (extras.containsKey("imagePath")) {
                String imagePath = extras.getString("imagePath");
                showAvatar(imagePath);
            }
        }
    }

    @Override
    public void onPhotoSaved(String path, boolean coverPhoto) {
        showAvatar(path);
    }

    @Override
    public void onDeleteRequested() {
        hasAvatar = false;
        try {
            // Removes the file named by the current value, for example "42.jpg". A failed delete
            // is only logged, and the state below is still reset.
            String fileName = String.format(Locale.getDefault(), "%d.jpg", avatarTimestamp);
            MediaStorage.deleteFile(fileName, null, 9);
        } catch (Exception e) {
            Main.logger.error(e);
        }
        avatarTimestamp = -1L;
        showAvatar(null);
        if (imageChooser != null) {
            imageChooser.dismiss();
        }
    }

    private void showAvatar(String avatarPath) {
        // This is set even for a null path, so a delete counts as a change when done is pressed.
        avatarLoaded = true;
        try {
            // check null safe because imagePath can be null when remove image request
            if (avatarPath != null && MediaStorage.utmpExists(avatarPath)) {
                hasAvatar = true;
                ImageLoader.getInstance().loadFile(avatarView, MediaStorage.getUtmpFileByKey(avatarPath), false);
            } else {
                avatarView.setImageResource(R.drawable.avatar_group_default);
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    interface EditGroupListener {
        void onGroupEdited();
    }
}
