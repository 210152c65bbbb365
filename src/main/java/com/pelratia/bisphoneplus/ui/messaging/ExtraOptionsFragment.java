/*
 * Shows the attachment panel of a chat: a grid of recent photos plus file, location, camera and
 * gallery buttons. Permission code 5 gates album loading. onCreate either loads album buckets or
 * requests the permission, and onRequestPermissionsResult maps request codes 11, 12 and 13 back to
 * reloading and, for 12 and 13, to resuming the tapped action. Albums arrive asynchronously in
 * onResult, which fills ExtraPhotoGridAdapter from the first album. Pickers are handed to
 * ExtraOptionsListener rather than shown directly, and grid selection changes reach it as
 * onSelectionCleared.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.util.List;

public final class ExtraOptionsFragment extends AdjustTrackedFragment implements View.OnClickListener, Callback2, ExtraPhotoGridAdapter.SelectionListener
{

	// Internal variable
	ExtraPhotoGridAdapter adapter;
	/**
	 * Width in pixels from the parentWidth argument; it drives both the column count and the
	 * square cell size.
	 */
	private int parentWidth;
	private String displayName;
	private CustomRecycleView recyclerView;
	private LinearLayout cameraOverlay;
	/**
	 * Must be set before the grid reports a selection change or the camera button is tapped,
	 * because those paths call it without a null check.
	 */
	ExtraOptionsListener listener;

	@Override
	public final void onResult(final Object result)
	{
		// Album results from GalleryLoader.loadBuckets arrive here. Nothing changes unless isAdded()
		// returns true.
		final List<Album> albums = (List<Album>) result;
		if (isAdded())
		{
			// A null or empty list shows the grid's empty view; otherwise only the first album is
			// displayed.
			if (albums == null || albums.size() == 0)
			{
				recyclerView.setEmptyViewVisibility(View.VISIBLE);
			}
			else if (adapter != null && albums.get(0) != null)
			{
				final List<Photo> photos = albums.get(0).photos;
				// With parentWidth 1080 and 4 columns, each cell is 1080 / 4 = 270 px square;
				// integer division drops any remainder.
				final int itemSize = parentWidth / getGridColumnCount();
				// The adapter receives the album's own list reference, which is not copied.
				adapter.photos = photos;
				adapter.itemSize = itemSize;
				adapter.notifyDataSetChanged();
			}
		}
	}

	public interface ExtraOptionsListener
	{
		void showFragment(Fragment fragment);

		void onSelectionCleared();
	}

	// Overridden methods
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Load arguments
		if (getArguments() != null)
		{
			displayName = getArguments().getString("displayName");
			parentWidth = getArguments().getInt("parentWidth");
		}

		// Without the permission, request 11 is issued and loading moves to
		// onRequestPermissionsResult.
		if (PermissionUtils.isPermissionGranted(5))
		{
			GalleryLoader.loadBuckets(getContext(), true, this);
		}
		else
		{
			PermissionUtils.requestPermission(this, 5, 11);
		}
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grant array, as Android delivers when the request is interrupted, is ignored;
		// only the first grant is checked below.
		if (grantResults.length == 0) return;

		switch (requestCode)
		{
			// Request 11 comes from onCreate, 13 from the file button and 12 from the gallery
			// button. Each reloads albums on grant, and 12 and 13 also continue the action that
			// was tapped.
			case 11:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					GalleryLoader.loadBuckets(getContext(), true, this);
				}
				break;
			case 13:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					GalleryLoader.loadBuckets(getContext(), true, this);
					pickFile();
				}
				break;
			case 12:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					GalleryLoader.loadBuckets(getContext(), true, this);
					pickFromGallery();
				}
				break;
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_extra, container, false);
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// This fragment handles clicks for all six buttons and for the camera overlay itself.
		view.findViewById(R.id.fragment_extra_file_ripple).setOnClickListener(this);
		view.findViewById(R.id.fragment_extra_location_ripple).setOnClickListener(this);
		view.findViewById(R.id.fragment_extra_camera_ripple).setOnClickListener(this);
		view.findViewById(R.id.fragment_extra_gallery_ripple).setOnClickListener(this);
		cameraOverlay = (LinearLayout) view.findViewById(R.id.fragment_extra_camera_overlay);
		cameraOverlay.setOnClickListener(this);
		view.findViewById(R.id.fragment_extra_camera_photo_ripple).setOnClickListener(this);
		view.findViewById(R.id.fragment_extra_camera_video_ripple).setOnClickListener(this);
		// This column count must match the one onResult uses for cell size; both derive from
		// parentWidth.
		WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), getGridColumnCount());
		TextView emptyView = (TextView) view.findViewById(R.id.fragment_extra_empty_view);
		recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_extra_recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setEmptyView(emptyView);
		// Album results that arrive before this point are dropped by the adapter null check in
		// onResult.
		adapter = new ExtraPhotoGridAdapter(getActivity(), this);
		recyclerView.setAdapter(adapter);
	}

	private int getGridColumnCount()
	{
		final int columnWidth = Main.appContext.getResources().getDimensionPixelSize(R.dimen.extra_fragment_grid_view_entry_size);
		final int spacing = Main.appContext.getResources().getDimensionPixelSize(R.dimen.extra_fragment_grid_view_spacing);
		// One leading spacing is removed, then each column takes entry size plus spacing. With
		// width 1080, entry 250 and spacing 10: (1080 - 10) / (250 + 10) = 4 columns.
		return (parentWidth - spacing) / (columnWidth + spacing);
	}

	// Overridden methods
	@Override
	public final void onSelectionChanged()
	{
		// Every grid change, adding or removing, is forwarded as onSelectionCleared.
		listener.onSelectionCleared();
	}

	@Override
	public final void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.fragment_extra_file_ripple:
				// File and gallery share one pattern: without permission the request code records
				// which action to resume, and with it the picker opens at once.
				if (!PermissionUtils.isPermissionGranted(5))
				{
					PermissionUtils.requestPermission(this, 5, 13);
				}
				else
				{
					pickFile();
				}
				break;
			case R.id.fragment_extra_location_ripple:
				new LocationPickerFragment().show(getFragmentManager(), "");
				break;
			case R.id.fragment_extra_camera_ripple:
				// The selection is cleared before the overlay opens. The overlay hides after a
				// photo or video choice, or after a tap on itself.
				clearSelection();
				cameraOverlay.setVisibility(View.VISIBLE);
				break;
			case R.id.fragment_extra_gallery_ripple:
				if (!PermissionUtils.isPermissionGranted(5))
				{
					PermissionUtils.requestPermission(this, 5, 12);
				}
				else
				{
					pickFromGallery();
				}
				break;
			case R.id.fragment_extra_camera_photo_ripple:
				openCamera(true);
				cameraOverlay.setVisibility(View.GONE);
				break;
			case R.id.fragment_extra_camera_video_ripple:
				openCamera(false);
				cameraOverlay.setVisibility(View.GONE);
				break;
			case R.id.fragment_extra_camera_overlay:
				cameraOverlay.setVisibility(View.GONE);
				break;
		}
	}

	private void pickFromGallery()
	{
		clearSelection();
		// The selection is cleared before the full gallery picker opens with the chat's display
		// name.
		final MediaPickerFragment fragment = MediaPickerFragment.newInstance(displayName, 2, 2, false, true, null, false);
		if (listener != null) listener.showFragment(fragment);
	}

	private void pickFile()
	{
		// The picker is shown only when a listener is set; otherwise the tap does nothing.
		if (listener != null) listener.showFragment(new FilePickerFragment());
	}

	private void clearSelection()
	{
		// Empties the selection map shared through GalleryLoader, tells the listener, and redraws
		// the grid so each cell rebinds from the emptied map.
		GalleryLoader.galleryData.selectedPhotos.clear();
		GalleryLoader.galleryData.selectedPhotos.clear();
		listener.onSelectionCleared();
		adapter.notifyDataSetChanged();
	}

	private void openCamera(final boolean takePhoto)
	{
		// Photo passes 0 and video passes 1 as the third argument; the remaining arguments are the
		// same for both.
		MediaPickerFragment fragment = MediaPickerFragment.newInstance(displayName, 0, takePhoto ? 0 : 1, true, true, null, false);
		if (listener != null) listener.showFragment(fragment);
	}
}
