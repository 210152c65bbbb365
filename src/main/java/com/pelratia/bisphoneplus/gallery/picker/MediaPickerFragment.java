/*
 * Shows a full-screen dialog for picking photos or videos, either from gallery folders or from a
 * camera capture, and hands the result to a PickerResultInteraction owner. Child fragments are
 * swapped inside the container: a folder picker, then an item picker, then a photo editor, video
 * editor or crop screen. Each child calls back through the listener interfaces this class
 * implements. The current selection lives in the shared GalleryLoader.galleryData maps, which this
 * class fills, reads and clears. A capture result only sets editPending in onActivityResult, and
 * onResume then opens the editor. Every finished pick ends in dispatchResult, which notifies the
 * listener and dismisses the dialog.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.mediaEditor.imageCropper.CropImageView;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageAccess;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.util.BitmapUtil;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;


/**
 * the MediaPickerFragment that contains all necessary fragments of gallery picker
 */
public final class MediaPickerFragment extends BaseDialogFragment implements View.OnClickListener,
        ItemPickerFragment.ItemPickerListener, EditorFragment.EditorListener,
        FolderPickerFragment.FolderPickerListener, VideoEditorFragment.VideoEditorListener, CropImageFragment.CropFragmentListener {

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String KEY_ACTION = "action";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_EDIT_MODE = "edit";
    private static final String KEY_TEMP_NAME = "tempName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IS_CAMERA = "isCamera";
    private static final String KEY_IS_COVER_PHOTO = "isCoverPhoto";
    /**
     * callbacks for interaction with caller
     */
    private PickerResultInteraction listener;
    /**
     * file name the picked image is saved under
     */
    String tempName = "";
    public Toolbar toolbar;
    /**
     * the spinner for selecting between photos and videos
     */
    private Spinner spinner;
    /**
     * contains the selection views
     */
    LinearLayout selectionContainer;
    FragmentManager fragmentManager;
    /**
     * Media kind from the arguments: 0 is photos, 1 is videos, and 2 or any other value is both.
     * It chooses the spinner labels, the capture intent and which editor onResume opens.
     */
    private int type;
    /**
     * Filled from the chatId argument and passed to the editor fragments.
     */
    private String displayName;
    /**
     * Spinner labels built in onCreate from type, one entry for photos or videos and two for both.
     */
    private ArrayList<String> mediaTypes = new ArrayList<>();
    /**
     * true if photos, false if videos are being picked
     */
    private boolean isPhoto = true;
    /**
     * true when edits must take place when resuming
     */
    private boolean editPending = false;
    /**
     * true if the picker was opened to take a photo or video with the camera
     */
    private boolean isCamera = false;
    /**
     * true if the selected items are opened in an editor before being returned
     */
    private boolean editMode = true;
    /**
     * true once the instance state was saved, so the selection is kept on destroy
     */
    private boolean savingState = false;
    /**
     * true if the started activity was cancelled
     */
    private boolean cancelled = false;
    private int requestCode = 232;
    /**
     * the action for picker
     */
    int action;
    /**
     * true when a cover photo is picked
     */
    private boolean coverPhoto = false;
    /**
     * Built in onCreate and shown while the crop path in onItemClicked runs. It is dismissed by
     * dispatchResult or on any crop failure.
     */
    private ProgressDialog progressDialog;
    /**
     * uri containing the captured image data for camera actions
     */
    private Uri cameraUri, fileUri;
    /**
     * the fragment showing at the moment
     */
    private Fragment currentFragment;
    /**
     * Toolbar confirm button. Its clicks reach onClick, which either opens an editor or returns
     * the selection directly.
     */
    private ImageView tikButton;
    private TextView selectedCountText;
    /**
     * Host for the off-screen CropImageView that onItemClicked inserts as its first child.
     */
    private RelativeLayout parentLayout;

    /**
     * The arguments are stored under different names: chatId becomes the display name, requestCode
     * becomes the action and isCoverPhotoEdit becomes the edit mode. onCreate may rewrite the
     * action from the isCamera flag.
     */
    public static MediaPickerFragment newInstance(String chatId, int requestCode,
                                                  int type, boolean isCamera, boolean isCoverPhotoEdit, String tempName, boolean isCoverPhoto) {
        final MediaPickerFragment mediaPickerFragment = new MediaPickerFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_ACTION, requestCode);
        args.putInt(KEY_TYPE, type);
        args.putBoolean(KEY_EDIT_MODE, isCoverPhotoEdit);
        args.putString(KEY_DISPLAY_NAME, chatId);
        args.putString(KEY_TEMP_NAME, tempName);
        args.putBoolean(KEY_IS_COVER_PHOTO, isCoverPhoto);
        args.putBoolean(KEY_IS_CAMERA, isCamera);
        mediaPickerFragment.setArguments(args);

        return mediaPickerFragment;
    }

    /**
     * Reads the arguments, builds the spinner labels and places the first child screen. On a fresh
     * start it either adds the folder picker or goes straight to the camera. On recreation it only
     * restores the capture URIs and the photo/video mode, because the child fragments come back
     * through the child fragment manager.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            action = getArguments().getInt(KEY_ACTION, 2);
            type = getArguments().getInt(KEY_TYPE, 2);
            displayName = getArguments().getString(KEY_DISPLAY_NAME);
            editMode = getArguments().getBoolean(KEY_EDIT_MODE, false);
            tempName = getArguments().getString(KEY_TEMP_NAME);
            coverPhoto = getArguments().getBoolean(KEY_IS_COVER_PHOTO, false);
            isCamera = getArguments().getBoolean(KEY_IS_CAMERA, false);
            // Keeps the action consistent with the camera flag. Without the camera, 0 or 3 becomes
            // 1, and with the camera, 1 becomes 3. For example, action 1 with isCamera true
            // becomes 3 and launches the camera below.
            if ((action == 0 || action == 3) && !isCamera) action = 1;
            if (action == 1 && isCamera) action = 3;
        }
        // Only the label list is built here. For instance, type 2 gives the spinner two entries,
        // photos then video.
        switch (type) {
            case 0:
                mediaTypes.add(getString(R.string.gallery_media_type_photos));
                break;
            case 1:
                mediaTypes.add(getString(R.string.gallery_media_type_video));
                break;
            case 2:
                mediaTypes.add(getString(R.string.gallery_media_type_photos));
                mediaTypes.add(getString(R.string.gallery_media_type_video));
                break;
            default:
                mediaTypes.add(getString(R.string.gallery_media_type_photos));
                mediaTypes.add(getString(R.string.gallery_media_type_video));
                break;
        }
        fragmentManager = getChildFragmentManager();
        // A null bundle means a first creation. A recreated instance must not add a second folder
        // picker on top of the restored one.
        if (bundle == null) {
            // Actions other than 0 and 3 browse folders. The folder picker receives the raw type
            // under the key "isPhoto".
            if ((action != 0 && action != 3) || (fragmentManager.findFragmentById(R.id.container) instanceof EditorFragment)) {
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                FolderPickerFragment folderPickerFragment = new FolderPickerFragment();
                Bundle folderArgs = new Bundle();
                folderArgs.putInt("isPhoto", type);
                folderPickerFragment.setArguments(folderArgs);
                fragmentTransaction.add(R.id.container, folderPickerFragment);
                fragmentTransaction.commit();
            } else {
                // Capture starts at once when the permission is held. Otherwise the request is
                // made with code 20, and onRequestPermissionsResult launches the camera when it is
                // granted.
                if (PermissionUtils.isPermissionGranted(8)) {
                    launchCamera();
                } else {
                    PermissionUtils.requestPermission(this, 8, 20);
                }
            }
        } else {
            // These are the values written by onSaveInstanceState. Without fileUri and cameraUri,
            // a capture that finishes after recreation would be ignored in onActivityResult.
            fileUri = bundle.getParcelable("fileUri");
            cameraUri = bundle.getParcelable("camera_content_uri");
            isPhoto = bundle.getBoolean("isphoto");
        }
        // The dialog needs an attached activity, which onCreate already has.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
        progressDialog.setMessage(getString(R.string.PleaseWait));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_picker_main, container, false);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The parent fragment is checked before the context. The listener must come from one of the two, or
        // attaching throws.
        if (getParentFragment() instanceof PickerResultInteraction) {
            this.listener = (PickerResultInteraction) getParentFragment();
        } else {
            if (context instanceof PickerResultInteraction) {
                this.listener = (PickerResultInteraction) context;
            } else {
                throw new RuntimeException(context.toString() + " or " + String.valueOf(getParentFragment()) + " must implement PickerResultInteraction");
            }
        }
    }

    /**
     * Dropping the listener means dispatchResult skips the callback once the picker is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The selection maps live in GalleryLoader.galleryData, shared by every picker. They survive here
        // only when state was saved, so a recreated picker finds the same selection. savingState
        // is reset when the picker resumes.
        if (!savingState) {
            GalleryLoader.galleryData.selectedPhotos.clear();
            GalleryLoader.galleryData.selectedIdsByBucket.clear();
        }
    }

    /**
     * Setting savingState here makes onDestroy keep the shared selection for the recreated picker.
     * The URIs and mode are read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        savingState = true;
        outState.putParcelable("fileUri", fileUri);
        outState.putParcelable("camera_content_uri", cameraUri);
        outState.putBoolean("isphoto", isPhoto);
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the toolbar: back navigation dismisses the dialog, the menu toggles the photo/video
     * spinner, and the confirm button routes to onClick.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.menu_gallery_picker);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu item only shows or hides the spinner; the spinner's choice is not
                // handled in this class.
                if (menuItem.getItemId() == R.id.menu_all) {
                    spinner.setVisibility(spinner.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                return true;
            }
        });
        spinner = (Spinner) toolbar.findViewById(R.id.spinner_nav);
        selectedCountText = (TextView) toolbar.findViewById(R.id.media_picker_toolbar_count_of_images_selected);
        tikButton = (ImageView) toolbar.findViewById(R.id.media_picker_toolbar_tik);
        tikButton.setOnClickListener(this);
        selectionContainer = (LinearLayout) toolbar.findViewById(R.id.media_picker_toolbar_selected_relative);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.gallery_spinner_item, mediaTypes);
        spinnerAdapter.setDropDownViewResource(R.layout.gallery_spinner_drop_down_item);
        spinner.setAdapter(spinnerAdapter);
        parentLayout = (RelativeLayout) view.findViewById(R.id.relativeParent);
        // For action 1, refreshSelection would open an editor, so it is skipped when the view is
        // first made. Other actions only show the current selection count.
        if (action != 1) {
            refreshSelection();
        }
    }

    /**
     * Starts an image or video capture that writes into a new file named by the current time in
     * milliseconds. For other types it returns without starting anything.
     */
    private void launchCamera() {
        Intent intent = null;
        if (type == 0) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if (type == 1) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            return;
        }
        try {
            // A StorageException from the directory lookup is logged, and no capture starts.
            String storeIn = MediaStorage.getDirectoryPath(9);
            long name = System.currentTimeMillis();
            fileUri = Uri.fromFile(new File(storeIn + File.separator + name));
            // Two URIs point at the same file. fileUri is a file URI whose path is read directly
            // after capture. cameraUri comes from MimeUtils.getFileUri and is the output target
            // given to the camera app.
            cameraUri = (type == 0 || type == 1) ? MimeUtils.getFileUri(getContext(), new File(storeIn + File.separator + name)) : null;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Every activity that can handle the intent is granted read and write access to
            // cameraUri, so whichever one the user chooses can write the output.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The result returns with request code 3, the code onActivityResult checks for a
            // capture.
            if (resInfoList.size() > 0) {
                for (ResolveInfo resolveInfo : resInfoList) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(intent, 3);
            }else {
                // With no activity able to capture, an alert is posted instead and the picker
                // stays open.
                AlertMessage alertMessage = new AlertMessage();
                alertMessage.title = Main.appContext.getString(R.string.failure_camera_intent_error_name);
                alertMessage.text = Main.appContext.getString(R.string.failure_camera_intent_error_desc);
                alertMessage.footer = Main.appContext.getString(R.string.registration_done);
                AlertMessage.post(alertMessage);
            }
        } catch (StorageException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Reacts to a change in the shared selection. For action 1 it moves straight to an editor; for
     * other actions it only updates the selection badge.
     */
    private void refreshSelection() {
        if (action == 1) {
            if (isPhoto) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                currentFragment = EditorFragment.newInstance(action, displayName);
                fragmentTransaction.replace(R.id.container, currentFragment);
                fragmentTransaction.addToBackStack("editorFragment");
                fragmentTransaction.commit();
            } else {
                // Below Jelly Bean the video editor is not used, and the selection is delivered as
                // it is, without saving.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = VideoEditorFragment.newInstance(action, displayName);
                    fragmentTransaction.replace(R.id.container, currentFragment);
                    fragmentTransaction.addToBackStack("videoEditorFragment");
                    fragmentTransaction.commit();
                } else {
                    prepareSelectedItems(false, new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values()), isCamera);
                }
            }
        } else {
            // The badge is hidden for an empty selection. Otherwise it shows the count, for
            // example "3" for three picked items.
            if (GalleryLoader.galleryData.selectedPhotos.size() == 0) selectionContainer.setVisibility(View.GONE);
            else {
                selectionContainer.setVisibility(View.VISIBLE);
                selectedCountText.setText(String.valueOf(GalleryLoader.galleryData.selectedPhotos.size()));
            }
        }
    }

    /**
     * Back presses first pop the child back stack, and the dialog closes only when that stack is
     * empty.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    // For action 1, leaving any screen but the crop screen drops the selection. A
                    // back press from crop returns to the editor with the selection intact.
                    if (action == 1) {
                        if (!(fragmentManager.findFragmentById(R.id.container) instanceof CropImageFragment))
                            GalleryLoader.galleryData.selectedPhotos.clear();
                        selectionContainer.setVisibility(View.GONE);
                    }
                    fragmentManager.popBackStack();
                } else
                    super.onBackPressed();
            }
        };
        // This changes the soft-input mode of the host activity's window, not only this dialog's.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * Single exit for results. It hides the progress, notifies the listener if one is still
     * attached, clears the selection, then closes the picker.
     */
    void dispatchResult(final int actionType, final List<Photo> photos, final String data, boolean isCamera, boolean isCrop) {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        // The selection is reset only after the listener has been given the photos list.
        if (listener != null) {
            listener.onPickerResult(actionType, photos, data, isCamera, isCrop);
            resetSelectionViews();
        }
        // DialogFragment.dismiss throws IllegalStateException after state has been saved. The
        // exception is swallowed, so a result arriving then leaves the dialog open instead of
        // crashing.
        try {
            dismiss();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Clears the shared selection maps and the visible check marks. The clearing is skipped only
     * when an EditorFragment is current and the action is not 1, so the editor keeps its items.
     */
    private void resetSelectionViews() {
        // The editor's adapter is refreshed so it stops drawing the cleared items.
        if (!(currentFragment instanceof EditorFragment) || action == 1) {
            GalleryLoader.galleryData.selectedPhotos.clear();
            GalleryLoader.galleryData.selectedIdsByBucket.clear();
            if (currentFragment instanceof EditorFragment) {
                EditorFragment editorFragment = (EditorFragment) currentFragment;
                if (editorFragment.adapter != null)
                    editorFragment.adapter.notifyDataSetChanged();
            }
            if (currentFragment instanceof ItemPickerFragment) {
                ItemPickerFragment itemPickerFragment = (ItemPickerFragment) currentFragment;
                if (itemPickerFragment.itemAdapter != null) {
                    // uncheck the visible items and a few around them
                    int first = itemPickerFragment.layoutManager.findFirstVisibleItemPosition();
                    int last = itemPickerFragment.layoutManager.findLastVisibleItemPosition();
                    // Rows just outside the visible range may still be bound, so the loop widens
                    // the range by 4 on each side when there is room. For example, visible rows 10
                    // to 20 of 100 give rows 6 to 24. Positions with no bound view return null and
                    // are skipped.
                    if (first > 4) first = first - 4;
                    if (last < itemPickerFragment.itemAdapter.getItemCount() - 4) last = last + 4;
                    for (int i = first; i <= last; i++) {
                        final View view = itemPickerFragment.layoutManager.findViewByPosition(i);
                        if (view != null) {
                            ImageView checkView = (ImageView) view.findViewById(R.id.gallery_item_checkbox);
                            if (checkView != null)
                                checkView.setImageResource(R.drawable.ic_extra_circle_indicator);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles two results. A capture (code 3) is rotated upright and queued for editing. A
     * document pick (code 701) is either queued for editing or delivered by its MIME type. A
     * cancelled result only sets a flag that onResume acts on.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A capture counts only if launchCamera set both URIs, including after recreation.
            if (requestCode == 3 && cameraUri != null && fileUri != null) {
                int orientation = 0;
                try {
                    ExifInterface exif = new ExifInterface(fileUri.getPath());
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Maps the EXIF orientation to degrees. ROTATE_90 gives 90, ROTATE_180 gives
                    // 180, ROTATE_270 gives 270, and any other value gives 0.
                    orientation = rotation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : rotation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : rotation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

                    // rewrite the captured image upright
                    String selectedImage = fileUri.getPath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap unscaledBitmap = BitmapFactory.decodeFile(selectedImage, options);
                    if (unscaledBitmap != null) {
                        Matrix matrix = new Matrix();
                        // Rotating around the centre with filtering yields the upright bitmap,
                        // which then overwrites the original file as a full-quality JPEG. If
                        // decoding fails, the file is left as is. An IOException skips the
                        // rewrite, but the photo is still queued.
                        matrix.postRotate(orientation, unscaledBitmap.getWidth() / 2F, unscaledBitmap.getHeight() / 2F);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
                        FileOutputStream fOut = new FileOutputStream(selectedImage);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    }
                } catch (IOException ignore) {
                }
                // The capture becomes the only selected item, stored under key 1. onItemClicked
                // later looks up that key for actions 0 and 3.
                GalleryLoader.galleryData.selectedPhotos.clear();
                GalleryLoader.galleryData.selectedPhotos.put(1L, new Photo(1, fileUri.getPath(), 0));
                // The editor cannot be opened here, so onResume opens it once the fragment is
                // resumed.
                editPending = true;
            } else if (requestCode == 701) {
                // A result without a URI is ignored, and the picker stays open.
                if (data == null || data.getData() == null) {
                    return;
                }
                String filePath = StorageAccess.getPath(getContext(), data.getData());
                // Action 1 queues the picked file for the editor. Any earlier entry under key 1 is
                // replaced, and the timestamp is stored in the Photo's third field.
                if (action == 1) {
                    GalleryLoader.galleryData.selectedPhotos.put(1L, new Photo(1, filePath, System.currentTimeMillis()));
                    editPending = true;
                } else {
                    String mimeType = null;
                    Uri uri = data.getData();
                    // Content URIs get their type from the ContentResolver. Other URIs are typed
                    // by their lower-cased file extension, for example "clip.MP4" gives
                    // "video/mp4".
                    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                        ContentResolver cR = getActivity().getContentResolver();
                        mimeType = cR.getType(uri);
                    } else {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                    }
                    List<Photo> photos = new ArrayList<>();
                    photos.add(new Photo(1, filePath, System.currentTimeMillis()));

                    // Videos are delivered without saving. Images go through the saving path. A
                    // file of unknown type, or of any other type, is refused with an alert.
                    if (mimeType != null && mimeType.startsWith("video/")) {
                        prepareSelectedItems(false, photos, false);
                    } else if (mimeType != null && mimeType.startsWith("image/")) {
                        prepareSelectedItems(true, photos, false);
                    } else {
                        AlertMessage alertMessage = new AlertMessage();
                        alertMessage.title = Main.appContext.getString(R.string.gallery_picker_activity_general_set_image_error);
                        AlertMessage.post(alertMessage);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED)
            cancelled = true;
    }

    /**
     * Permission request code 20 is the one used for the camera. An empty result array, which
     * occurs when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        if (requestCode == 20 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
    }

    /**
     * Runs the work that lifecycle callbacks deferred: it closes the picker after a cancelled
     * activity, and it opens the editor for a capture or pick result.
     */
    @Override
    public void onResume() {
        super.onResume();
        savingState = false;
        // Dismissing here does not stop the rest of this method from running.
        if (cancelled)
            dismiss();
        if (editPending) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Type 0 opens the photo editor and type 1 the video editor, without a back stack
            // entry. For type 2, nothing is placed and the transaction is committed empty.
            if (type == 0) {
                currentFragment = EditorFragment.newInstance(action, displayName);
                fragmentTransaction.replace(R.id.container, currentFragment, "editorFragment");
            } else if (type == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentFragment = VideoEditorFragment.newInstance(action, displayName);
                    fragmentTransaction.replace(R.id.container, currentFragment, "videoEditorFragment");
                } else {
                    prepareSelectedItems(false, new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values()), isCamera);
                }
            }
            fragmentTransaction.commit();
            editPending = false;
        }
    }

    /**
     * Replaces the folder list with the item grid for the chosen album. The action and the
     * photo/video flag are passed on, and the grid is put on the back stack so back returns to the
     * folders.
     */
    @Override
    public void onFolderSelected(Album folderItem, boolean isImage) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ItemPickerFragment itemPickerFragment = new ItemPickerFragment();
        Bundle itemArgs = new Bundle();
        itemArgs.putParcelable("folders", folderItem);
        itemArgs.putInt("actionType", action);
        itemArgs.putBoolean("isPhoto", isImage);
        itemPickerFragment.setArguments(itemArgs);
        currentFragment = itemPickerFragment;
        fragmentTransaction.replace(R.id.container, currentFragment, "itemPickerFragment");
        fragmentTransaction.addToBackStack("itemPickerFragment");
        // This commit is allowed after state has been saved, so the swap can be lost if the picker
        // is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The mode set here decides, in onItemsSelected and onClick, whether items are saved as images
     * or passed through as videos.
     */
    @Override
    public void onModeChanged(boolean isPhoto) {
        this.isPhoto = isPhoto;
    }

    @Override
    public void onSelectionChanged() {
        refreshSelection();
    }

    /**
     * Opens the crop screen for the item at the given position. The action goes under the key
     * "avatar", and the cover flag decides the crop ratio there. Back returns to the editor.
     */
    @Override
    public void openCropFragment(int position) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CropImageFragment cropImageFragment = new CropImageFragment();
        Bundle cropArgs = new Bundle();
        cropArgs.putInt("position", position);
        cropArgs.putInt("avatar", action);
        cropArgs.putBoolean("coverPhoto", coverPhoto);
        cropImageFragment.setArguments(cropArgs);
        currentFragment = cropImageFragment;
        fragmentTransaction.replace(R.id.container, currentFragment);
        fragmentTransaction.addToBackStack("cropFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void navigateBack() {
        fragmentManager.popBackStack();
    }

    /**
     * The current mode doubles as the saving flag. Photos go through the saving path, and videos
     * are delivered unchanged.
     */
    @Override
    public void onItemsSelected(List<Photo> photos, boolean isCamera) {
        prepareSelectedItems(isPhoto, photos, isCamera);
    }

    /**
     * Delivers the photos, first saving each image that needs it when requiresSaving is set. Saves
     * can finish on callbacks, so a latch counts the photos, and delivery happens once, when the
     * last photo has counted down.
     */
    private void prepareSelectedItems(boolean requiresSaving, final List<Photo> photos, boolean isCamera) {
        if (requiresSaving) {
            // The latch is used only as a counter and is never awaited. With an empty list its
            // count starts at zero, the loop does not run, and nothing is delivered.
            final CountDownLatch latch = new CountDownLatch(photos.size());
            for (final Photo photo : photos) {
                // A photo marked selected, which onImageSaved does after editing, is read from the
                // storage directory file named by its id.
                if (photo.selected) {
                    try {
                        photo.path = MediaStorage.getDirectoryPath(9) + File.separator + photo.id;
                    } catch (StorageException e) {
                        Main.logger.error(e);
                    }
                }
                // Each photo counts down exactly once, on one of three paths: the save callback, a
                // failed save, or no save needed because the scale is zero.
                if (photo.scale != 0f) {
                    try {
                        BitmapUtil.saveImage(photo.path, photo.selected, (int) photo.scale, new Callback2() {
                            @Override
                            public void onResult(Object data) {
                                String resultPath = (String) data;
                                photo.path = resultPath;
                                latch.countDown();
                                // The check after each countdown makes the last photo to finish
                                // trigger delivery, whichever order the saves complete in.
                                if (latch.getCount() == 0)
                                    deliverSelection(photos, isCamera, true);
                            }
                        });
                    } catch (StorageException e) {
                        // A failed save still counts down, so the photo is delivered with its old
                        // path instead of blocking delivery.
                        Main.logger.error(e);
                        latch.countDown();
                        if (latch.getCount() == 0)
                            deliverSelection(photos, isCamera, true);
                    }
                } else {
                    latch.countDown();
                    if (latch.getCount() == 0)
                        deliverSelection(photos, isCamera, true);
                }
            }
        } else {
            deliverSelection(photos, isCamera, false);
        }
    }

    /**
     * Result type 1 with an empty caption. The crop flag tells the listener whether the photos
     * went through the saving path.
     */
    private void deliverSelection(List<Photo> photos, boolean camera, boolean isCrop) {
        dispatchResult(1, photos, "", camera, isCrop);
        resetSelectionViews();
    }

    /**
     * Turns the chosen selected item into a single picture file named tempName and returns that
     * name. Unedited images are squared or cut to 2:1 by an off-screen crop view. Edited ones are
     * renamed, or saved at their scale first.
     */
    @Override
    public void onItemClicked(long id) {
        // An id missing from the selection, or one without a path, gives an alert and no result.
        if (GalleryLoader.galleryData.selectedPhotos.get(id) == null || GalleryLoader.galleryData.selectedPhotos.get(id).path == null) {
            AlertMessage alertMessage = new AlertMessage();
            alertMessage.title = Main.appContext.getString(R.string.gallery_picker_activity_general_set_image_error);
            AlertMessage.post(alertMessage);
            return;
        }

        // An unedited item goes through the crop view. An item already saved by the editor is
        // taken from its stored file in the else branch.
        if (!GalleryLoader.galleryData.selectedPhotos.get(id).selected) {
            progressDialog.show();
            // The crop view is never shown to the user. It is configured here, and the real crop
            // rectangle is set once the image has loaded.
            CropImageView view = new CropImageView(getContext());
            view.setFixedAspectRatio(true);

            view.setCropShape(CropImageView.CropShape.RECTANGLE);
            view.setShowCropOverlay(true);
            view.setShowProgressBar(true);
            final File file = new File(GalleryLoader.galleryData.selectedPhotos.get(id).path);
            view.setOnGetCroppedImageCompleteListener(new CropImageView.OnGetCroppedImageCompleteListener() {
                @Override
                public void onGetCroppedImageComplete(CropImageView view, CropImageView.CropResult result) {
                    try {
                        // The square cut is what becomes the picture under tempName. A failed save
                        // only dismisses the progress.
                        MediaStorage.saveBitmapAsync(result.getBitmap(), tempName, 0,
                                res -> Main.mainHandler.post(() -> {
                                    if (res) dispatchResult(1, null, tempName, false, false);
                                    else progressDialog.dismiss();
                                }));
                    } catch (StorageException e) {
                        Main.logger.error(e);
                        progressDialog.dismiss();
                    }
                }
            });
            // Runs after setImageUriAsync has decoded the file. It computes a centred crop from
            // the bitmap size and requests the cropped bitmap, which reaches the listener above.
            view.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
                @Override
                public void onSetImageUriComplete(CropImageView view) {
                    view.setCropRect(new Rect(20, 10, 5, 30));

                    ImageView imageView = view.getmImageView();
                    // An image that could not be read leaves no drawable, so nothing is sent.
                    if (imageView.getDrawable() == null) {
                        progressDialog.dismiss();
                        return;
                    }

                    // The loaded drawable is read as a BitmapDrawable to get the pixel size the
                    // crop is computed from.
                    int width = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                    int height = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                    float rx = 0, ry = 0, w = width, h = height;
                    // The crop is a rectangle from (rx, ry) to (w, h), that is, right and bottom
                    // edges rather than sizes. It starts as the whole image. Landscape images take
                    // this branch unless they are covers narrower than 2:1.
                    if (width > height && (!coverPhoto || width >= 2 * height)) {
                        if (coverPhoto) {
                            // For a cover, the band is centred and twice the height wide, giving
                            // 2:1. For example, 3000x1000 gives rx 500 and right edge 2500, so the
                            // crop is 2000x1000.
                            rx = width / 2 - height;
                            w = width / 2 + height;
                        } else {
                            // For a square crop, the middle height-wide slice is taken. For
                            // example, 3000x2000 gives rx 500 and right edge 2500.
                            rx = (width - height) / 2;
                            w = rx + height;
                        }
                        ry = 0;
                    } else if (height > width) {
                        if (coverPhoto) {
                            // For a portrait cover, a band of half the width is centred
                            // vertically. For example, 1000x2000 gives top 750 and bottom 1250, so
                            // the crop is 1000x500.
                            ry = height / 2 - width / 4;
                            h = height / 2 + width / 4;
                        } else {
                            ry = (height - width) / 2;
                            h = ry + width;
                        }
                    } else {
                        // This branch gets square images and landscape covers narrower than 2:1.
                        // For example, a 3000x2000 cover gives top 250 and bottom 1750, a
                        // 3000x1500 band at 2:1.
                        if (coverPhoto) {
                            ry = height / 2 - width / 4;
                            h = height / 2 + width / 4;
                        } else {
                            // a square image needs no cropping
                            try {
                                FileUtils.copyFile(new File(GalleryLoader.galleryData.selectedPhotos.get(id).path),
                                        new File(MediaStorage.getDirectoryPath(9), tempName));
                            } catch (Exception e) {
                                Main.logger.error(e);
                                progressDialog.dismiss();
                                return;
                            }
                            dispatchResult(1, null, tempName, false, false);
                            return;
                        }
                    }
                    // The aspect ratio set here matches the rectangle computed above: 2 for covers
                    // and 1 otherwise.
                    view.setFinalCrop(new RectF(rx, ry, w, h));
                    if (coverPhoto) {
                        view.setAspectRatio(2);
                        view.setFixedAspectRatio(true);
                    } else {
                        view.setAspectRatio(1);
                        view.setFixedAspectRatio(true);
                        view.setScaleType(CropImageView.ScaleType.CENTER);
                    }
                    view.getCroppedImageAsync();
                }
            });
            // The view is added at index 0 so it sits beneath the other children of the layout.
            parentLayout.addView(view, 0);
            // Loading is posted so the view is attached and laid out before the image is set.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageUriAsync(Uri.fromFile(file));
                }
            });
        } else {
            // Actions other than 0 and 3 use the item's own id as its file name, and only action 1
            // produces a result here. Actions 0 and 3 use the entry under key 1, where a capture
            // is stored.
            if (action != 0 && action != 3) {
                if (action == 1) {
                    // A scale of zero means the stored file is final and is only renamed to
                    // tempName. Any other scale is first saved by BitmapUtil, and the file it
                    // returns is renamed.
                    if (GalleryLoader.galleryData.selectedPhotos.get(id).scale == 0f) {
                        try {
                            FileUtils.renameFile(new File(MediaStorage.getDirectoryPath(9), String.valueOf(id)),
                                    new File(MediaStorage.getDirectoryPath(9), tempName));
                            dispatchResult(1, null, tempName, false, false);
                            resetSelectionViews();
                        } catch (StorageException e) {
                            Main.logger.error(e);
                        }
                    } else {
                        try {
                            BitmapUtil.saveImage(MediaStorage.getDirectoryPath(9) + File.separator + String.valueOf(id), true,
                                    (int) GalleryLoader.galleryData.selectedPhotos.get(id).scale, new Callback2() {
                                        @Override
                                        public void onResult(Object data) {
                                            String path = (String) data;
                                            try {
                                                FileUtils.renameFile(new File(path),
                                                        new File(MediaStorage.getDirectoryPath(9), tempName));
                                                dispatchResult(1, null, tempName, false, false);
                                                resetSelectionViews();
                                            } catch (StorageException e) {
                                                Main.logger.error(e);
                                            }
                                        }
                                    });
                        } catch (StorageException e) {
                            Main.logger.error(e);
                        }
                    }
                }
            } else {
                // Same two paths as for action 1, but for the entry under key 1, whatever id was
                // clicked.
                if (GalleryLoader.galleryData.selectedPhotos.get(id).scale == 0f) {
                    try {
                        FileUtils.renameFile(new File(MediaStorage.getDirectoryPath(9), String.valueOf(GalleryLoader.galleryData.selectedPhotos.get(1L).id)),
                                new File(MediaStorage.getDirectoryPath(9), tempName));
                        dispatchResult(1, null, tempName, false, false);
                        resetSelectionViews();
                    } catch (StorageException e) {
                        Main.logger.error(e);
                    }
                } else {
                    try {
                        BitmapUtil.saveImage(MediaStorage.getDirectoryPath(9) + File.separator + String.valueOf(GalleryLoader.galleryData.selectedPhotos.get(1L).id), true,
                                GalleryLoader.galleryData.selectedPhotos.get(1L).scale, new Callback2() {
                                    @Override
                                    public void onResult(Object data) {
                                        String path = (String) data;
                                        try {
                                            FileUtils.renameFile(new File(path),
                                                    new File(MediaStorage.getDirectoryPath(9), tempName));
                                            dispatchResult(1, null, tempName, false, false);
                                            resetSelectionViews();
                                        } catch (StorageException e) {
                                            Main.logger.error(e);
                                        }
                                    }
                                });
                    } catch (StorageException e) {
                        Main.logger.error(e);
                    }
                }
            }
        }
    }

    /**
     * The selection is cleared before capture, so the captured photo becomes the only item once
     * onActivityResult runs.
     */
    @Override
    public void onCameraRequested() {
        resetSelectionViews();
        if (PermissionUtils.isPermissionGranted(8)) {
            launchCamera();
        } else {
            PermissionUtils.requestPermission(this, 8, 20);
        }
    }

    /**
     * Leaving the editor without saving drops the selection and returns to the previous screen.
     */
    @Override
    public void onEditorCancelled() {
        resetSelectionViews();
        fragmentManager.popBackStack();
    }

    /**
     * Marks the item as edited with a scale of zero. Later clicks then rename its stored file
     * instead of cropping it. The pop is immediate, so the editor is back before the method
     * returns.
     */
    @Override
    public void onImageSaved(long id) {
        GalleryLoader.galleryData.selectedPhotos.get(id).selected = true;
        GalleryLoader.galleryData.selectedPhotos.get(id).scale = 0;
        fragmentManager.popBackStackImmediate();
        currentFragment = new EditorFragment();
    }

    @Override
    public void onEditorClosed() {
        fragmentManager.popBackStack();
        resetSelectionViews();
    }

    /**
     * Confirmed items from an editor are delivered as they are, without the saving path.
     */
    @Override
    public void onItemsConfirmed(List<Photo> photos, boolean isCamera) {
        prepareSelectedItems(false, photos, isCamera);
    }

    /**
     * Confirm button. In edit mode it opens the editor that matches the mode. Otherwise it returns
     * the whole selection at once with result type 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.media_picker_toolbar_tik) {
            // This is the same editor choice as refreshSelection makes for action 1, including the
            // direct delivery below Jelly Bean.
            if (editMode) {
                if (isPhoto) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = EditorFragment.newInstance(action, displayName);
                    fragmentTransaction.replace(R.id.container, currentFragment);
                    fragmentTransaction.addToBackStack("editorFragment");
                    fragmentTransaction.commit();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = VideoEditorFragment.newInstance(action, displayName);
                    fragmentTransaction.replace(R.id.container, currentFragment);
                    fragmentTransaction.addToBackStack("videoEditorFragment");
                    fragmentTransaction.commit();
                } else {
                    prepareSelectedItems(false, new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values()), isCamera);
                }

            } else {
                // The last argument carries isPhoto, matching the last parameter name in the
                // interface.
                dispatchResult(0, new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values()), "", false, isPhoto);
                resetSelectionViews();
            }
        }
    }


    /**
     * Implemented by the parent fragment or host activity, as onAttach requires. It receives the
     * result type, the photos (null on the single-file paths), a caption or file name, and two
     * flags.
     */
    public interface PickerResultInteraction {
        void onPickerResult(int actionType, List<Photo> list, String caption, boolean isCamera, boolean isPhoto);
    }
}
