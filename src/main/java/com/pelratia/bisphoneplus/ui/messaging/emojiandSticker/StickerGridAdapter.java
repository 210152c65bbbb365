/*
 * Fills a RecyclerView grid with sticker images for one list of entries and reports taps to a
 * StickerSelectListener. setStickers supplies the entries and the cell and image sizes, which
 * onCreateViewHolder and the holder constructor read when they size each cell. fetchPaused picks
 * one of two binding paths. One path queues a download through MediaDownloader and shows the
 * stored file once it arrives; the other loads a remote preview with a session token. Each image
 * view is tagged with the position it was last bound to, so a finished download can tell whether
 * its view has since been recycled.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntry;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final class StickerGridAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private StickerSelectListener listener;

    /**
     * Null until setStickers runs, and getItemCount then reports zero so nothing is bound.
     */
    List<ContactEntry> stickers = null;
    int itemSize, photoSize;
    String packDirectory;
    /**
     * Chooses the binding path: false downloads the sticker and loads the stored file, true loads
     * a remote preview with auth. setStickers always resets it to false.
     */
    boolean fetchPaused = false;

    public interface StickerSelectListener {
        public void onStickerSelected(String packId, int stickerId, int width, int height, String stringyId);
    }

    StickerGridAdapter(Context context, StickerSelectListener listener) {
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Call this before the grid creates cells, because the sizes are read when each holder is
     * made. Holders created earlier keep their old dimensions after a later call.
     */
    public final void setStickers(List<ContactEntry> stickers, int itemSize, int backgroundSize) {
        fetchPaused = false;
        this.stickers = stickers;
        photoSize = backgroundSize;
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (stickers == null)
            return 0;
        else
            return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickerViewHolder viewHolder = (StickerViewHolder) holder;
        // A negative position means the holder is no longer tied to an item, so nothing is loaded.
        final int adapterPosition = viewHolder.getAdapterPosition();
        if(adapterPosition < 0)
            return;
        // Rebinding turns taps back on even if an earlier item's click animation never finished.
        viewHolder.clickEnabled = true;
        if(!fetchPaused) {
            // Records which position this view now shows, so the download callback can compare
            // against it later.
            viewHolder.photoView.setTag(R.string.ImageShowKey, adapterPosition);
            // Clears the image left over from a recycled cell before the new one loads.
            viewHolder.photoView.setImageBitmap(null);
            try {
                StickerPack pack = StickerManager.getInstance().getPack(stickers.get(adapterPosition).packId);
                // Without pack metadata there is no stringyId for the URL, so the cell stays
                // empty.
                if (pack == null)
                    return;

                MediaDownloader.queueDownload(StickerManager.getInstance().buildImageUrl(pack.stringyId, stickers.get(adapterPosition).stickerId, true), pack.stringyId, stickers.get(adapterPosition).packId, stickers.get(adapterPosition).stickerId, true, false,
                        new DefaultHttpCallback() {
                            @Override
                            public void onDownloaded() throws IOException, PermissionException, StorageException
                            {
                                // Loading is posted to the main handler because it touches the
                                // view.
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // the view has been rebound to another position meanwhile
                                        if (adapterPosition != (int) viewHolder.photoView.getTag(R.string.ImageShowKey)) {
                                            // Asks the adapter to rebind the position the view now
                                            // holds, so that item gets its own download and load
                                            // instead of this one's image.
                                            notifyItemChanged((int) viewHolder.photoView.getTag(R.string.ImageShowKey));
                                        } else {
                                            try {
                                                // Loads the stored file as a file URI, scaled to
                                                // photoSize on both sides; any failure leaves the
                                                // cell blank.
                                                ImageLoader.getInstance().load(viewHolder.photoView, Uri.fromFile(MediaStorage.getStickerFile(stickers.get(adapterPosition).packId, stickers.get(adapterPosition).stickerId, true)).toString(), photoSize, photoSize, true, true);

                                            } catch (Exception e) {
                                                return;
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void handleError(Throwable e) {
                                // A failed download is dropped here, and the cell stays empty
                                // until it is bound again.
                                return;
                            }
                        }, null, new Callback2() {
                            @Override
                            public void onResult(Object result) {
                                return;
                            }
                        }
                );

            } catch (Exception e) {
                Main.logger.error(e);
            }
        } else {
            // On the paused path the session state result is passed as the auth value for the
            // preview request.
            NetworkManager.getInstance().requestSessState(false, new Callback2() {
                @Override
                public void onResult(Object result) {
                    // The URL joins STORAGE_URL, packDirectory, the sticker id and the density
                    // followed by x.mini. With density 2 and sticker 15 it ends in /15/2x.mini.
                    ImageLoader2.getInstance().loadWithAuth(viewHolder.photoView, String.format(Locale.getDefault(), "%s%s/%s/%sx.mini", ServiceGenerator.STORAGE_URL, packDirectory, stickers.get(adapterPosition).stickerId, Main.density), photoSize, photoSize, (String) result);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Each cell is a square of itemSize pixels, as last set by setStickers.
        View view = inflater.inflate(R.layout.sticker_grid_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;

        view.setLayoutParams(layoutParams);

        return new StickerViewHolder(view);
    }

    final class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        ImageView photoView;
        /**
         * False while the tap animation runs, so repeated taps don't fire several selections.
         * onAnimationEnd sets it back to true.
         */
        boolean clickEnabled;

        StickerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            photoView = (ImageView) itemView.findViewById(R.id.emoji_photo_grid_item_image);

            // The image inside the cell is a square of photoSize, read from the adapter when the
            // holder is built.
            ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();
            layoutParams.width = photoSize;
            layoutParams.height = photoSize;
            photoView.setLayoutParams(layoutParams);
        }

        @Override
        public void onClick(View v) {
            if (!clickEnabled)
                return;

            clickEnabled =  false;
            Animation anim = AnimationUtils.loadAnimation(Main.appContext, R.anim.overshoot);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clickEnabled = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation starts before the position and data checks, so a tap on a stale cell
            // still animates but selects nothing.
            photoView.startAnimation(anim);

            int adapterPosition = getAdapterPosition();
            if(adapterPosition < 0)
                return;

            // The listener gets the pack's stringyId as its last argument. A null entry, pack or
            // stringyId ends the tap without a callback.
            if (listener != null && stickers != null) {

                ContactEntry sticker = stickers.get(adapterPosition);
                if (sticker == null)
                    return;
                StickerPack pack = StickerManager.getInstance().getPack(sticker.packId);
                if (pack == null)
                    return;
                String path = pack.stringyId;
                if (path == null)
                    return;
                listener.onStickerSelected(sticker.packId, sticker.stickerId, sticker.width, sticker.height, path);
            }

        }
    }

}
