/*
 * Binds photos into square grid cells and toggles their membership in
 * GalleryLoader.galleryData.selectedPhotos, a shared map keyed by photo id. ExtraOptionsFragment
 * sets photos and itemSize and then calls notifyDataSetChanged. Each cell is sized in
 * onCreateViewHolder, and its tick is taken from the map in onBindViewHolder. A tap adds or
 * removes the photo, up to maxSelectionCount, and reports every tap to the SelectionListener.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;

import java.util.List;

final class ExtraPhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	// Internal variable
	private LayoutInflater inflater;
	private Context context;
	private SelectionListener selectionListener;
	private int columnCount;
	List<Photo> photos = null;
	int itemSize;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
		Photo photo = photos.get(viewHolder.getAdapterPosition());
		ImageLoader.getInstance().load(viewHolder.photoImage, photo.path, itemSize, itemSize, true, true);
		// The tick comes from the shared map, so a photo selected elsewhere also shows as ticked
		// here.
		if (GalleryLoader.galleryData.selectedPhotos.get(photos.get(viewHolder.getAdapterPosition()).id) != null)
		{
			if (columnCount != 1)
			{
				viewHolder.checkBox.setImageResource(R.drawable.ic_tick_selected_photo);
			}
		}
		else
		{
			viewHolder.checkBox.setImageResource(R.drawable.ic_extra_circle_indicator);
		}
	}

	// Internal constructor
	ExtraPhotoGridAdapter(final Context context, final SelectionListener listener)
	{
		super();

		selectionListener = listener;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Two columns select multiple photos, capped at ten; both values are set only here.
		columnCount = 2;
		maxSelectionCount = 10;
	}

	// Overridden methods
	@Override
	public final int getItemCount()
	{
		// Before the first album arrives, photos is null and the grid shows no cells.
		if (photos == null) return 0;
		else return photos.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		// Inflate a new view from given XML
		final View view = inflater.inflate(R.layout.extra_photo_grid_item, parent, false);
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Cells are square at itemSize, so it must be set before holders are created; recycled
		// holders keep the size they were created with.
		layoutParams.width = itemSize;
		layoutParams.height = itemSize;
		view.setLayoutParams(layoutParams);

		// Return a new view holder with the given view
		return new PhotoViewHolder(view);
	}

	public interface SelectionListener
	{
		void onSelectionChanged();
	}

	private int maxSelectionCount;

	final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		// Internal variable
		ImageView photoImage;
		ImageView checkBox;
		View itemView;

		PhotoViewHolder(final View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			itemView.setOnClickListener(this);
			photoImage = (ImageView) itemView.findViewById(R.id.gallery_photo_grid_item_imageView);
			checkBox = (ImageView) itemView.findViewById(R.id.gallery_item_checkbox);
		}

		@Override
		public final void onClick(final View v)
		{
			int pos = getAdapterPosition();
			// With one column, a tap always adds the photo and never removes it.
			if (columnCount == 1)
			{
				GalleryLoader.galleryData.selectedPhotos.put(photos.get(pos).id, photos.get(pos));
			}
			else
			{
				// Otherwise a tap toggles. A selected photo is removed, and an unselected one is
				// added only while fewer than maxSelectionCount are selected; at 10 the formatted
				// limit message is shown instead.
				if (GalleryLoader.galleryData.selectedPhotos.containsKey(photos.get(pos).id))
				{
					checkBox.setImageResource(R.drawable.ic_extra_circle_indicator);
					GalleryLoader.galleryData.selectedPhotos.remove(photos.get(pos).id);
				}
				else if (GalleryLoader.galleryData.selectedPhotos.size() < maxSelectionCount)
				{
					checkBox.setImageResource(R.drawable.ic_tick_selected_photo);
					GalleryLoader.galleryData.selectedPhotos.put(photos.get(pos).id, photos.get(pos));
				}
				else
				{
					Main.showMessage(String.format(context.getString(R.string.gallery_you_can_only_pick), maxSelectionCount));
				}
			}
			// The listener hears every tap, including one refused at the cap.
			selectionListener.onSelectionChanged();
		}
	}
}
