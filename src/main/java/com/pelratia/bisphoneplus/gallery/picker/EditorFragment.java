/*
 * Builds a pager and a bottom bar of five buttons in code, then fills the pager with one
 * ImageViewerFragment per photo from GalleryLoader.galleryData.selectedPhotos. The pages are
 * rebuilt from that shared map when the view is created and on every resume, so they follow
 * changes made by other screens. Clicks are forwarded to an EditorListener, taken from the parent
 * fragment first and from the activity second. The fragment itself neither sends nor crops
 * anything.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected photos one page each, before they are sent. The current photo can be
 * cropped; more can be added from the picker or taken with the camera. For action 1, and 3 when
 * taken with the camera, only the current photo is used, as a picture cut square.
 */
public final class EditorFragment extends AdjustTrackedFragment implements View.OnClickListener {
    private static final String KEY_ACTION = "action";
    private static final String KEY_DISPLAY_NAME = "displayName";

    ImagePagerAdapter adapter;
    private ViewPager pager;
    /**
     * photos and pages stay index-aligned: page i shows photos[i], which is what the pager
     * position means to crop and send.
     */
    private final List<Photo> photos = new ArrayList<>();
    /**
     * The same list object is handed to the adapter and is refilled in place rather than replaced.
     */
    private final List<ImageViewerFragment> pages = new ArrayList<>();
    private int action;
    private EditorListener listener;
    private Button cropButton, addButton, cameraButton, cancelButton, sendButton;

    public static EditorFragment newInstance(int action, String displayName) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ACTION, action);
        args.putString(KEY_DISPLAY_NAME, displayName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the action stays 0, and send then passes every photo on.
            action = getArguments().getInt(KEY_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(context);
        pager.setId(R.id.pager);
        // A height of 0 with weight 1 lets the pager take all the space the button bar leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancelButton = addButton(bar, getString(R.string.gallery_cancel));
        addButton = addButton(bar, getString(R.string.gallery));
        cameraButton = addButton(bar, getString(R.string.fragment_extra_camera_ripple_label));
        cropButton = addButton(bar, getString(R.string.gallery_crop_image_menu_crop));
        sendButton = addButton(bar, getString(R.string.call_send_upper_case));
        return root;
    }

    private Button addButton(LinearLayout bar, String label) {
        Button button = new Button(bar.getContext());
        button.setText(label);
        button.setOnClickListener(this);
        // Each button gets width 0 and weight 1, so the buttons share the bar equally.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ImagePagerAdapter(getChildFragmentManager(), pages);
        pager.setAdapter(adapter);
        refreshPages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A crop saved meanwhile marks its photo edited, so the pages are built again.
        refreshPages();
    }

    private void refreshPages() {
        // Before onViewCreated the adapter is null, and the shared data may not exist yet; in
        // either case the pages are left as they are.
        if (adapter == null || GalleryLoader.galleryData == null) {
            return;
        }
        photos.clear();
        pages.clear();
        // Page order follows the iteration order of selectedPhotos.
        photos.addAll(GalleryLoader.galleryData.selectedPhotos.values());
        for (Photo photo : photos) {
            pages.add(ImageViewerFragment.newInstance(photo, action));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements EditorListener takes priority over the activity. If
        // neither implements it, attaching fails at once.
        if (getParentFragment() instanceof EditorListener) {
            listener = (EditorListener) getParentFragment();
        } else if (context instanceof EditorListener) {
            listener = (EditorListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement EditorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are dropped by the check in onClick.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == cancelButton) {
            listener.onEditorCancelled();
        } else if (v == addButton) {
            listener.navigateBack();
        } else if (v == cameraButton) {
            listener.onCameraRequested();
        } else if (photos.isEmpty()) {
            listener.onEditorCancelled();
        } else if (v == cropButton) {
            listener.openCropFragment(pager.getCurrentItem());
        } else if (v == sendButton) {
            // Actions 1 and 3 pass only the current photo's id. Every other action passes a copy
            // of the whole list, not the fragment's own list.
            if (action == 1 || action == 3) {
                listener.onItemClicked(photos.get(pager.getCurrentItem()).id);
            } else {
                listener.onItemsSelected(new ArrayList<>(photos), false);
            }
        }
    }

    /**
     * The picker that hosts the editor.
     */
    public interface EditorListener {
        void openCropFragment(int position);

        void navigateBack();

        void onItemsSelected(List<Photo> photos, boolean isCamera);

        void onItemClicked(long id);

        void onCameraRequested();

        void onEditorCancelled();
    }
}
