/*
 * Turns a list of Photo items into a month-sectioned grid for a RecyclerView laid out by
 * SuperSlimLayout, and lets the user pick items from it. setItems flattens the photos into GridRow
 * entries, adding a header row whenever the month label changes, and records for each row the
 * index of its section's header, which binding passes to the layout. It must be called before the
 * list is shown, since it also sets spanCount. Thumbnails are resolved per bind through
 * MediaDownloader.checkFileStatus, then loaded or downloaded and loaded by ImageLoader2, with the
 * view's ImageShowKey tag guarding against writing into a recycled view. Clicks and long presses
 * toggle entries in the shared GalleryLoader.galleryData.selectedPhotos map and report each change
 * to the SelectionListener.
 */
package com.pelratia.bisphoneplus.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.component.superslim.SuperSlimLayout;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.MonthNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SharedMediaAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks to the host: onItemClick receives the tapped item's id narrowed to int, and
     * onSelectionChanged fires after every selection toggle.
     */
    public interface SelectionListener {
        void onItemClick(int code);

        void onSelectionChanged();
    }

    List<Photo> items;
    LayoutInflater inflater;
    private Context context;
    private SelectionListener listener;
    private int viewMode;
    private int screenWidth;
    private boolean compactHeaders = false;
    /**
     * One entry per photo plus one header entry per month, in display order; adapter positions
     * index this list, not items.
     */
    private final ArrayList<GridRow> rows;
    public int spanCount;
    /**
     * Once a long press sets this, it stays on until toggleSelectionMode flips it back.
     */
    private boolean selectionMode = false;

    public SharedMediaAdapter(Context context, SelectionListener listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.items = null;
        this.viewMode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rows = new ArrayList<>();
        updateScreenWidth();
    }

    /**
     * Relies on the photos arriving grouped by month: a month that reappears after another one
     * gets a second header. Photos with dateAdded of zero or less start no section and join the
     * current one, or get an empty label and parity -1 if they come first.
     */
    public void setItems(List<Photo> photos) {
        rows.clear();
        items = photos;

        String currentMonth = "";
        int isReference = -1;
        int sectionFirstPosition = 0;
        int sectionManager = 0;

        for (int i = 0; i < photos.size(); i++) {

            if (photos.get(i).dateAdded > 0) {
                long dd = photos.get(i).dateAdded;
                // Normalize seconds (10 digits) and microseconds (16 digits) to milliseconds
                if (String.valueOf(dd).length() == 10) {
                    dd = dd * 1000;
                } else if (String.valueOf(dd).length() == 16) {
                    dd = dd / 1000;
                }
                Date date = new Date(dd);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                String month = MonthNames.monthName(cal.get(Calendar.MONTH));
                String monthKey = String.format(Locale.getDefault(), "%s %s", month, cal.get(Calendar.YEAR));

                // A new month starts a new section with its own header row
                if (!TextUtils.equals(currentMonth, monthKey)) {
                    currentMonth = monthKey;
                    // Parity alternates 0, 1, 0, 1 across sections and is stored on every row of
                    // the section.
                    isReference++;
                    isReference = isReference % 2;
                    // Each earlier header shifts the photos down one row, so i plus the headers so
                    // far is this header's row index. Photos 0 and 1 in one month and photo 2 in
                    // the next give headers at rows 0 and 3.
                    sectionFirstPosition = i + sectionManager;
                    sectionManager++;
                    rows.add(new GridRow(photos.get(i), monthKey, true, isReference, sectionFirstPosition));
                }
            }

            // Each photo row carries its section's header index, so SuperSlimLayout can group it
            // under that header.
            rows.add(new GridRow(photos.get(i), currentMonth, false, isReference, sectionFirstPosition));
        }

        // Uses the width stored before this call; the refresh on the next line only affects the
        // cell size worked out in onBindViewHolder.
        spanCount = computeSpanCount();
        updateScreenWidth();
        notifyDataSetChanged();
    }

    public void updateScreenWidth() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Counts how many entries plus one gap each fit after one leading gap. For a 1080px width,
     * 300px entries and 10px spacing: (1080 - 10) / 310 = 3.
     */
    public int computeSpanCount() {
        int entrySize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.shared_media_view_entry_size);
        int spacing = Main.appContext.getResources().getDimensionPixelSize(R.dimen.shared_media_view_spacing);
        int spanCount = (screenWidth - spacing) / (entrySize + spacing);
        return spanCount;
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for headers and 0 for photos, matching the check in onCreateViewHolder.
        return rows.get(position).isHeader ? 1 : 0;
    }

    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
    }

    /**
     * Row model: item is the photo the row was built from (headers hold their section's first
     * photo), label is the month key, and position is the row index of the section header.
     */
    private static final class GridRow {
        public Photo item;
        public String label;
        public boolean isHeader;
        public int parity;
        public int position;

        public GridRow(Photo item, String label, boolean isHeader, int parity, int position) {
            this.isHeader = isHeader;
            this.item = item;
            this.label = label;
            this.parity = parity;
            this.position = position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(inflater.inflate(R.layout.shared_media_header_item, parent, false));
        }
        return new PhotoViewHolder(inflater.inflate(R.layout.gallery_shared_media_photo_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) recyclerViewHolder;
        GridRow entry = this.rows.get(position);
        View item = viewHolder.itemView;

        // The holder type is checked as well as the flag, so a row whose holder does not match its
        // kind gets only the layout params below.
        if (entry.isHeader && viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.timestamp.setText(entry.label);
        } else if (!entry.isHeader && viewHolder instanceof PhotoViewHolder) {
            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            final Photo photo = entry.item;

            // Selection lives in the shared GalleryLoader.galleryData.selectedPhotos, keyed by item
            // id, so the checkbox state survives rebinding and rebuilding the rows.
            if (GalleryLoader.galleryData.selectedPhotos.get(rows.get(holder.getAdapterPosition()).item.id) != null) {
                holder.checkbox.setVisibility(View.VISIBLE);
            } else {
                holder.checkbox.setVisibility(View.INVISIBLE);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
            // Splits the width into spanCount square cells after spanCount + 1 gaps of 16dp. At
            // 1080px with 3 spans and 16dp as 48px: (1080 - 4 * 48) / 3 = 296.
            final int size = (int) (screenWidth - (spanCount + 1) * AppUtils.dpToPx(16.0F)) / spanCount;
            params.width = size;
            params.height = size;

            holder.photo.setLayoutParams(params);

            // Clear a recycled image that belongs to another item
            if (holder.photo.getTag(R.string.ImageShowKey) == null || !TextUtils.equals(holder.photo.getTag(R.string.ImageShowKey).toString(), photo.path)) {
                holder.photo.setImageBitmap(null);
            }
            // The tag marks which path this view now shows; every asynchronous step below compares
            // against it before touching the image.
            holder.photo.setTag(R.string.ImageShowKey, photo.path);

            String ext = MimeUtils.getExtensionForMediaType(photo.orientation);
            // The status decides the path: 1 loads with the extension derived from the photo's
            // orientation value, 4 loads as jpg with type 1, 0 downloads as jpg first and then
            // loads. Any other value, or null, leaves the view blank.
            MediaDownloader.checkFileStatus("sharedMediaFragment", photo.path, ext, photo.orientation, new Callback2() {
                @Override
                public void onResult(final Object result) {
                    Integer status = (Integer) result;
                    if (status == null) {
                        return;
                    }
                    try {
                        if (holder.photo == null) {
                            return;
                        }
                        // The view was rebound to another item in the meantime
                        if (holder.photo.getTag(R.string.ImageShowKey) == null || !TextUtils.equals(holder.photo.getTag(R.string.ImageShowKey).toString(), photo.path)) {
                            return;
                        }
                        if (status == 1) {
                            String id = photo.path;
                            int fileType = photo.orientation;

                            // Width and height are both the cell size computed above, so the
                            // thumbnail matches the square cell.
                            ImageLoader2.getInstance().loadToken(holder.photo, MimeUtils.getExtensionForMediaType(fileType), fileType, id, size, size, true);
                        } else if (status == 4) {
                            String id = photo.path;
                            int fileType = 1;
                            ImageLoader2.getInstance().loadToken(holder.photo, "jpg", fileType, id, size, size, true);
                        } else if (status == 0) {
                            String id = photo.path;
                            final int fileType = 1;
                            // Sets the tag again to the same path before starting the download,
                            // which the posted check below compares against.
                            holder.photo.setTag(R.string.ImageShowKey, photo.path);
                            MediaDownloader.downloadIfMissing(id, "jpg", fileType, false, false, new DefaultHttpCallback() {
                                @Override
                                public void onDownloaded() throws IOException, PermissionException, StorageException {
                                    if (holder.photo == null) {
                                        return;
                                    }
                                    // The load is posted through Main.mainHandler and not run
                                    // inline in the download callback, and it checks the tag again
                                    // when it runs.
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The holder may have been rebound while the download
                                            // ran. In that case the photo it shows now is left as
                                            // it is.
                                            if (holder.photo.getTag(R.string.ImageShowKey) != null && TextUtils.equals(holder.photo.getTag(R.string.ImageShowKey).toString(), photo.path)) {
                                                ImageLoader2.getInstance().loadToken(holder.photo, "jpg", fileType, id, size, size, true);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void handleError(Throwable e) {
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // Only orientation value 3 shows the play overlay. Recycled holders get it hidden
            // explicitly so a previous item's overlay does not linger.
            if (photo.orientation == 3) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Every row, header or photo, gets SuperSlim params with the current span count and its
        // section header's row index.
        SuperSlimLayout.SuperSlimLayoutParams lp = SuperSlimLayout.SuperSlimLayoutParams.fromLayoutParams(item.getLayoutParams());
        if (entry.isHeader) {
            // Headers are centered and use width -1, which is ViewGroup.LayoutParams.MATCH_PARENT.
            lp.gravity = Gravity.CENTER;

            if (lp.isFullSpan() || (compactHeaders && !lp.isFirst())) {
                lp.width = -1;
            } else {
                lp.width = -1;
            }

            // Header margins depend only on compactHeaders, which starts false, so headers keep
            // both margins unless that field is changed.
            lp.hasTopMargin = !compactHeaders;
            lp.hasBottomMargin = !compactHeaders;
        }
        lp.viewType = SuperSlimLayout.VIEW_TYPE_DEFAULT;
        lp.span = spanCount;
        lp.setPosition(entry.position);
        item.setLayoutParams(lp);
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the month label of a header row in its timestamp view.
     */
    public final class HeaderViewHolder extends BaseViewHolder {
        TextView timestamp;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            timestamp = (TextView) itemView.findViewById(R.id.row_chat_time_timestamp);
        }
    }

    /**
     * One holder handles its own clicks and long presses, and resolves the item from rows at the
     * current adapter position each time.
     */
    public final class PhotoViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photo;
        ImageView playIcon;
        public ImageView checkbox;
        private View root;

        public PhotoViewHolder(View view) {
            super(view);
            root = view;
            root.setOnLongClickListener(this);
            root.setOnClickListener(this);
            photo = (ImageView) view.findViewById(R.id.gallery_photo_grid_item_imageView);
            checkbox = (ImageView) view.findViewById(R.id.gallery_item_checkbox);
            playIcon = (ImageView) view.findViewById(R.id.gallery_photo_grid_item_play_imageView);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false in view mode 4 leaves the long press unconsumed, so it does not
            // start selection.
            if (viewMode == 4)
                return false;

            int position = getAdapterPosition();
            // A long press both switches the adapter into selection mode and toggles this item, so
            // later plain taps toggle as well.
            selectionMode = true;
            // Toggling by id in the shared map keeps the checkbox in step with what
            // onBindViewHolder shows after rebinding.
            if (GalleryLoader.galleryData.selectedPhotos.containsKey(rows.get(position).item.id)) {
                checkbox.setVisibility(View.INVISIBLE);
                GalleryLoader.galleryData.selectedPhotos.remove(rows.get(position).item.id);
            } else {
                checkbox.setVisibility(View.VISIBLE);
                GalleryLoader.galleryData.selectedPhotos.put(rows.get(position).item.id, rows.get(position).item);
            }
            listener.onSelectionChanged();
            // Returning true consumes the long press, so the view does not also deliver a click
            // for it.
            return true;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // In selection mode a tap toggles the item just like a long press; otherwise the item
            // id goes to the listener.
            if (selectionMode) {
                if (GalleryLoader.galleryData.selectedPhotos.containsKey(rows.get(position).item.id)) {
                    checkbox.setVisibility(View.INVISIBLE);
                    GalleryLoader.galleryData.selectedPhotos.remove(rows.get(position).item.id);
                } else {
                    checkbox.setVisibility(View.VISIBLE);
                    GalleryLoader.galleryData.selectedPhotos.put(rows.get(position).item.id, rows.get(position).item);
                }
                listener.onSelectionChanged();
            } else {
                listener.onItemClick((int) rows.get(position).item.id);
            }
        }
    }
}
