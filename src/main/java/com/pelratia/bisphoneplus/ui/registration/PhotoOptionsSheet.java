/*
 * Shows a bottom sheet with camera and gallery options, plus a delete option when the arguments
 * enable it. The values packed by newInstance are read into fields in onCreate and passed on to a
 * MediaPickerFragment, which is shown as a child of this sheet. The picker reports back through
 * onPickerResult, which forwards the temp name and cover flag to the host's callback and then
 * dismisses the sheet. Choosing the gallery may first go through a permission request, which
 * resumes in onRequestPermissionsResult.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.util.List;

public final class PhotoOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener, MediaPickerFragment.PickerResultInteraction {

    /**
     * Argument key for showing the delete row. newInstance does not set it, so the row appears
     * only when the caller puts true under this key in the arguments bundle.
     */
    public static String deleteEnableKey = "deleteEnable";

    /**
     * Assigned by the host after creation and set to null in onDetach, so picker results that
     * arrive after detachment are dropped.
     */
    public PhotoActionListener callback;
    private int action, type;
    private String tempName;
    private boolean coverPhoto;

    /**
     * type is always stored as 0 here, so onCreate's default for it only matters for bundles built
     * elsewhere.
     */
    public static PhotoOptionsSheet newInstance(final int action, final String tempName, final boolean coverPhoto) {
        final PhotoOptionsSheet sheet = new PhotoOptionsSheet();
        final Bundle b = new Bundle();
        b.putInt("action", action);
        b.putInt("type", 0);
        b.putString("tempName", tempName);
        b.putBoolean("isCoverPhoto", coverPhoto);
        sheet.setArguments(b);
        return sheet;
    }

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        if (getArguments() != null) {
            // A bundle without "action" falls back to 1. A missing tempName or cover flag leaves
            // the fields at null and false.
            action = getArguments().getInt("action", 1);
            type = getArguments().getInt("type", 0);
            if (getArguments().containsKey("tempName"))
                tempName = getArguments().getString("tempName");
            if (getArguments().containsKey("isCoverPhoto"))
                coverPhoto = getArguments().getBoolean("isCoverPhoto", false);

        }
    }

    @Override public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_registration_bottom_sheet, null);
        dialog.setContentView(contentView);
        // Expand the sheet fully once it has been laid out
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // design_bottom_sheet is the frame that BottomSheetDialog wraps around the
                // content. This listener stays registered, so every layout pass forces the sheet
                // back to expanded rather than half-peeking.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog)getDialog()).findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        contentView.findViewById(R.id.register_profile_bottom_sheet_camera).setOnClickListener(this);
        contentView.findViewById(R.id.register_profile_bottom_sheet_gallery).setOnClickListener(this);
        contentView.findViewById(R.id.register_profile_bottom_sheet_delete).setOnClickListener(this);
        if (getArguments() != null && getArguments().getBoolean(deleteEnableKey, false))
            contentView.findViewById(R.id.register_profile_bottom_sheet_delete).setVisibility(View.VISIBLE);
        // The content view's parent is that same sheet frame, and its CoordinatorLayout params
        // carry the BottomSheetBehavior. Installing the callback there is what turns a swipe to
        // hidden into a dismiss.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onDetach() {
        super.onDetach();
        callback = null;
    }

    // Dismisses the dialog once the sheet has been swiped away
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(final View bottomSheet, final int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                PhotoOptionsSheet.this.dismiss();
        }

        @Override public void onSlide(final View bottomSheet, final float slideOffset) {
        }
    };

    @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers an empty result array. Returning here keeps
        // the index below from throwing.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            case 11: {
                // Only the first grant result is checked, since the gallery branch asks for a
                // single permission.
                final boolean all_success = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (all_success) {
                    // The result can arrive after the host detached or began finishing. Showing a
                    // child fragment is only attempted while the sheet is still attached and a
                    // callback still exists.
                    if (callback != null && isAdded() && !getActivity().isFinishing()) {
                        openGallery();
                    }
                }
                break;
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_profile_bottom_sheet_camera: {
                // The fourth picker argument is true here and false in openGallery. That flag is
                // the only difference between the camera launch and the gallery launch.
                MediaPickerFragment.newInstance(null, action, type, true, false, tempName, coverPhoto).show(getChildFragmentManager(), "");
                break;
            }
            case R.id.register_profile_bottom_sheet_gallery: {
                if (!PermissionUtils.isPermissionGranted(5)) {
                    // Request code 11 is what onRequestPermissionsResult matches to reopen the
                    // gallery once the permission is granted.
                    PermissionUtils.requestPermission(this, 5, 11);
                    break;
                } else openGallery();
                break;
            }
            case R.id.register_profile_bottom_sheet_delete: {
                callback.onDeleteRequested();
                break;
            }
        }
    }

    private void openGallery() {
        MediaPickerFragment.newInstance(null, action, type, false, false, tempName, coverPhoto).show(getChildFragmentManager(), "");
    }

    public interface PhotoActionListener {
        void onPhotoSaved(final String path, final boolean coverPhoto);
        void onDeleteRequested();
    }

    /**
     * Only tempName and coverPhoto are forwarded; the result code, photo list and sticker flag are
     * ignored. The sheet dismisses even when no callback is set.
     */
    @Override public void onPickerResult(final int videoResult, final List<Photo> paths, final String tempName, final boolean coverPhoto, final boolean isSticker) {
        if (callback != null) {
            callback.onPhotoSaved(tempName, coverPhoto);
        }
        dismiss();
    }
}
