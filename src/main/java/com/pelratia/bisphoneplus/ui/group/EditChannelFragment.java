/*
 * Lets the user edit a channel's name, description, public id, category, tags, cover and avatar in
 * a dialog, and sends the changes when the toolbar's done item is tapped. onCreate finds the
 * channel from the id argument, and onViewCreated binds the views, fills them from that channel
 * and sets up a debounced public-id check. That check runs on a Timer thread and posts its answer
 * back through the main handler. Photo choices go through PhotoOptionsSheet, whose callbacks set
 * the photo and changed flags that onMenuItemClick reads to pick the ids it sends to BoardManager
 * and the network queue.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChannelCatCache;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.BitUtils;
import com.pelratia.bisphoneplus.model.PublicIdResult;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatModel;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.DelayAutoCompleteTextView;
import com.pelratia.bisphoneplus.ui.component.TagItemClickListener;
import com.pelratia.bisphoneplus.ui.component.TagTextWatcher;
import com.pelratia.bisphoneplus.ui.discovery.CategoryAdapter;
import com.pelratia.bisphoneplus.ui.registration.PhotoOptionsSheet;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import core.bord.func.ChangeBoardPID;
import core.bord.func.RemoveBoardPID;
import core.bord.func.SetBoardPID;
import core.bord.type.SubscriberRole;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Implements four listener interfaces, so toolbar items, view clicks, category picks and
 * photo-sheet callbacks all arrive at this one instance and share its fields.
 */
