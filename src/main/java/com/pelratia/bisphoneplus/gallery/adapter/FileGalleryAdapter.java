/*
 * Binds each ListItem to a row showing a name, a detail and a check mark. Taps go to the
 * listener's openFile, or in selection mode they toggle the item in the shared selectedFiles map.
 * The adapter keeps no selection state of its own, so ticks are read back from that map on every
 * bind. Each row also asks MediaDownloader for its file's status and listens for download
 * progress, matching each update to the row by the key the row was last bound to.
 */
package com.pelratia.bisphoneplus.gallery.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.filepicker.ListItem;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.LocationCallback;
import com.pelratia.bisphoneplus.ui.component.CircularProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files shared in a chat. A tap opens the file, or in selection mode ticks it; the
 * ticks live in FilePickerFragment.selectedFiles, keyed by each row's subtitle.
 */
public final class FileGalleryAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {
        void refreshSelection();

        void openFile(int position);
    }

    private final LayoutInflater inflater;
    private final SelectionListener listener;
    /**
     * Only the value 4 is tested here, and it turns off long-press selection.
     */
    private final int sharedMode;
    private List<ListItem> items = new ArrayList<>();
    /**
     * Starts off and is turned on by a long press. toggleSelectionMode only flips the flag; rows
     * change on their next bind or toggle.
     */
    private boolean selectionMode = false;

    public FileGalleryAdapter(FragmentActivity activity, SelectionListener listener, int sharedMode) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.sharedMode = sharedMode;
    }

    public final void setItems(List<ListItem> items) {
        // A null list is replaced by an empty one so that getItemCount and get never see null. A
        // non-null list is kept as given, not copied.
        this.items = items == null ? new ArrayList<ListItem>() : items;
        notifyDataSetChanged();
    }

    public final void toggleSelectionMode() {
        selectionMode = !selectionMode;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgressHolder(inflater.inflate(R.layout.row_file_picker_adapter, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProgressHolder holder = (ProgressHolder) viewHolder;
        ListItem item = items.get(position);
        holder.nameView.setText(item.title);
        holder.detailView.setText(item.detail);
        // The key is rebound each time so that a recycled row ignores progress for the file it
        // showed before.
        holder.key = item.subtitle;
        // A row is ticked when its subtitle is in the shared map, so earlier ticks reappear after
        // scrolling or after a new setItems.
        holder.checkView.setVisibility(FilePickerFragment.selectedFiles.containsKey(item.subtitle) ? View.VISIBLE : View.INVISIBLE);
        // The progress view is looked up by id in the layout and may be absent, hence the null
        // check.
        if (holder.downloadProgress != null) {
            holder.downloadProgress.setVisibility(View.GONE);
            // The file is named by its subtitle; its state decides whether progress is shown. The
            // checks run in the shared media screen's group, as those of its media grid do.
            MediaDownloader.checkFileStatus("sharedMediaFragment", item.subtitle, null, 7,
                    new FileGalleryAdapter$ProgressHolder$1(holder, item, item.subtitle));
        }
    }

    public final class ProgressHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameView;
        final TextView detailView;
        final ImageView checkView;
        public CircularProgress downloadProgress;
        String key;
        /**
         * Receives the progress of every download and shows that of this row's file.
         */
        final LocationCallback progressListener = new LocationCallback() {
            @Override
            public void onLocationUpdate(String fileKey, double done, double total) {
                // Updates for other files are dropped, as are those whose total is not positive.
                if (TextUtils.equals(key, fileKey) && total > 0) {
                    // Posting to itemView runs the view update on the main thread, whatever thread
                    // the update came from.
                    itemView.post(new FileGalleryAdapter$ProgressHolder$3(ProgressHolder.this, done, total));
                }
            }
        };

        ProgressHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            detailView = (TextView) view.findViewById(R.id.detail);
            checkView = (ImageView) view.findViewById(R.id.row_file_picker_adapter_checkbox_imageView);
            downloadProgress = (CircularProgress) view.findViewById(R.id.download_progress);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or the data changed and has not been laid
            // out yet, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (selectionMode) {
                toggle(position);
            } else {
                listener.openFile(position);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            // Picking mode 4 has no action mode, so long presses are not taken there.
            if (sharedMode == 4 || getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            // The first long press both enters selection mode and ticks the pressed row.
            if (!selectionMode) {
                selectionMode = true;
            }
            toggle(getAdapterPosition());
            return true;
        }

        private void toggle(int position) {
            ListItem item = items.get(position);
            // remove returns the previous entry, so a null result means the file was not ticked
            // and is added now. A non-null result means the same call has just unticked it.
            if (FilePickerFragment.selectedFiles.remove(item.subtitle) == null) {
                FilePickerFragment.selectedFiles.put(item.subtitle, item);
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.INVISIBLE);
            }
            // The host is told after every change, whether it is a tick or an untick.
            listener.refreshSelection();
        }
    }
}
