/*
 * Runs a dialog form that gathers a new channel's name, description, public id, tags, lock and
 * discoverability switches, category, avatar and cover, and submits them to
 * BoardManager.createBoard. The public id is checked as the user types. Length and characters are
 * checked locally at once. Availability is checked remotely by a Timer task that fires one second
 * after the last qualifying keystroke, and its reply is applied on the main handler. The
 * editingCover flag decides whether the photo sheet, onPhotoSaved, onDeleteRequested and loadImage
 * act on the avatar or the cover, so it must be set before each of them runs. Picked images, their
 * timestamp file names and the public id state are kept across recreation through the
 * saved-instance Bundle.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChannelCatCache;
import com.pelratia.bisphoneplus.messaging.JoinRequestCallback;
import com.pelratia.bisphoneplus.messaging.LeaderJoinWithNamesCallback;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.PublicIdResult;
import com.pelratia.bisphoneplus.model.PublicIdResult.NickNameStatus;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatModel;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.DelayAutoCompleteTextView;
import com.pelratia.bisphoneplus.ui.component.TagItemClickListener;
import com.pelratia.bisphoneplus.ui.component.TagTextWatcher;
import com.pelratia.bisphoneplus.ui.discovery.CategoryAdapter;
import com.pelratia.bisphoneplus.ui.registration.PhotoOptionsSheet;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import core.bord.type.BoardType;
import core.comn.type.FailureCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Fragment for creating a new channel.
 */