public final class EditChannelFragment extends BaseDialogFragment implements
        Toolbar.OnMenuItemClickListener,
        View.OnClickListener,
        CategoryAdapter.CategoryClickListener,
        PhotoOptionsSheet.PhotoActionListener {

    /**
     * Set in onViewCreated to coverStamp + 1, so the two stamps always differ. Each stamp names a
     * temporary "<stamp>.jpg" file and is sent as an image id on done; the cover's file uses this
     * stamp, and the avatar's file uses coverStamp.
     */
    private Long avatarStamp;
    private Long coverStamp;
    private ImageView coverImage;
    private RoundedImageView avatarImage;
    private TextInputEditText nameInput;
    private TextInputEditText descriptionInput;
    private DelayAutoCompleteTextView tagInput;
    TextInputEditText publicIdInput;
    ProgressBar publicIdProgress;
    ImageView publicIdStatusIcon;
    TextView publicIdError;
    private TextView categoryText;

    private Button chooseCoverButton;
    private PhotoOptionsSheet photoPicker;
    /**
     * Tells which image the open photo sheet works on. onClick sets it before each openPhotoPicker
     * call, and onDeleteRequested and loadPhoto read it, so sheet callbacks always act on the
     * image whose button was tapped last.
     */
    private boolean editingCover;
    /**
     * True while an image is shown. It decides whether the sheet offers delete, and whether done
     * sends a stamp or an empty string for that image.
     */
    private boolean hasCoverPhoto;
    private boolean hasAvatarPhoto;

    /**
     * Only when a changed flag is true does done send an id for that image. Otherwise it passes
     * null for that argument.
     */
    private boolean coverChanged;
    private boolean avatarChanged;

    /**
     * Implemented by the host so it can redraw its header once done has sent the edits.
     */
    interface EditChannelListener {
        void refreshHeaderAvatar();
    }

    EditChannelListener listener;

    /**
     * The board being edited. It is looked up by id in onCreate, and if none is found the fragment
     * backs out.
     */
    SubscriberInfo channel;

    /**
     * Kept so onCategorySelected can close it. It stays null until showCategories has run once.
     */
    private AlertDialog categoryDialog;

    /**
     * Debounce delay in milliseconds between the last keystroke in the public-id field and the
     * availability request.
     */
    private final long debounceDelay = 1000;
    /**
     * Last computed public-id status, read by done, which goes on only when it is VALID. It starts
     * as VALID because the field is first filled with the channel's own id. It is written only on
     * the main thread.
     */
    int publicIdState = PublicIdResult.NickNameStatus.VALID;

    /**
     * A cancelled Timer cannot take new tasks, so each keystroke cancels this one and a new Timer
     * is made only when a check is scheduled.
     */
    TimerTask debounceTask;
    Timer debounceTimer = new Timer();

    /**
     * Null until a category is picked, and passed to updateBoardInfo as it is.
     */
    private String categoryKey = null;

    /**
     * Reads the board id from the "editChannelKey" argument. This needs an arguments bundle;
     * without one, getArguments() returns null and the call fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("editChannelKey")) {
            Long id = getArguments().getLong("editChannelKey");
            channel = BoardManager.getInstance().getBoard(id);
        }
        if (channel == null) {
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_channel, container, false);
    }

    /**
     * Passed as the third argument of MediaStorage.deleteFile in onDeleteRequested.
     */
    private static final int DELETE_IMAGE = 9;

    /**
     * Binds the views, fills them from channel, sets the cover box height, wires the tag and
     * public-id inputs, and loads the current images. The stamps are set here, so the photo sheet
     * must not open before this has run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            Toolbar toolbar = getView().findViewById(R.id.toolbar_edit_channel);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.channel_title_edit_channel));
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

            coverImage = getView().findViewById(R.id.fragment_edit_channel_cover);
            chooseCoverButton = getView().findViewById(R.id.fragment_edit_channel_choose_cover_photo);
            chooseCoverButton.setOnClickListener(this);
            avatarImage = getView().findViewById(R.id.fragment_edit_channel_avatar);
            nameInput = getView().findViewById(R.id.fragment_edit_channel_name);
            descriptionInput = getView().findViewById(R.id.fragment_edit_channel_description);
            publicIdInput = getView().findViewById(R.id.fragment_edit_channel_public_id);

            categoryText = getView().findViewById(R.id.fragment_channel_setting_category_text);
            // The category label is filled only when tagsText is set, using the title
            // ChannelCatCache holds for that key.
            if (channel.subscriber.tagsText != null) {
                categoryText.setText(ChannelCatCache.getInstance().getTitle(channel.subscriber.tagsText));
            }
            getView().findViewById(R.id.fragment_channel_setting_category).setOnClickListener(this);

            getView().findViewById(R.id.fragment_edit_channel_choose_photo).setOnClickListener(this);
            View coverParent = getView().findViewById(R.id.fragment_edit_channel_cover_parent);
            LinearLayout.LayoutParams coverParentLayoutParams = (LinearLayout.LayoutParams) coverParent.getLayoutParams();
            // The cast binds before the division, so the width is truncated first and then halved
            // by integer division. For example, a width of 721 gives a height of 360, which makes
            // the cover box about 2:1.
            coverParentLayoutParams.height = (int) AppUtils.getDialogWidth() / 2;
            coverParent.setLayoutParams(coverParentLayoutParams);

            publicIdProgress = getView().findViewById(R.id.public_id_progressBar);
            publicIdStatusIcon = getView().findViewById(R.id.public_id_imageView);
            publicIdError = getView().findViewById(R.id.fragment_create_channel_pidErrorText);

            tagInput = getView().findViewById(R.id.fragment_create_channel_tagEditText);
            // Joins the current tags with ", ", so [news, sport] shows as "news, sport".
            String tagsString = TextUtils.join(", ", channel.subscriber.tags);
            if (tagsString != null) {
                tagInput.setText(tagsString);
            }
            // Suggestions from TagAdapter start only once four characters have been typed.
            tagInput.setThreshold(4);
            TagAdapter tagAdapter = new TagAdapter(getActivity());
            tagInput.setAdapter(tagAdapter);
            tagInput.setLoadingIndicator((android.widget.ProgressBar) getView().findViewById(R.id.fragment_create_channel_tagProgressBar));
            tagInput.setOnItemClickListener(new TagItemClickListener(tagInput));
            tagInput.addTextChangedListener(new TagTextWatcher(tagInput, tagAdapter));
        }

        // The stamp comes from the current clock time, and the avatar stamp is one more than the
        // cover stamp. With a cover stamp of 1000, the avatar stamp is 1001.
        coverStamp = System.currentTimeMillis();
        avatarStamp = coverStamp + 1;

        // load info
        nameInput.setText(channel.getTitle());
        descriptionInput.setText(channel.getSubtext());
        // Filled from subscriber.title, the current public id. The watcher compares typed text
        // with the same value to skip a network check.
        publicIdInput.setText(channel.subscriber.title);
        publicIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Cancels any pending check, so only text left alone for 1000 ms is sent. Typing
                // "abcdef" quickly sends one request for "abcdef", not one per letter.
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                    debounceTimer.purge();
                    debounceTimer = null;
                }

                int newState;

                // An empty field counts as VALID, so done can go on and take the branch that
                // removes the public id.
                if (charSequence.length() == 0) {
                    newState = PublicIdResult.NickNameStatus.VALID;
                } else if (charSequence.length() < 5 || charSequence.length() > 20) {
                    newState = PublicIdResult.NickNameStatus.INVALID_LENGTH;
                } else if (TextUtils.equals(charSequence.toString(), channel.subscriber.title)) {
                    newState = PublicIdResult.NickNameStatus.VALID;
                } else if (!Pattern.compile("^[a-zA-Z0-9._]{5,20}$").matcher(charSequence).find()) {
                    newState = PublicIdResult.NickNameStatus.INVALID_CHARACTERS;
                } else {
                    // The state stays CHECKING, which blocks done, until the main-thread post
                    // below replaces it with VALID or DUPLICATE.
                    newState = PublicIdResult.NickNameStatus.CHECKING;

                    // This runs on the Timer thread 1000 ms after the last keystroke and sends the
                    // text that scheduled it.
                    final String checkedId = charSequence.toString();
                    debounceTask = new TimerTask() {
                        @Override
                        public void run() {
                            RemoteAccountService.getInstance().validatePublicId(checkedId, new Callback2() {
                                @Override
                                public void onResult(Object o) {
                                    // The callback can run off the main thread, so it only works
                                    // out the status here and posts the UI work.
                                    final PublicIdResult result = (PublicIdResult) o;
                                    final int checkedState;
                                    if (result.available) {
                                        checkedState = PublicIdResult.NickNameStatus.VALID;
                                    } else {
                                        checkedState = PublicIdResult.NickNameStatus.DUPLICATE;
                                    }

                                    // publicIdState and the views may only be touched on the
                                    // main thread, so both are updated there, and only if the
                                    // result is for the text still in the field. Answers for
                                    // earlier input that arrive late are dropped.
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded() && TextUtils.equals(result.publicId, publicIdInput.getText().toString())) {
                                                publicIdState = checkedState;
                                                publicIdProgress.setVisibility(View.GONE);
                                                publicIdStatusIcon.setVisibility(View.GONE);
                                                publicIdError.setVisibility(View.GONE);
                                                // checkedState is only VALID or DUPLICATE, so only
                                                // those two branches can run here. The others mirror
                                                // the synchronous display code below.
                                                if (publicIdState == PublicIdResult.NickNameStatus.INVALID_LENGTH) {
                                                    publicIdError.setVisibility(View.VISIBLE);
                                                    publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                    publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                                                    // Fills the message with the bounds 5 and 20 that
                                                    // the length check above uses.
                                                    publicIdError.setText(String.format(Locale.getDefault(), getString(R.string.registration_invalid_public_id_minimum_length), 5, 20));
                                                } else if (publicIdState == PublicIdResult.NickNameStatus.DUPLICATE) {
                                                    publicIdError.setVisibility(View.VISIBLE);
                                                    publicIdError.setText(getString(R.string.registration_invalid_public_id_duplicate));
                                                    publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                    publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                                                } else if (publicIdState == PublicIdResult.NickNameStatus.INVALID_CHARACTERS) {
                                                    publicIdError.setVisibility(View.VISIBLE);
                                                    publicIdError.setText(getString(R.string.registration_invalid_public_id_character));
                                                    publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                    publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                                                } else if (publicIdState == PublicIdResult.NickNameStatus.CHECKING) {
                                                    publicIdStatusIcon.setVisibility(View.GONE);
                                                    publicIdProgress.setVisibility(View.VISIBLE);
                                                } else if (publicIdState == PublicIdResult.NickNameStatus.VALID) {
                                                    publicIdStatusIcon.setVisibility(View.VISIBLE);
                                                    publicIdStatusIcon.setImageResource(R.drawable.ic_tick_selected_photo);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    };

                    // A new Timer is made for each scheduled check, because the one cancelled
                    // above cannot be reused.
                    debounceTimer = new Timer();
                    debounceTimer.schedule(debounceTask, debounceDelay);
                }

                // The views are redrawn only when the status changes. Going from "abcdef" to
                // "abcdefg" keeps CHECKING, so the spinner stays as it is while a new request is
                // scheduled.
                if (newState != publicIdState) {
                    publicIdState = newState;
                    // Skips view work once the fragment is detached. publicIdState is still
                    // updated.
                    if (isAdded()) {
                        publicIdProgress.setVisibility(View.GONE);
                        publicIdStatusIcon.setVisibility(View.GONE);
                        publicIdError.setVisibility(View.GONE);
                        if (newState == PublicIdResult.NickNameStatus.INVALID_LENGTH) {
                            publicIdError.setVisibility(View.VISIBLE);
                            publicIdStatusIcon.setVisibility(View.VISIBLE);
                            publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                            publicIdError.setText(String.format(Locale.getDefault(), getString(R.string.registration_invalid_public_id_minimum_length), 5, 20));
                        } else if (newState == PublicIdResult.NickNameStatus.DUPLICATE) {
                            publicIdError.setVisibility(View.VISIBLE);
                            publicIdError.setText(getString(R.string.registration_invalid_public_id_duplicate));
                            publicIdStatusIcon.setVisibility(View.VISIBLE);
                            publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                        } else if (newState == PublicIdResult.NickNameStatus.INVALID_CHARACTERS) {
                            publicIdError.setVisibility(View.VISIBLE);
                            publicIdError.setText(getString(R.string.registration_invalid_public_id_character));
                            publicIdStatusIcon.setVisibility(View.VISIBLE);
                            publicIdStatusIcon.setImageResource(R.drawable.ic_invalid_pid);
                        } else if (newState == PublicIdResult.NickNameStatus.CHECKING) {
                            publicIdStatusIcon.setVisibility(View.GONE);
                            publicIdProgress.setVisibility(View.VISIBLE);
                        } else if (newState == PublicIdResult.NickNameStatus.VALID) {
                            publicIdStatusIcon.setVisibility(View.VISIBLE);
                            publicIdStatusIcon.setImageResource(R.drawable.ic_tick_selected_photo);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}


        });
        // Load cover and avatar images
        try {
            // The channel's getAvatar() image goes into the cover view at full dialog width and
            // half height. getStatus() goes into the round avatar view at 72 dp square.
            if (channel.getAvatar() != null) {
                ImageLoader2.getInstance()
                        .loadContact(coverImage, channel.getAvatar(), null, R.color.cyan_200,
                                null, (int) AppUtils.getDialogWidth(), (int) AppUtils.getDialogWidth() / 2);
                // Set only after loadContact returns, so an exception leaves the flag false and
                // the cover button in its no-photo layout.
                hasCoverPhoto = true;
            }

            if (channel.getStatus() != null) {
                ImageLoader2.getInstance()
                        .loadContact(avatarImage, channel.getStatus(), null, R.color.cyan_200,
                                null, (int) AppUtils.dpToPx(72), (int)AppUtils.dpToPx(72));
                hasAvatarPhoto = true;
            } else {
                // With no image, the avatar shows a color chosen from boardId by
                // getGroupSenderColor.
                avatarImage.setBackgroundColor(ContextCompat.getColor(Main.appContext, AppUtils.getGroupSenderColor(channel.subscriber.boardId)));
            }
        } catch (Exception ex) {
        }

        // Places and labels the cover button for whether a cover was loaded.
        updateCoverButton(hasCoverPhoto);
    }

    /**
     * With a photo, the button sits in the bottom-right corner with 8 dp margins and reads
     * "change". Without one, it is centered. removeRule exists only from API 17, so on older
     * systems the corner rules are left in place.
     */
    private void updateCoverButton(boolean hasPhoto) {
        RelativeLayout.LayoutParams coverButtonParams = (RelativeLayout.LayoutParams) chooseCoverButton.getLayoutParams();
        if (hasPhoto) {
            coverButtonParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.layout_margin_8dp);
            coverButtonParams.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.layout_margin_8dp);
            coverButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            coverButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            chooseCoverButton.setText(getString(R.string.channel_change_photo));
            chooseCoverButton.setLayoutParams(coverButtonParams);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                coverButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                coverButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            coverButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            chooseCoverButton.setText(getString(R.string.channel_choose_cover_photo));
        }
    }

    @Override
    public void onClick(View view) {
        // Both photo buttons set editingCover before opening the sheet, so later sheet callbacks
        // know which image to change. The category row shows cached categories, or fetches them
        // first.
        switch (view.getId()) {
            case R.id.fragment_edit_channel_choose_cover_photo:
                editingCover = true;
                openPhotoPicker();
                break;

            case R.id.fragment_edit_channel_choose_photo:
                editingCover = false;
                openPhotoPicker();
                break;

            case R.id.fragment_channel_setting_category:
                // Uses the cached model if there is one. Otherwise it fetches categories in the
                // device language behind a progress dialog that cannot be cancelled.
                if (ChannelCatCache.getInstance().catModel != null) {
                    showCategories(ChannelCatCache.getInstance().catModel);
                } else {
                    final ProgressDialog dialog = new ProgressDialog(getActivity(),
                            R.style.AppCompatProgressDialogStyleInfo);
                    dialog.setMessage(getString(R.string.PleaseWait));
                    dialog.setCancelable(false);
                    dialog.show();

                    DiscoveryManager.getInstance().fetchCategories(Locale.getDefault().getLanguage(), new Callback2() {
                        @Override
                        public void onResult(Object o) {
                            // The result may come on a worker thread, so all dialog and view work
                            // is posted to the main handler.
                            final ChannelCatModel model = (ChannelCatModel) o;
                            // The progress dialog is closed whether or not the fetch worked.
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // A null model means the fetch failed. A failure alert is posted and
                            // no category list opens.
                            if (model == null) {
                                AlertMessage.postCategoryFailure();
                                return;
                            }

                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        showCategories(model);
                                    }
                                }
                            });
                        }
                    });

                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.fragment_board_menu_done:
                if (BoardInfo2.isValidTags(tagInput.getText().toString())) {
                    // Any status other than VALID, such as CHECKING, DUPLICATE or an invalid
                    // status, stops here without a message. The field already shows why.
                    if (publicIdState == PublicIdResult.NickNameStatus.VALID) {
                        String title = nameInput.getText().toString();
                        if (!title.equals("")) {
                            // Unchanged title and description are sent as null, so only edited
                            // text goes in the update.
                            if (title.equals(channel.getTitle())) {
                                title = null;
                            }

                            String bio = descriptionInput.getText().toString();
                            if (bio.equals(channel.getSubtext())) {
                                bio = null;
                            }

                            // null when the avatar was untouched, "" when it was deleted, and the
                            // coverStamp text when a new avatar was saved. coverStamp is the stamp
                            // openPhotoPicker used for the avatar's file name.
                            String avatarId = null;
                            if (avatarChanged) {
                                avatarId = hasAvatarPhoto ? String.valueOf(coverStamp) : "";
                            }

                            // Same rule for the cover, using avatarStamp, which names the cover's
                            // file.
                            String coverId = null;
                            if (coverChanged) {
                                coverId = hasCoverPhoto ? String.valueOf(avatarStamp) : "";
                            }

                            BoardManager.getInstance()
                                    .updateBoardInfo(channel.subscriberStatus.boardId, title, bio, avatarId, false, coverId, false, categoryKey, BoardInfo2.splitTags(tagInput.getText().toString()));
                            // The trimmed text is compared with the current id. " abcde " against
                            // "abcde" counts as unchanged, and only the trimmed value is ever
                            // sent.
                            if (publicIdInput.getText() != null && !TextUtils.equals(channel.subscriber.title, publicIdInput.getText().toString().trim())) {
                                BoardManager boardManager = BoardManager.getInstance();
                                long boardId = channel.subscriber.boardId;
                                String publicId = publicIdInput.getText().toString().trim();
                                // The board is read again from BoardManager, so the role and
                                // current id are the ones at send time.
                                SubscriberInfo board = boardManager.getBoard(boardId);
                                if (board != null) {
                                    SubscriberRole role = board.subscriber.role;
                                    int permissions = board.subscriber.maxSubscribers;
                                    // Only admins, leaders or members with the matching permission may change the public id
                                    if (role == SubscriberRole.ADMIN || role == SubscriberRole.LEADER
                                            || BitUtils.isBitSet(permissions, 1)) {
                                        BoardManager.PublicIdChangeCallback onChanged =
                                                new BoardManager.PublicIdChangeCallback(boardManager, boardId, publicId);
                                        // A non-empty id sends SetBoardPID when the board has no
                                        // id yet and ChangeBoardPID, with the old id, when it has
                                        // one. An empty id takes the remove branch.
                                        if (publicId != null && publicId.length() != 0) {
                                            if (board.subscriber.title == null) {
                                                SetBoardPID request = new SetBoardPID(boardId, publicId);
                                                try {
                                                    // put can block until the queue has room. If it is
                                                    // interrupted, the error is logged, that request is
                                                    // not sent, and the dialog still closes below.
                                                    NetworkManager.getInstance().requestQueue
                                                            .put(new OutboundMessage(request,
                                                                    MessageTypeRegistry.getTypeCode(SetBoardPID.class).shortValue(),
                                                                    new BoardManager.SetPublicIdHandler(boardManager, onChanged, boardId)));
                                                } catch (InterruptedException ex) {
                                                    Main.logger.error(ex);
                                                }
                                            } else {
                                                String oldPublicId = board.subscriber.title;
                                                ChangeBoardPID request = new ChangeBoardPID(boardId, oldPublicId, publicId);
                                                try {
                                                    NetworkManager.getInstance().requestQueue
                                                            .put(new OutboundMessage(request,
                                                                    MessageTypeRegistry.getTypeCode(ChangeBoardPID.class).shortValue(),
                                                                    new BoardManager.ChangePublicIdHandler(boardManager, onChanged, boardId)));
                                                } catch (InterruptedException ex) {
                                                    Main.logger.error(ex);
                                                }
                                            }
                                        } else {
                                            // Removal is sent only when the board still has a
                                            // public id, since RemoveBoardPID carries the current
                                            // one.
                                            SubscriberInfo current = boardManager.getBoard(boardId);
                                            if (current != null && current.subscriber.title != null) {
                                                RemoveBoardPID request = new RemoveBoardPID(boardId, current.subscriber.title);
                                                try {
                                                    NetworkManager.getInstance().requestQueue
                                                            .put(new OutboundMessage(request,
                                                                    MessageTypeRegistry.getTypeCode(RemoveBoardPID.class).shortValue(),
                                                                    new BoardManager.RemovePublicIdHandler(boardManager, boardId)));
                                                } catch (InterruptedException ex) {
                                                    Main.logger.error(ex);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty name stops the save with a toast, and the dialog stays
                            // open.
                            Toast.makeText(getActivity(), getString(R.string.group_please_enter_name_for_group), Toast.LENGTH_LONG).show();
                            break;
                        }
                    } else {
                        break;
                    }

                    // Runs right after the requests are queued, without waiting for server
                    // replies.
                    if (listener != null) {
                        listener.refreshHeaderAvatar();
                    }
                    dismiss();
                } else {
                    // Invalid tags stop the save behind an error dialog with one OK button.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                    dialogBuilder.setTitle(getString(R.string.channel_error));
                    dialogBuilder.setMessage(getString(R.string.channel_invalid_tags));
                    dialogBuilder.setPositiveButton(getString(R.string.group_ok_upper_case), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
                break;
        }

        return true;
    }

    /**
     * The dialog is shown before its RecyclerView is looked up, because the AlertDialog builds its
     * content view when it is shown.
     */
    private void showCategories(ChannelCatModel model) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        dialogBuilder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.custom_alert_dialog, null));

        categoryDialog = dialogBuilder.show();
        RecyclerView recyclerView = categoryDialog.findViewById(R.id.custom_alert_dialog_recycler_view);

        CategoryAdapter adapter = new CategoryAdapter(getActivity());
        adapter.setItems(model.value);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onCategorySelected(ChannelCatInfoModel item) {
        // Picks are ignored when no category dialog has been shown.
        if (categoryDialog != null) {
            categoryText.setText(item.title);
            // Keeps the chosen key for the next done tap; the label shows its title.
            categoryKey = item.value.key;
            categoryDialog.dismiss();
        }
    }

    /**
     * The sheet saves under "<stamp>.jpg": avatarStamp for the cover and coverStamp for the
     * avatar. With coverStamp 1000, the avatar file is "1000.jpg" and the cover file is
     * "1001.jpg".
     */
    private void openPhotoPicker() {
        photoPicker = PhotoOptionsSheet.newInstance(1,
                editingCover ? avatarStamp + ".jpg" : coverStamp + ".jpg", editingCover);
        photoPicker.callback = this;
        // Delete is offered only when the image being edited is currently shown. The flag is added
        // to the sheet's own arguments bundle.
        if ((editingCover && hasCoverPhoto) || (!editingCover && hasAvatarPhoto)) {
            Bundle arguments = photoPicker.getArguments();
            arguments.putBoolean(PhotoOptionsSheet.deleteEnableKey, true);
            photoPicker.setArguments(arguments);
        }

        photoPicker.show(getFragmentManager(), photoPicker.getTag());
    }

    @Override
    public void onDeleteRequested() {
        try {
            if (editingCover) {
                hasCoverPhoto = false;
                coverChanged = true;
                MediaStorage.deleteFile(String.format(Locale.getDefault(), "%d.jpg", avatarStamp), null, DELETE_IMAGE);
            } else {
                hasAvatarPhoto = false;
                avatarChanged = true;
                MediaStorage.deleteFile(String.format(Locale.getDefault(), "%d.jpg", coverStamp), null, DELETE_IMAGE);
            }
            loadPhoto(null);
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
        photoPicker.dismiss();
    }

    @Override
    public void onPhotoSaved(String fileId, boolean coverPhoto) {
        loadPhoto(fileId);
    }

    /**
     * A null id, or a file MediaStorage does not hold, clears the current view. In that case the
     * photo and changed flags are left as they are; onDeleteRequested sets them. An existing file
     * sets both flags and is shown, and for the cover the button moves to its corner.
     */
    private void loadPhoto(String fileId) {
        try {
            if (fileId == null || !MediaStorage.utmpExists(fileId)) {
                if (editingCover) {
                    updateCoverButton(false);
                    coverImage.setImageBitmap(null);
                } else {
                    avatarImage.setImageBitmap(null);
                }
            } else {
                if (editingCover) {
                    hasCoverPhoto = true;
                    coverChanged = true;
                    ImageLoader.getInstance().loadFile(coverImage, MediaStorage.getUtmpFileByKey(fileId), false);
                    updateCoverButton(true);
                } else {
                    hasAvatarPhoto = true;
                    avatarChanged = true;
                    ImageLoader.getInstance().loadFile(avatarImage, MediaStorage.getUtmpFileByKey(fileId), false);
                }
            }
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                return;
            default:
                if ((requestCode == 2 || requestCode == 4) && data != null && data.getExtras().containsKey("imagePath")) {
                    loadPhoto(data.getExtras().getString("imagePath"));
                }
                break;
        }
    }
}
