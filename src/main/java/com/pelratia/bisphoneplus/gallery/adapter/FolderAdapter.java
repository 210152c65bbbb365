/*
 * Shows gallery folders in a RecyclerView grid, each cell with its photo count, name, first-photo
 * thumbnail and how many of its photos are selected. The selected count comes from the shared
 * GalleryLoader.galleryData: every selected id is held in the all-images bucket list, and that
 * list is matched against the folder's photo ids. Tapping a cell reports its adapter position to
 * the OnFolderClickListener.
 */
package com.pelratia.bisphoneplus.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FolderAdapter extends RecyclerView.Adapter {
    public List<Album> folders;
    private OnFolderClickListener listener;
    private LayoutInflater inflater;
    private Context context;

    public FolderAdapter(Context context, List<Album> folders, OnFolderClickListener listener) {
        this.folders = folders;
        this.listener = listener;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null folder list is shown as an empty grid.
        if (folders == null) {
            return 0;
        }

        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(inflater.inflate(R.layout.gallery_folder_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        // For positions past the end of the list, the recycled cell's views are left as they were.
        if (position < folders.size()) {
            Album folder = folders.get(viewHolder.getAdapterPosition());
            List<Photo> images = folder.photos;
            int count = 0;

            // The number is formatted with the default locale, so its digits follow the user's
            // locale settings.
            viewHolder.count.setText(String.format(Locale.getDefault(), "%d", folders.get(viewHolder.getAdapterPosition()).photos.size()));
            viewHolder.folderName.setText(folders.get(viewHolder.getAdapterPosition()).name);

            // The list size is used directly only when this folder is the all-images bucket and
            // that bucket has an entry. Every other folder is counted by intersection.
            if (!GalleryLoader.galleryData.selectedIdsByBucket.containsKey(folders.get(viewHolder.getAdapterPosition()).name) ||
                    !TextUtils.equals(folders.get(viewHolder.getAdapterPosition()).name, context.getString(R.string.ALL_IMAGE_BUCKET_NAME))) {

                if (GalleryLoader.galleryData.selectedIdsByBucket.containsKey(context.getString(R.string.ALL_IMAGE_BUCKET_NAME))) {
                    List<Long> mainList = GalleryLoader.galleryData.selectedIdsByBucket.get(context.getString(R.string.ALL_IMAGE_BUCKET_NAME));
                    if (mainList == null)
                        mainList = new ArrayList<>();
                    // Counts the folder photos whose id appears in the all-images selected list by
                    // comparing every pair, which takes m × n steps. For example, selected ids [5,
                    // 9] and folder ids [9, 12] give a count of 1. The Long element is unboxed for
                    // ==, so ids are compared by value.
                    for (int i = 0; i < mainList.size(); i++) {
                        for (int j = 0; j < folders.get(viewHolder.getAdapterPosition()).photos.size(); j++) {
                            if (mainList.get(i) == folders.get(viewHolder.getAdapterPosition()).photos.get(j).id)
                                ++count;
                        }
                    }
                }

            } else {
                // Here the folder is the all-images bucket, so every id in its list counts.
                count = GalleryLoader.galleryData.selectedIdsByBucket.get(context.getString(R.string.ALL_IMAGE_BUCKET_NAME)).size();

            }
            // The badge also stays hidden when selectedPhotos is empty, even if the bucket lists
            // still hold ids. INVISIBLE keeps the cell's layout unchanged.
            if (count != 0 && GalleryLoader.galleryData.selectedPhotos.size() != 0) {
                viewHolder.countPerFolder.setText(String.valueOf(count));
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.countPerFolder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.INVISIBLE);
                viewHolder.countPerFolder.setVisibility(View.INVISIBLE);
            }
            // Loads a square thumbnail half the dialog width, e.g. 720 → 360 px. An empty folder
            // loads nothing and shows no thumbnail.
            if (images.size() > 0) {
                ImageLoader.getInstance().load(viewHolder.thumbnail,images.get(0).path,
                        (int)(AppUtils.getDialogWidth()/2.0F),(int)(AppUtils.getDialogWidth()/2.0F), true, true);
            } else {
                viewHolder.thumbnail.setImageDrawable(null);
            }
        }

    }

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    /**
     * Holds one folder cell's views and forwards taps to the listener.
     */
    final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView count;
        TextView folderName;
        TextView divider;
        TextView countPerFolder;
        ImageView thumbnail;

        FolderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnail = (ImageView) itemView.findViewById(R.id.gallery_grid_item_imageView);
            count = (TextView) itemView.findViewById(R.id.gallery_grid_item_count);
            folderName = (TextView) itemView.findViewById(R.id.gallery_grid_item_folder_name);
            divider = (TextView) itemView.findViewById(R.id.gallery_grid_item_divider);
            countPerFolder = (TextView) itemView.findViewById(R.id.gallery_grid_item_count_per_folder);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative when the cell is no longer bound to a position, so
            // the tap is dropped; the same happens when there is no listener.
            if (getAdapterPosition() < 0 || listener == null) return;

            listener.onFolderClick(getAdapterPosition());
        }
    }
}