public final class CreateChannelFragment extends BaseDialogFragment
  implements Toolbar.OnMenuItemClickListener, View.OnClickListener, CategoryAdapter.CategoryClickListener, PhotoOptionsSheet.PhotoActionListener {
  /**
   * Delay in milliseconds between the last text change that passes the local checks and the remote
   * availability query. Each new change cancels a pending query, so only the value left after a
   * 1000 ms pause is sent.
   */
  private final long pidCheckDelay = 1000L;
  private TextInputEditText nameInput;
  private TextInputEditText descriptionInput;
  private DelayAutoCompleteTextView tagInput;
  private SwitchCompat lockSwitch;
  private SwitchCompat discoverSwitch;
  private TextView categoryText;
  private RoundedImageView avatarImage;
  private Button coverChooseButton;
  private ImageView coverImage;
  private ScrollView scrollView;
  private ImageView pidIcon;
  private ProgressBar pidProgress;
  private TextView pidErrorText;
  /**
   * Storage keys of the picked avatar and cover. They are set only by loadImage, and only when the
   * file exists, and they are saved to and restored from the Bundle.
   */
  private String avatarPath;
  private String coverPath;
  /**
   * Timestamps used as the image file names, e.g. avatar 1000 gives 1000.jpg and cover 1001.jpg.
   * The cover is always the avatar plus one, so the two files never share a name. On creation they
   * are also passed as the image keys.
   */
  private long avatarTimestamp;
  private long coverTimestamp;
  /**
   * Chooses which image the picker callbacks and loadImage act on: true for the cover, false for
   * the avatar.
   */
  private boolean editingCover = false;
  /**
   * Record that an image is loaded. They enable the delete option in the photo sheet and decide
   * whether a timestamp key or null is passed on creation.
   */
  private boolean hasAvatar;
  private boolean hasCover;
  /**
   * Override flags reported by the photo sheet for each image, passed on to JoinRequestCallback.
   */
  private boolean avatarFlag;
  private boolean coverFlag;
  private AlertDialog categoryDialog;
  private TextInputEditText publicIdInput;
  /**
   * Debounce timer for the remote public id check. Every text change cancels it and sets it to
   * null, and it is recreated only when a new check is scheduled.
   */
  private Timer validationTimer = new Timer();
  private TimerTask validationTask;
  private int scrollWidth = 0;
  private PhotoOptionsSheet photoPicker;
  /**
   * Key of the chosen category, null until onCategorySelected runs. A discoverable channel cannot
   * be created while it is null or empty.
   */
  private String categoryKey = null;
  /**
   * Current public id status. The done action does nothing unless this is VALID, so an empty field
   * passes while CHECKING blocks submission.
   */
  private int pidState = NickNameStatus.VALID;
  /**
   * Set after a non-VALID state is restored, so the next text change redraws the indicator even if
   * the new state equals the restored one.
   */
  private boolean pidRedrawPending;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_create_channel, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // ADJUST_RESIZE shrinks the window when the keyboard opens, so the scroll view can still reach
    // the lower fields.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_create_channel);
    if (toolbar != null) {
      toolbar.inflateMenu(R.menu.fragment_board_done_menu);
      toolbar.setOnMenuItemClickListener(this);
      // Tablets show a close icon and phones a back arrow; both only dismiss the dialog.
      if (AppUtils.isTablet()) {
        toolbar.setNavigationIcon(R.drawable.ic_delete_white);
      } else {
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
      }
      toolbar.setTitle(R.string.channel_title_create_channel);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
    scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
    final View coverParent = view.findViewById(R.id.fragment_create_channel_cover_parent);
    // The width is known only after layout, so the cover area is sized in a posted runnable to a
    // 2:1 box, e.g. width 1080 gives height 540.
    scrollView.post(new Runnable() {
      @Override
      public void run() {
        scrollWidth = scrollView.getWidth();
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverParent.getLayoutParams();
        coverParams.height = scrollWidth / 2;
        coverParent.setLayoutParams(coverParams);
      }
    });
    coverImage = (ImageView) view.findViewById(R.id.fragment_create_channel_cover);
    coverChooseButton = (Button) view.findViewById(R.id.fragment_create_channel_choose_cover_photo);
    // editingCover is still false here, so the cover button starts centred with the choose-cover
    // label.
    updateCoverButton(editingCover);
    avatarImage = (RoundedImageView) view.findViewById(R.id.fragment_create_channel_avatar);
    avatarImage.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cyan_200));
    nameInput = (TextInputEditText) view.findViewById(R.id.fragment_create_channel_name);
    descriptionInput = (TextInputEditText) view.findViewById(R.id.fragment_create_channel_description);
    publicIdInput = (TextInputEditText) view.findViewById(R.id.fragment_create_channel_public_id);
    lockSwitch = (SwitchCompat) view.findViewById(R.id.fragment_create_channel_lock_switch);
    discoverSwitch = (SwitchCompat) view.findViewById(R.id.fragment_channel_setting_discover_switch);
    // New channels start as discoverable, which makes the stricter field check in onMenuItemClick
    // apply unless the user turns the switch off.
    discoverSwitch.setChecked(true);
    pidProgress = (ProgressBar) view.findViewById(R.id.public_id_progressBar);
    pidIcon = (ImageView) view.findViewById(R.id.public_id_imageView);
    pidErrorText = (TextView) view.findViewById(R.id.fragment_create_channel_pidErrorText);
    categoryText = (TextView) view.findViewById(R.id.fragment_create_channel_category_text);
    view.findViewById(R.id.fragment_create_channel_language).setOnClickListener(this);
    view.findViewById(R.id.fragment_create_channel_category).setOnClickListener(this);
    view.findViewById(R.id.fragment_create_channel_choose_photo).setOnClickListener(this);
    coverChooseButton.setOnClickListener(this);
    publicIdInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A query that has not started yet is cancelled here. A query already sent is ignored
        // later by the text comparison in its reply.
        if (validationTimer != null) {
          validationTimer.cancel();
          validationTimer.purge();
          validationTimer = null;
        }

        int newState;
        // Empty text counts as VALID because the public id is optional; it is sent as null on
        // creation.
        if (s.length() == 0) {
          newState = NickNameStatus.VALID;
        } else {
          // Length is checked before characters, so "ab!" reports INVALID_LENGTH, not
          // INVALID_CHARACTER.
          if (s.length() < 5 || s.length() > 20) {
            newState = NickNameStatus.INVALID_LENGTH;
          } else {
            // Only letters, digits, dot and underscore pass. A pass sets CHECKING and schedules
            // the remote query, which is the only path by which the state can become DUPLICATE.
            if (Pattern.compile("^[a-zA-Z0-9._]{5,20}$").matcher(s).find()) {
              newState = NickNameStatus.CHECKING;
              final String pid = s.toString();
              // The task runs on the Timer's background thread and only issues the request; the
              // answer arrives through the Callback2.
              validationTask = new TimerTask() {
                @Override
                public void run() {
                  RemoteAccountService.getInstance().validatePublicId(pid, new Callback2() {
                    @Override
                    public void onResult(Object o) {
                      // The Object is cast to PublicIdResult and posted to the main handler before
                      // any view or field is touched.
                      final PublicIdResult result = (PublicIdResult) o;
                      Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                          // A reply counts only if it is for the text now in the field and isAdded() holds;
                          // a reply for an earlier value that arrives late is dropped so it cannot
                          // overwrite the current state.
                          if (isAdded() && TextUtils.equals(result.publicId, publicIdInput.getText().toString())) {
                            if (result.available) {
                              // pidState is set here, inside the update posted to the main handler,
                              // so both it and the widgets are touched on the UI thread.
                              pidState = NickNameStatus.VALID;
                            } else {
                              pidState = NickNameStatus.DUPLICATE;
                            }
                            // All three indicators are hidden first, then the ones for the new
                            // state are shown. In this reply pidState can only be VALID or
                            // DUPLICATE, so the other cases are not reached here.
                            pidProgress.setVisibility(View.GONE);
                            pidIcon.setVisibility(View.GONE);
                            pidErrorText.setVisibility(View.GONE);
                            switch (pidState) {
                              case NickNameStatus.CHECKING:
                                pidProgress.setVisibility(View.VISIBLE);
                                pidIcon.setVisibility(View.GONE);
                                break;
                              case NickNameStatus.DUPLICATE:
                                pidErrorText.setVisibility(View.VISIBLE);
                                pidIcon.setVisibility(View.VISIBLE);
                                pidIcon.setImageResource(R.drawable.ic_invalid_pid);
                                pidErrorText.setText(getString(R.string.registration_invalid_public_id_duplicate));
                                break;
                              case NickNameStatus.VALID:
                                pidProgress.setVisibility(View.GONE);
                                pidIcon.setVisibility(View.VISIBLE);
                                pidIcon.setImageResource(R.drawable.ic_tick_selected_photo);
                                break;
                              case NickNameStatus.INVALID_CHARACTER:
                                pidErrorText.setVisibility(View.VISIBLE);
                                pidIcon.setVisibility(View.VISIBLE);
                                pidIcon.setImageResource(R.drawable.ic_invalid_pid);
                                pidErrorText.setText(getString(R.string.registration_invalid_public_id_character));
                                break;
                              case NickNameStatus.INVALID_LENGTH:
                                pidErrorText.setVisibility(View.VISIBLE);
                                pidIcon.setVisibility(View.VISIBLE);
                                pidIcon.setImageResource(R.drawable.ic_invalid_pid);
                                pidErrorText
                                  .setText(String.format(Locale.getDefault(), getString(R.string.registration_invalid_public_id_minimum_length), 5, 20));
                                break;
                            }
                          }
                        }
                      });
                    }
                  });
                }
              };
              // A fresh Timer is created because a cancelled java.util.Timer cannot schedule
              // another task.
              validationTimer = new Timer();
              validationTimer.schedule(validationTask, pidCheckDelay);
            } else {
              // Right length but a disallowed character, e.g. "my-channel", gives
              // INVALID_CHARACTER and no remote query.
              newState = NickNameStatus.INVALID_CHARACTER;
            }
          }
        }

        // The views are redrawn only when the state changes, or once after a restored error state,
        // so typing further valid characters leaves the CHECKING spinner in place.
        if (newState != pidState || pidRedrawPending) {
          // Clearing the flag limits the forced redraw to the first text change after a restore.
          pidRedrawPending = false;
          pidState = newState;
          pidProgress.setVisibility(View.GONE);
          pidIcon.setVisibility(View.GONE);
          pidErrorText.setVisibility(View.GONE);
          switch (pidState) {
            case NickNameStatus.CHECKING:
              pidProgress.setVisibility(View.VISIBLE);
              pidIcon.setVisibility(View.GONE);
              break;
            case NickNameStatus.DUPLICATE:
              pidErrorText.setVisibility(View.VISIBLE);
              pidIcon.setVisibility(View.VISIBLE);
              pidIcon.setImageResource(R.drawable.ic_invalid_pid);
              pidErrorText.setText(getString(R.string.registration_invalid_public_id_duplicate));
              break;
            case NickNameStatus.VALID:
              pidProgress.setVisibility(View.GONE);
              pidIcon.setVisibility(View.VISIBLE);
              pidIcon.setImageResource(R.drawable.ic_tick_selected_photo);
              break;
            case NickNameStatus.INVALID_CHARACTER:
              pidErrorText.setVisibility(View.VISIBLE);
              pidIcon.setVisibility(View.VISIBLE);
              pidIcon.setImageResource(R.drawable.ic_invalid_pid);
              pidErrorText.setText(getString(R.string.registration_invalid_public_id_character));
              break;
            case NickNameStatus.INVALID_LENGTH:
              pidErrorText.setVisibility(View.VISIBLE);
              pidIcon.setVisibility(View.VISIBLE);
              pidIcon.setImageResource(R.drawable.ic_invalid_pid);
              // The message is formatted with the bounds 5 and 20, the same limits used by the
              // length check and the pattern above.
              pidErrorText.setText(String.format(Locale.getDefault(), getString(R.string.registration_invalid_public_id_minimum_length), 5, 20));
              break;
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    tagInput = (DelayAutoCompleteTextView) view.findViewById(R.id.fragment_create_channel_tagEditText);
    // Suggestions start after four typed characters. TagItemClickListener and TagTextWatcher share
    // this field and adapter to handle picking and editing tags.
    tagInput.setThreshold(4);
    final TagAdapter adapter = new TagAdapter(getActivity());
    tagInput.setAdapter(adapter);
    tagInput.setLoadingIndicator((ProgressBar) view.findViewById(R.id.fragment_create_channel_tagProgressBar));
    tagInput.setOnItemClickListener(new TagItemClickListener(tagInput));
    tagInput.addTextChangedListener(new TagTextWatcher(tagInput, adapter));
    // Fresh timestamps are used unless the saved state supplies them, so a recreated fragment
    // keeps pointing at the same image files.
    avatarTimestamp = System.currentTimeMillis();
    coverTimestamp = avatarTimestamp + 1;
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("avatarTimestamp")) {
        avatarTimestamp = savedInstanceState.getLong("avatarTimestamp");
        // If only the avatar timestamp was saved, the cover keeps the avatar-plus-one rule.
        coverTimestamp = savedInstanceState.getLong("coverTimestamp", avatarTimestamp + 1);
      }
      if (savedInstanceState.containsKey("avatarKey")) {
        avatarPath = savedInstanceState.getString("avatarKey");
      }
      if (savedInstanceState.containsKey("coverKey")) {
        coverPath = savedInstanceState.getString("coverKey");
      }
      // editingCover is set before each loadImage call because loadImage picks its target from it.
      // After both calls it is left true if a cover was restored.
      if (avatarPath != null) {
        editingCover = false;
        loadImage(avatarPath);
      }
      if (coverPath != null) {
        editingCover = true;
        loadImage(coverPath);
      }
      // Restoring the status does not redraw the indicator now; pidRedrawPending defers that to
      // the next text change.
      pidState = NickNameStatus.values()[savedInstanceState.getInt("pidValidator")];
      pidRedrawPending = pidState != NickNameStatus.VALID;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Null paths are stored as well. On restore containsKey then holds and the path stays null, so
    // no image is loaded.
    outState.putString("avatarKey", avatarPath);
    outState.putString("coverKey", coverPath);
    // stored as a zero-based index into NickNameStatus.values()
    outState.putInt("pidValidator", pidState - 1);
    outState.putLong("avatarTimestamp", avatarTimestamp);
    outState.putLong("coverTimestamp", coverTimestamp);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fragment_create_channel_language:
        break;
      case R.id.fragment_create_channel_category:
        // If categories are cached in ChannelCatCache, the dialog opens at once. Otherwise a
        // non-cancelable progress dialog covers a fetch for the device language.
        if (ChannelCatCache.getInstance().catModel != null) {
          showCategoryDialog(ChannelCatCache.getInstance().catModel);
          return;
        }
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();
        DiscoveryManager.getInstance().fetchCategories(Locale.getDefault().getLanguage(), new Callback2() {
          @Override
          public void onResult(Object o) {
            final ChannelCatModel result = (ChannelCatModel) o;
            // Dismissal and the category dialog are both posted to the main handler, so they run
            // on the UI thread with dismissal first.
            Main.mainHandler.post(new Runnable() {
              @Override
              public void run() {
                // The dialog is dismissed only if isAdded() holds and it is still showing.
                if (isAdded() && dialog.isShowing()) {
                  dialog.dismiss();
                }
              }
            });
            if (result != null) {
              Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  if (isAdded()) {
                    showCategoryDialog(result);
                  }
                }
              });
            } else {
              // A null result only reports the failure through AlertMessage; the runnable posted
              // above still dismisses the progress dialog.
              AlertMessage.postCategoryFailure();
            }

          }
        });
        break;
      case R.id.fragment_create_channel_choose_cover_photo:
        // Both photo buttons set editingCover before opening the sheet, so its callbacks know
        // which image they belong to.
        editingCover = true;
        launchPhotoPicker();
        break;
      case R.id.fragment_create_channel_choose_photo:
        editingCover = false;
        launchPhotoPicker();
    }
  }

  /**
   * Builds the category list inside the shown dialog. The dialog is kept in categoryDialog so
   * onCategorySelected can close it, and this fragment receives the choice through
   * adapter.listener.
   */
  private void showCategoryDialog(ChannelCatModel result) {
    AlertDialog.Builder builder
      = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
    builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.custom_alert_dialog, null));
    categoryDialog = builder.show();
    // The recycler view is looked up after builder.show() because the AlertDialog's content views
    // exist only once it is shown.
    RecyclerView recyclerView = (RecyclerView) categoryDialog.findViewById(R.id.custom_alert_dialog_recycler_view);
    CategoryAdapter adapter = new CategoryAdapter(getActivity());
    adapter.setItems(result.value);
    adapter.listener = this;
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
  }

  private void launchPhotoPicker() {
    // The sheet saves to the matching timestamp file, e.g. 1001.jpg for a cover when the avatar
    // timestamp is 1000.
    photoPicker = PhotoOptionsSheet.newInstance(1, editingCover ? String.valueOf(coverTimestamp) + ".jpg" : String.valueOf(avatarTimestamp) + ".jpg", editingCover);
    photoPicker.callback = this;
    // Delete is offered only when the image being edited is already set.
    if ((editingCover && hasCover) || !editingCover && hasAvatar) {
      Bundle args = photoPicker.getArguments();
      args.putBoolean(PhotoOptionsSheet.deleteEnableKey, true);
      photoPicker.setArguments(args);
    }
    photoPicker.show(getFragmentManager(), photoPicker.getTag());
  }

  @Override
  public void onPhotoSaved(String path, boolean override) {
    loadImage(path);
    if (editingCover) {
      coverFlag = override;
    } else {
      avatarFlag = override;
    }
  }

  @Override
  public void onDeleteRequested() {
    try {
      if (editingCover) {
        hasCover = false;
        MediaStorage.deleteFile(String.format(Locale.getDefault(), "%d.jpg", coverTimestamp), null, 9);
      } else {
        hasAvatar = false;
        MediaStorage.deleteFile(String.format(Locale.getDefault(), "%d.jpg", avatarTimestamp), null, 9);
      }
      loadImage(null);
    } catch (FileNotFoundException | StorageException e) {
      Main.logger.error(e);
    }
    photoPicker.dismiss();
  }

  /**
   * Shows the file for the image chosen by editingCover and records its path, but only when the
   * key exists in MediaStorage's utmp storage. A null or missing path resets that image instead:
   * the cover becomes empty with a centred button, and the avatar shows the default drawable.
   * hasCover and hasAvatar are only ever set to true here.
   */
  private void loadImage(String path) {
    try {
      if (path != null && MediaStorage.utmpExists(path)) {
        if (editingCover) {
          hasCover = true;
          ImageLoader.getInstance().loadFile(coverImage, MediaStorage.getUtmpFileByKey(path), false);
          coverPath = path;
          updateCoverButton(true);
        } else {
          hasAvatar = true;
          ImageLoader.getInstance().loadFile(avatarImage, MediaStorage.getUtmpFileByKey(path), false);
          avatarPath = path;
        }
      } else {
        if (editingCover) {
          updateCoverButton(false);
          coverImage.setImageBitmap(null);
        } else {
          avatarImage.setImageResource(R.drawable.svg_avatar_channel_default);
        }
      }
    } catch (StorageException | IOException e) {
      Main.logger.error(e);
    }
  }

  /**
   * With a photo, the cover button sits at the bottom right with 8dp margins and reads change
   * photo. Without one it is centred and reads choose cover. removeRule exists only from API 17,
   * so on older devices the corner rules stay in the params.
   */
  private void updateCoverButton(boolean isPhotoSet) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverChooseButton.getLayoutParams();
    if (isPhotoSet) {
      params.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.layout_margin_8dp);
      params.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.layout_margin_8dp);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      coverChooseButton.setText(getString(R.string.channel_change_photo));
      coverChooseButton.setLayoutParams(params);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      coverChooseButton.setText(getString(R.string.channel_choose_cover_photo));
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.fragment_board_menu_done) {
      // Submission is quietly refused while the public id is invalid, a duplicate or still being
      // checked; returning true marks the click as handled.
      if (pidState != NickNameStatus.VALID) {
        return true;
      }

      // Tags are checked first. Invalid tags show an alert and no other field is checked.
      if (BoardInfo2.isValidTags(tagInput.getText().toString())) {
        if (nameInput.getText() == null || nameInput.getText().toString().trim().equals("")) {
          Toast.makeText(getActivity(), R.string.channel_please_enter_name_for_channel, Toast.LENGTH_LONG).show();
        } else if (discoverSwitch.isChecked()
          && !(hasAvatar
          && nameInput.getText() != null && !nameInput.getText().toString().trim().equals("")
          && publicIdInput.getText() != null && !TextUtils.equals(publicIdInput.getText().toString(), "")
          && descriptionInput.getText() != null && !TextUtils.equals(descriptionInput.getText().toString(), "")
          && categoryKey != null && !TextUtils.equals(categoryKey, ""))) {
          // Reached when the channel is discoverable but the avatar, name, public id, description
          // or category is missing. A non-discoverable channel needs only a name and valid tags.
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
          builder.setCancelable(false);
          builder.setTitle(getString(R.string.channel_error));
          builder.setMessage(getString(R.string.channel_discoverable_alert));
          builder.setPositiveButton(getString(R.string.group_ok_upper_case), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.create().show();
        } else {
          // Unlike the category progress dialog, this one is left cancelable.
          final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
          dialog.setMessage(getString(R.string.PleaseWait));
          dialog.show();
          // Creation passes the avatar timestamp, the text fields, the CHANNEL type, both
          // switches, the public id (null when empty), the category key and the split tags. The
          // nested callbacks get image keys as timestamp strings only for images that are set,
          // plus the override flags.
          BoardManager.getInstance()
            .createBoard(avatarTimestamp, nameInput.getText().toString(), descriptionInput.getText().toString(), BoardType.CHANNEL, lockSwitch.isChecked(),
              publicIdInput.getText().toString().length() == 0 ? null : publicIdInput.getText().toString(), categoryKey, discoverSwitch.isChecked(),
              BoardInfo2.splitTags(tagInput.getText().toString()),
              new LeaderJoinWithNamesCallback(BoardManager.getInstance(), hasAvatar ? String.valueOf(avatarTimestamp) : null,
                hasCover ? String.valueOf(coverTimestamp) : null,
                new JoinRequestCallback(BoardManager.getInstance(),
                  new com.pelratia.bisphoneplus.core.networkManager.Callback2() {
                    @Override
                    public void onFailure(FailureCode failureCode) {
                      // On failure only the progress dialog closes, leaving the form open for
                      // another try.
                      dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object o) {
                      // The result is dropped unless isAdded() holds. Dismissing the dialog and closing
                      // are posted to the main handler so they run on the UI thread.
                      if (isAdded()) {
                        Main.mainHandler.post(new Runnable() {
                          @Override
                          public void run() {
                            dialog.dismiss();
                            dismiss();
                          }
                        });
                      }
                    }
                  }, lockSwitch.isChecked(), discoverSwitch.isChecked(), hasAvatar ? String.valueOf(avatarTimestamp) : null, avatarFlag,
                  hasCover ? String.valueOf(coverTimestamp) : null, coverFlag
                ))
            );
        }
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(getString(R.string.channel_error));
        builder.setMessage(getString(R.string.channel_invalid_tags));
        builder.setPositiveButton(getString(R.string.group_ok_upper_case), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
    }
    return true;
  }

  @Override
  public void onCategorySelected(ChannelCatInfoModel result) {
    if (categoryDialog != null) {
      categoryText.setText(result.title);
      categoryKey = result.value.key;
      categoryDialog.dismiss();
    }
  }
}
