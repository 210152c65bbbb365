/*
 * Shows one album's photos or videos as a selectable grid and writes selections into the shared
 * GalleryLoader.galleryData. Binding loads each thumbnail, optionally reads a video's duration,
 * and chooses the checkbox icon by whether the photo's id is in selectedPhotos. In mode 1 a tap
 * adds the photo outright; otherwise it toggles the photo. Either way it updates selectedPhotos
 * and the id list stored under the all-images bucket name, then notifies the
 * OnSelectionChangedListener.
 */
package com.pelratia.bisphoneplus.gallery.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAdapter extends RecyclerView.Adapter {
    private List<Photo> photos;
    private Album album;
    private OnSelectionChangedListener listener;
    private Context context;
    private LayoutInflater inflater;
    private boolean hideDuration;
    private int maxSelection;
    private int mode;

    public PhotoAdapter(Context context, Album album, int mode, boolean hideDuration, OnSelectionChangedListener listener) {
        this.photos = album.photos;
        this.album = album;
        this.listener = listener;
        this.hideDuration = hideDuration;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        // Mode 1 allows one item, and mode 2 allows 10 when durations are hidden and 1 otherwise.
        // Any other mode leaves maxSelection at 0, so in the toggle path every new selection hits
        // the limit alert.
        switch (mode) {
            case 1:
                maxSelection = 1;
                break;
            case 2:
                if (hideDuration) {
                    maxSelection = 10;
                } else {
                    maxSelection = 1;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (photos == null) {
            return 0;
        }

        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(inflater.inflate(R.layout.gallery_photo_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        Photo photo = photos.get(viewHolder.getAdapterPosition());

        // The cast applies before the division, so the size is integer-divided by 3: for example,
        // 720 gives a 240 px square.
        ImageLoader.getInstance().load(viewHolder.thumbnail, photo.path,(int)AppUtils.getDialogWidth()/3,(int)AppUtils.getDialogWidth()/3, true, true);

        if (hideDuration) {
            viewHolder.videoThumbnail.setVisibility(View.INVISIBLE);
        } else {
            String duration;
            viewHolder.videoThumbnail.setVisibility(View.VISIBLE);

            // The duration is read from the file on every bind while durations are shown.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(photo.path);
                // A missing duration gives null, which parseLong rejects, so control falls to the
                // catch.
                long timeInMillisec = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                long totalSeconds = timeInMillisec / 1000;
                long hours = totalSeconds / 3600;
                long minutes = (totalSeconds - hours * 3600) / 60;
                // For example, 3725000 ms is 3725 s, which gives 1 h, (3725 − 3600) / 60 = 2 min
                // and 3725 − 3720 = 5 s, shown as 1:2:5. 95000 ms gives 1:35. The parts are not
                // zero-padded.
                long seconds = totalSeconds - (hours * 3600 + minutes * 60);

                duration = hours > 0 ? hours + ":" + minutes + ":" + seconds : minutes + ":" + seconds;
                viewHolder.duration.setText(duration);

            } catch (Exception e) {
                // Any failure, such as an unreadable path, shows the placeholder instead of a
                // duration.
                viewHolder.duration.setText("xx:xx");
            } finally {
                // Errors from release are swallowed so they can't escape onBindViewHolder.
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }

        }

        // In mode 1 a selected item's icon isn't set here, so it keeps whatever the recycled view
        // last showed.
        if (GalleryLoader.galleryData.selectedPhotos.get(photos.get(viewHolder.getAdapterPosition()).id) != null) {

            if (mode != 1)
                viewHolder.checkbox.setImageResource(R.drawable.ic_tick_selected_photo);
        } else {
            viewHolder.checkbox.setImageResource(R.drawable.ic_extra_circle_indicator);
        }

    }

    public interface OnSelectionChangedListener {
        void onItemSelectionChanged();
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        ImageView checkbox;
        TextView duration;
        RelativeLayout videoThumbnail;
        View itemView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            thumbnail = (ImageView) itemView.findViewById(R.id.gallery_photo_grid_item_imageView);
            checkbox = (ImageView) itemView.findViewById(R.id.gallery_item_checkbox);
            videoThumbnail = (RelativeLayout) itemView.findViewById(R.id.gallery_photo_grid_item_video_thumbnail);
            duration = (TextView) itemView.findViewById(R.id.gallery_photo_grid_item_video_length);
        }

        @Override
        public void onClick(View v) {
            // A negative position means the cell is no longer bound, so the tap is ignored.
            int index = getAdapterPosition();
            if (index < 0) return;

            // Mode 1 adds the photo without checking the limit, without removing earlier picks,
            // and without touching the bucket lists or the checkbox.
            if (mode == 1) {
                GalleryLoader.galleryData.selectedPhotos.put(photos.get(index).id, photos.get(index));
            } else {

                // If the photo is already selected, it is deselected by dropping its id from
                // selectedPhotos and from the all-images list.
                if (GalleryLoader.galleryData.selectedPhotos.containsKey(photos.get(index).id)) {
                    checkbox.setImageResource(R.drawable.ic_extra_circle_indicator);

                    GalleryLoader.galleryData.selectedPhotos.remove(photos.get(index).id);

                    // Both branches edit the list stored under the all-images name, because
                    // album.name equals that name in the first branch. Selected ids are kept in
                    // that single list whatever folder they came from.
                    if (TextUtils.equals(album.name, context.getString(R.string.ALL_IMAGE_BUCKET_NAME))) {
                        // This assumes the all-images list exists; the select branch below creates
                        // it when it is missing.
                        List<Long> selecetdMainList = GalleryLoader.galleryData.selectedIdsByBucket.get(album.name);
                        if (selecetdMainList.contains(photos.get(index).id)) {
                            // The long id is boxed to Long and picks remove(Object), because long
                            // can't narrow to the remove(int) index overload, so the id is removed
                            // by value.
                            selecetdMainList.remove(photos.get(index).id);
                            GalleryLoader.galleryData.selectedIdsByBucket.put(album.name, selecetdMainList);
                        }
                    } else {
                        List<Long> selecetdMainList = GalleryLoader.galleryData.selectedIdsByBucket.get(context.getString(R.string.ALL_IMAGE_BUCKET_NAME));
                        if (selecetdMainList.contains(photos.get(index).id)) {
                            selecetdMainList.remove(photos.get(index).id);
                            GalleryLoader.galleryData.selectedIdsByBucket.put(context.getString(R.string.ALL_IMAGE_BUCKET_NAME), selecetdMainList);
                        }
                    }

                } else {
                    // A new selection is allowed only while the count is below maxSelection. For
                    // example, with a limit of 10 and 10 already selected, the alert is posted
                    // instead.
                    if (GalleryLoader.galleryData.selectedPhotos.size() < maxSelection) {
                        checkbox.setImageResource(R.drawable.ic_tick_selected_photo);

                        GalleryLoader.galleryData.selectedPhotos.put(photos.get(index).id, photos.get(index));

                        if (TextUtils.equals(album.name, context.getString(R.string.ALL_IMAGE_BUCKET_NAME))) {
                            List<Long> selectedMainList;
                            if (GalleryLoader.galleryData.selectedIdsByBucket.containsKey(context.getString(R.string.ALL_IMAGE_BUCKET_NAME)))
                                selectedMainList = GalleryLoader.galleryData.selectedIdsByBucket.get(context.getString(R.string.ALL_IMAGE_BUCKET_NAME));
                            else
                                selectedMainList = new ArrayList<>();
                            // The contains check keeps each id in the list once. Putting the list
                            // back into the map matters only when the list was just created.
                            if (!selectedMainList.contains(photos.get(index).id)) {
                                selectedMainList.add(photos.get(index).id);
                                GalleryLoader.galleryData.selectedIdsByBucket.put(context.getString(R.string.ALL_IMAGE_BUCKET_NAME), selectedMainList);
                            }
                        } else {
                            // As above, ids picked in any folder join the all-images list.
                            List<Long> selectedMainList;
                            if (GalleryLoader.galleryData.selectedIdsByBucket.containsKey(context.getString(R.string.ALL_IMAGE_BUCKET_NAME)))
                                selectedMainList = GalleryLoader.galleryData.selectedIdsByBucket.get(context.getString(R.string.ALL_IMAGE_BUCKET_NAME));
                            else
                                selectedMainList = new ArrayList<>();

                            if (!selectedMainList.contains(photos.get(index).id)) {
                                selectedMainList.add(photos.get(index).id);
                                GalleryLoader.galleryData.selectedIdsByBucket.put(context.getString(R.string.ALL_IMAGE_BUCKET_NAME), selectedMainList);
                            }
                        }
                    }else {
                        AlertMessage alert = new AlertMessage();
                        alert.title = Main.appContext.getString(R.string.gallery_picker_activity_limit_select);
                        AlertMessage.post(alert);
                    }
                }
            }
            // This is called after every tap that passes the position check, including one that
            // only posted the limit alert.
            listener.onItemSelectionChanged();

        }


    }
}
