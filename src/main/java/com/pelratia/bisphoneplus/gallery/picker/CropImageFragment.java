/*
 * Lets the user crop and rotate one photo from the shared gallery selection, chosen by the
 * "position" argument, using the toolbar of a parent MediaPickerFragment. onCreate resolves the
 * Photo, and onViewCreated sets up the toolbar menu, the seek bar and the CropImageView, then
 * starts loading the image from the photo's path. Tapping the confirm item shows a progress dialog
 * and asks the view for the cropped bitmap. onGetCroppedImageComplete saves that bitmap through
 * MediaStorage under the photo id, then on the main handler it dismisses the dialog and, if the
 * save succeeded, tells the parent CropFragmentListener.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.mediaEditor.imageCropper.CropImageView;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.CustomSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CropImageFragment extends AdjustTrackedFragment implements CropImageView.OnGetCroppedImageCompleteListener, CustomSeekBar.ValueListener{

    CropImageView cropImageView;
    /**
     * Cast from the parent fragment in onAttach; null again after onDetach.
     */
    CropFragmentListener listener;
    /**
     * Created only when the confirm item is tapped, which is why both save callbacks check it for
     * null.
     */
    ProgressDialog progressDialog;

    /**
     * Stays null when the selection is empty; onViewCreated then logs and skips loading the image.
     */
    Photo galleryItem;
    private int position, avatar;
    private boolean coverPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            avatar = getArguments().getInt("avatar");
            coverPhoto = getArguments().getBoolean("coverPhoto");
        }
        // The map values are copied into a list so a photo can be picked by index, and position
        // must be below the selection size or get throws IndexOutOfBoundsException. Example: three
        // selected photos and position 2 give the third value in the map's iteration order.
        List<Photo> selectionModels = new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values());
        if (selectionModels.size() > 0) {
            galleryItem = selectionModels.get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(View viewGroup, Bundle savedInstanceState) {
        super.onViewCreated(viewGroup, savedInstanceState);
        // Assumes the parent is a MediaPickerFragment; its toolbar is shared with the other picker
        // screens, so each setting below replaces what an earlier screen left.
        Toolbar toolbar =
                ((MediaPickerFragment) getParentFragment()).toolbar;
        toolbar.findViewById(R.id.media_picker_toolbar_selected_relative).setVisibility(View.GONE);

        toolbar.setTitle(getString(R.string.gallery_crop_image_menu_crop));
        toolbar.setTitleTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
        toolbar.setSubtitle("");

        // Cleared before inflating so items left by another picker screen don't stay next to the
        // crop item.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_crop_image_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.crop_image_ok) {
                    // Each tap makes a new dialog, and the save callback dismisses whichever one
                    // the field holds at that time.
                    progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
                    progressDialog.setMessage(getString(R.string.PleaseWait));
                    progressDialog.show();
                    // The bitmap comes back through onGetCroppedImageComplete, which is registered
                    // at the end of onViewCreated.
                    cropImageView.getCroppedImageAsync();
                    return true;
                }
                return false;
            }
        });

        Spinner spinner = (Spinner) toolbar.findViewById(R.id.spinner_nav);
        spinner.setVisibility(View.GONE);

        CustomSeekBar customSeekBar = (CustomSeekBar) viewGroup.findViewById(R.id.custom_seekbar);
        customSeekBar.setSeekbarChangeListener(CropImageFragment.this);

        cropImageView = (CropImageView) viewGroup.findViewById(R.id.cropImageView);
        // Example: avatar 1 with coverPhoto true fixes the ratio at 2; avatar 3 without coverPhoto
        // fixes whatever ratio the view already has; any other avatar value leaves the crop free.
        if (avatar == 1 || avatar == 3) {
            if (coverPhoto)
                cropImageView.setAspectRatio(2);
            cropImageView.setFixedAspectRatio(true);
        }

        // Returning here leaves the view empty and also skips registering this fragment as the
        // crop-complete listener.
        if (galleryItem == null) {
            Main.logger.error(new IllegalArgumentException("galleryItemModel is null and it is a wrong state. " +
                    "imagePosision: " + position + " and selectedGalleryModel size:" + GalleryLoader.galleryData
                    .selectedPhotos.size()));
            return;
        }
        File imageFile = new File(galleryItem.path);
        Uri imageUri = Uri.fromFile(imageFile);

        cropImageView.setImageUriAsync(imageUri);
        // The photo's scale field is applied as view rotation in degrees; 0 leaves the rotation
        // untouched.
        if(galleryItem.scale!=0)
            cropImageView.setRotation(galleryItem.scale);
        cropImageView.setOnGetCroppedImageCompleteListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception
        if (getParentFragment() instanceof CropFragmentListener) {
            listener = (CropFragmentListener) getParentFragment();
        } else {
            throw new RuntimeException(getParentFragment().toString() + " must implement OnCropImageFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onGetCroppedImageComplete(Bitmap bitmap) {
        try {
            // The bitmap is stored under the photo id as a string, with scale passed along. The
            // result is posted to the main handler because it touches the dialog and the listener.
            MediaStorage.saveBitmapAsync(bitmap, String.valueOf(galleryItem.id), galleryItem.scale,res -> Main.mainHandler.post(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The listener is set to null in onDetach(), so it may be gone by the time the save
                // finishes. It is told only when the save worked.
                if (listener != null && res) {
                    listener.onImageSaved(galleryItem.id);
                }

            }));
        } catch (StorageException e) {
            // Logged and the dialog dismissed; the listener is not told.
            Main.logger.error(e);
            Main.mainHandler.post(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onValueChanged(int degrees) {
        // The seek bar value goes to the crop view as degrees, separately from the view rotation
        // set from scale in onViewCreated.
        cropImageView.setRotatedDegrees(degrees);
    }

    /**
     * The parent fragment must implement this, or onAttach throws.
     */
    public interface CropFragmentListener {
        void onImageSaved(long id);
    }
}
