/*
 * Shows the device's albums of one media kind in a two-column grid, plus a strip of thumbnails for
 * the photos already in the shared gallery selection, using the toolbar and spinner of a parent
 * MediaPickerFragment. The int argument either fixes the kind (0 photos, 1 videos) or, with 2,
 * leaves it to the spinner. The chosen kind is kept in isPhoto and saved across recreation. A
 * spinner change that alters the kind clears the shared selection, resets the thumbnails and
 * reloads albums through GalleryLoader.loadBuckets, whose result is handed to the adapter on the
 * view's thread. onResume reloads the albums every time, and a tapped album is reported to the
 * listener together with the current kind.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.adapter.FolderAdapter;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.GridSpacingDecoration;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public final class FolderPickerFragment extends AdjustTrackedFragment implements FolderAdapter.OnFolderClickListener {

    /**
     * Taken from the parent fragment, or from the context when there is no parent; null after
     * onDetach.
     */
    FolderPickerListener listener;
    boolean isPhoto = true;
    FolderAdapter adapter;

    /**
     * Read from the int argument "isPhoto", while the saved boolean uses the same key in the
     * saved-state bundle. Missing arguments leave 0, which means photos only.
     */
    int mode;

    /**
     * Null until the first loadBuckets result arrives; onFolderClick checks for that.
     */
    List<Album> folders;
    RecyclerView recyclerView;
    WrapContentGridLayoutManager layoutManager;

    private HorizontalScrollView thumbnailScroll;
    private LinearLayout thumbnailContainer;

    private Toolbar toolbar;
    private Spinner spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("isPhoto");
        }

        if (savedInstanceState != null) {
            isPhoto = savedInstanceState.getBoolean("isPhoto", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isPhoto", isPhoto);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = ((MediaPickerFragment) getParentFragment()).toolbar;
        // This screen shows the system gallery item; ItemPickerFragment hides it again.
        MenuItem lookForGalleryItem = toolbar.getMenu().findItem(R.id.open_system_gallery);
        if (lookForGalleryItem != null) {
            lookForGalleryItem.setVisible(true);
        }

        LinearLayout dropDownContaine = (LinearLayout) toolbar.findViewById(R.id.media_picker_toolbar_selected_relative);
        spinner = (Spinner) toolbar.findViewById(R.id.spinner_nav);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mode 0: photos only, 1: videos only, 2: chosen in the spinner
                final boolean wasPhoto = isPhoto;
                // A mode outside 0 to 2, or a spinner position above 1 in mode 2, keeps the
                // previous kind.
                switch (mode) {
                    case 0:
                        isPhoto = true;
                        break;
                    case 1:
                        isPhoto = false;
                        break;
                    case 2:
                        if (position == 0) {
                            isPhoto = true;
                        } else if (position == 1) {
                            isPhoto = false;
                        }
                        break;
                }
                // The listener hears the kind on every selection event, including one delivered
                // after a restore.
                if (listener != null) {
                    listener.onModeChanged(isPhoto);
                }
                // savedInstanceState belongs to this view's creation, so after a restore a
                // selection that keeps the kind returns here. The selection is kept, and
                // loadFolders still runs from onResume().
                if (savedInstanceState != null && wasPhoto == isPhoto)
                    return;

                // The selected photos and their per-bucket ids are cleared together. The strip and
                // the selection container are then reset before the new kind's albums load.
                GalleryLoader.galleryData.selectedPhotos.clear();
                GalleryLoader.galleryData.selectedIdsByBucket.clear();
                refreshThumbnails();
                dropDownContaine.setVisibility(View.GONE);
                loadFolders(isPhoto);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_folder_picker_gridView);

        thumbnailScroll = (HorizontalScrollView) view.findViewById(R.id.fragment_folder_picker_scrollView);
        thumbnailContainer = (LinearLayout) view.findViewById(R.id.fragment_folder_picker_linear);

        // Needs thumbnailScroll and thumbnailContainer to be found first.
        refreshThumbnails();

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        layoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // folders may still be null here; loadFolders later replaces the adapter's list and
        // notifies it.
        adapter = new FolderAdapter(getActivity(), folders, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the strip from scratch from the shared selection on each call, with one rounded
     * image per photo. An empty selection makes the scroll INVISIBLE, which keeps its space,
     * rather than GONE.
     */
    final void refreshThumbnails() {
        List<Photo> selectionModels = new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values());
        thumbnailContainer.removeAllViews();
        int size = selectionModels.size();

        if (size > 0)
            thumbnailScroll.setVisibility(View.VISIBLE);
        else
            thumbnailScroll.setVisibility(View.INVISIBLE);

        for (int i = 0; i < size; i++) {
            RoundedImageView imageView = (RoundedImageView) getActivity().getLayoutInflater()
                    .inflate(R.layout.rounded_image_radius_10, null)
                    .findViewById(R.id.avatar);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                    .getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // 6 dp on both sides, converted to pixels and truncated to int.
            layoutParams.setMargins((int) AppUtils.dpToPx(6), 0,
                    (int) AppUtils.dpToPx(6), 0);
            imageView.setLayoutParams(layoutParams);

            String path = selectionModels.get(i).path;
            ImageLoader.getInstance().loadUrl(imageView, path);

            // The tag is the index into this snapshot of the selection. The inflated image still
            // sits in its layout's root, so it is removed from there before addView, which would
            // throw IllegalStateException for a view that already has a parent.
            imageView.setTag(i);
            ((ViewGroup) imageView.getParent()).removeView(imageView);
            thumbnailContainer.addView(imageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts back this screen's toolbar state after another picker screen changed it, and
        // reloads the albums every time the screen resumes.
        spinner.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        toolbar.setBackgroundColor(ContextCompat.getColor(Main.appContext,
                R.color.colorPrimary));
        loadFolders(isPhoto);
        if (layoutManager != null)
            layoutManager.setSpanCount(2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the parent fragment, or the context when there is
        // no parent, has implemented the callback interface. If not, it throws an exception
        if (getParentFragment() == null) {
            if (context instanceof FolderPickerListener) {
                listener = (FolderPickerListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnItemInteractionListener");
            }
        } else {
            if (getParentFragment() instanceof FolderPickerListener) {
                listener = (FolderPickerListener) getParentFragment();
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnItemInteractionListener");
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid stays at two columns in every orientation.
        if (layoutManager != null)
            layoutManager.setSpanCount(2);
    }

    /**
     * The result arrives as an untyped object and is cast to List<Album>. The field is set inside
     * the callback, while the adapter change is posted to the RecyclerView so it runs on the UI
     * thread.
     */
    private void loadFolders(final boolean isPhoto) {
        GalleryLoader.loadBuckets(getContext(), isPhoto, res -> {
            folders = (List<Album>) res;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.folders = folders;
                    adapter.notifyDataSetChanged();
                }
            });
        });
    }

    @Override
    public void onFolderClick(int position) {
        // position indexes folders directly; the guard skips clicks while detached or before any
        // albums have loaded.
        if (listener != null && folders != null && folders.size() > 0) {
            listener.onFolderSelected(folders.get(position), isPhoto);
        }
    }

    /**
     * Implemented by the parent fragment or host. onModeChanged fires on spinner selections and
     * onFolderSelected on album taps.
     */
    interface FolderPickerListener {
        void onFolderSelected(Album folder, boolean isPhoto);

        void onModeChanged(boolean isPhoto);
    }
}
