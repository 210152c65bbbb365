/*
 * Shows the items of one Album in a three-column grid through PhotoAdapter, with a strip of
 * thumbnails for the shared gallery selection, and reuses the toolbar of a parent
 * MediaPickerFragment. The album, actionType and media kind come from the arguments on first
 * creation and from the saved state after a restore, and they are passed to the adapter unchanged.
 * When the adapter reports a selection change, the strip is rebuilt first and then the parent
 * ItemPickerListener is told. The toolbar shows the album name as its title and hides the spinner
 * and the system gallery item. It shows the selection container only while items are selected.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.adapter.PhotoAdapter;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.GridSpacingDecoration;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public final class ItemPickerFragment extends AdjustTrackedFragment implements PhotoAdapter.OnSelectionChangedListener {
    PhotoAdapter itemAdapter;
    WrapContentGridLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private HorizontalScrollView thumbnailScroll;
    private LinearLayout thumbnailContainer;

    /**
     * Set from the parent in onAttach. onItemSelectionChanged calls it without a null check, so it
     * expects selection changes only while the fragment is attached.
     */
    private ItemPickerListener listener;
    private Toolbar toolbar;

    private Album folder;
    private int actionType;
    private boolean isPhoto;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the arguments, so onCreate can read either bundle in the same way.
        outState.putParcelable("folders", folder);
        outState.putInt("actionType", actionType);
        outState.putBoolean("isPhoto", isPhoto);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the values come from getArguments(). After a restore they come from the keys
        // written in onSaveInstanceState(Bundle), which must stay the same three names.
        if (savedInstanceState == null) {
            Bundle extras = getArguments();

            if (extras != null) {
                folder = extras.getParcelable("folders");
                actionType = extras.getInt("actionType");
                isPhoto = extras.getBoolean("isPhoto");
            }

        } else {
            folder = savedInstanceState.getParcelable("folders");
            actionType = savedInstanceState.getInt("actionType");
            isPhoto = savedInstanceState.getBoolean("isPhoto");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = ((MediaPickerFragment) getParentFragment()).toolbar;

        // When the system gallery item exists it is only hidden; when it is missing, every menu
        // item is removed instead.
        MenuItem lookForGalleryItem = toolbar.getMenu().findItem(R.id.open_system_gallery);
        if (lookForGalleryItem != null) {
            lookForGalleryItem.setVisible(false);
        } else {
            toolbar.getMenu().clear();
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(Main.appContext, R.color.white));

        toolbar.findViewById(R.id.spinner_nav).setVisibility(View.GONE);
        LinearLayout dropDownContaine = (LinearLayout) toolbar.findViewById(R.id.media_picker_toolbar_selected_relative);
        // Example: two selected items with actionType 0 show the container; with actionType 1 it
        // stays hidden whatever is selected.
        if (GalleryLoader.galleryData.selectedPhotos.size() != 0 && actionType != 1)
            dropDownContaine.setVisibility(View.VISIBLE);
        else
            dropDownContaine.setVisibility(View.GONE);
        // folder must be non-null here. It is set only from the bundles read in onCreate(Bundle).
        toolbar.setTitle(folder.name);
        toolbar.setSubtitle("");

        thumbnailScroll = (HorizontalScrollView) view.findViewById(R.id.fragment_item_picker_scrollView);
        thumbnailContainer = (LinearLayout) view.findViewById(R.id.fragment_item_picker_linear);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_item_picker_gridView);

        recyclerView.addItemDecoration(new GridSpacingDecoration((byte) 0));
        recyclerView.setHasFixedSize(true);
        // Three columns, the same count that updateSpanCount reapplies.
        layoutManager = new WrapContentGridLayoutManager(getActivity(), 3);

        // The column count is set before the manager is attached. onResume() and configuration changes
        // set it again.
        updateSpanCount();

        // The adapter gets the album, actionType, kind and this fragment as its selection
        // listener.
        itemAdapter = new PhotoAdapter(getActivity(), folder, actionType, isPhoto, this);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setLayoutManager(layoutManager);
        refreshThumbnails();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSpanCount();
        toolbar.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
    }

    /**
     * The strip is rebuilt before the listener runs, so it already reflects the new selection.
     */
    @Override
    public void onItemSelectionChanged() {
        refreshThumbnails();
        listener.onSelectionChanged();
    }

    /**
     * Works the same way as the strip in FolderPickerFragment: it is cleared and refilled from the
     * shared selection on every call and made INVISIBLE when the selection is empty.
     */
    private void refreshThumbnails() {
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
            layoutParams.setMargins((int) AppUtils.dpToPx(6), 0,
                    (int) AppUtils.dpToPx(6), 0);
            imageView.setLayoutParams(layoutParams);

            String path = selectionModels.get(i).path;
            ImageLoader.getInstance().loadUrl(imageView, path);

            // Each image is detached from its inflated root before addView, which would throw
            // IllegalStateException for a view that already has a parent.
            imageView.setTag(i);
            ((ViewGroup) imageView.getParent()).removeView(imageView);
            thumbnailContainer.addView(imageView);
        }
    }

    /**
     * Always three columns, so the calls from onResume and onConfigurationChanged just put three
     * back.
     */
    private void updateSpanCount() {
        layoutManager.setSpanCount(3);
    }

    /**
     * Only a parent fragment is accepted; unlike FolderPickerFragment, there is no fallback to the
     * context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception
        if (getParentFragment() instanceof ItemPickerListener) {
            listener = (ItemPickerListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnItemInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the parent fragment to hear that the selection changed.
     */
    public interface ItemPickerListener {
        void onSelectionChanged();
    }
}
