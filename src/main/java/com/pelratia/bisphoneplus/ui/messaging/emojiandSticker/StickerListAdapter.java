/*
 * Feeds a RecyclerView with one row per sticker pack, plus one trailing gap row while hasMore is
 * true. The owner sets hasMore to show that more packs can still be fetched. Each pack row shows
 * its count and name at once, clears its icon and queues a download of the icon through
 * MediaDownloader. When the download completes, the callback loads the stored icon file if the
 * holder still sits at the position it was tagged with; otherwise it posts a refresh of the tagged
 * row. Row clicks go to the StickerClickListener given at construction, and the list is the
 * owner's own object, which the owner appends to and notifies.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.model.StickerPack;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.io.IOException;
import java.util.List;

public final class StickerListAdapter extends RecyclerView.Adapter {

    /**
     * Set by the owning fragment; while true, getItemCount adds one extra position at the end for
     * the gap row.
     */
    public boolean hasMore;
    private List<StickerPack> stickers;
    private Context context;
    private LayoutInflater inflater;
    private StickerClickListener listener;

    public StickerListAdapter(Context context, List<StickerPack> stickers, StickerClickListener
            listener) {
        this.stickers = stickers;
        this.listener = listener;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last pack index is the trailing gap; with 3 packs and hasMore
        // true, position 3 gives type 2 and positions 0 to 2 give type 1.
        if (position > stickers.size() - 1) {
            return 2;
        } else
            return 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        if (stickers == null) return 0;
        if (hasMore) return stickers.size() + 1;
        else return stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a pack row and type 2 the gap row; these values must match what
        // getItemViewType returns.
        switch (viewType) {
            case 1: {
                return new StickerPackViewHolder(inflater.inflate(R.layout.row_sticker_market, parent, false));
            }
            case 2: {
                return new SpacerViewHolder(inflater.inflate(R.layout.row_chat_gap, parent, false));
            }

        }
        return null;
    }

    /**
     * Each holder reads its data from its own adapter position, so the position argument is not
     * passed on.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind();
    }

    public interface StickerClickListener {
        void onStickerClick(StickerPack pack);
    }

    /**
     * Lets onBindViewHolder bind both row kinds with one call, without checking which kind it
     * holds.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind();
    }

    public final class StickerPackViewHolder extends BaseViewHolder implements
            View.OnClickListener {

        ImageView iconView;
        TextView nameView, countView;
        View rootView;

        public StickerPackViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemView.setOnClickListener(this);
            iconView = (ImageView) itemView.findViewById(R.id.sticker_pack_icon);
            nameView = (TextView) itemView.findViewById(R.id.sticker_pack_name);
            countView = (TextView) itemView.findViewById(R.id.sticker_pack_count);
        }

        @Override
        void bind() {
            // Every field is read from the shared list at getAdapterPosition(), so the row
            // reflects the list as it stands when bound.
            countView.setText(String.valueOf(stickers.get(getAdapterPosition()).stickerCount));
            nameView.setText(stickers.get(getAdapterPosition()).name);
            // Clears the icon left from the pack this recycled holder showed before, so the old
            // image does not stay while the new one downloads.
            iconView.setImageBitmap(null);

            // Records which position this download was started for; the callback compares it with
            // the holder's position when the download finishes.
            iconView.setTag(R.string.ImageShowKey, getAdapterPosition());
            String stickerIconUrl = StickerManager.getInstance().buildIconUrl
                    (stickers.get(getAdapterPosition()).key, 1);

            // Queues the icon fetch keyed by the pack key, with the file named by the key's last
            // segment; the same segment later finds the stored file through MediaStorage.
            MediaDownloader.queueDownload(stickerIconUrl, stickers.get(getAdapterPosition()).key,
                    StickerManager.getInstance().lastSegment(stickers.get(getAdapterPosition()).key),
                    0, false, true, new DefaultHttpCallback() {
                        @Override
                        public void onDownloaded() throws IOException, PermissionException,
                                StorageException {
                            // A finished download takes the same path as a retry: show the stored
                            // file or refresh the row it belongs to.
                            retry();
                        }

                        @Override
                        public void handleError(Throwable e) {

                        }

                        @Override
                        public void retry() throws IOException, StorageException, PermissionException {
                            if (iconView.getTag(R.string.ImageShowKey) == null) return;
                            // If the holder is still at the tagged position, the stored icon is
                            // loaded at 64dp square. If the tag says 5 but the holder is now at 7,
                            // the else branch refreshes row 5 instead.
                            if (getAdapterPosition() == Integer.parseInt(iconView.getTag(R.string.ImageShowKey).toString())) {

                                {
                                    ImageLoader.getInstance().load(iconView, Uri.fromFile(MediaStorage.getStickerIconFile(StickerManager.getInstance()
                                                    .lastSegment(stickers.get(getAdapterPosition()).key))).toString(),
                                            (int) AppUtils.dpToPx(64), (int) AppUtils.dpToPx(64), true, true);
                                }
                            } else {
                                // the holder was recycled for another row; refresh the row the download was for
                                final int position = (int) iconView.getTag(R.string.ImageShowKey);
                                // The change notification is posted to the main handler, since the
                                // callback may run on another thread; the rebind repeats the
                                // download check for that row.
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(position);
                                    }
                                });

                            }
                        }
                    }, null, new Callback2() {
                        @Override
                        public void onResult(Object object) {

                        }
                    });


        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() returns NO_POSITION while the holder is being removed or before
            // layout; such clicks are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (listener != null) {
                listener.onStickerClick(stickers.get(position));
            }
        }


    }

    /**
     * Gap row shown at the end while hasMore is true; it has no data, so bind does nothing.
     */
    public final class SpacerViewHolder extends BaseViewHolder {

        public SpacerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind() {
        }
    }


}
