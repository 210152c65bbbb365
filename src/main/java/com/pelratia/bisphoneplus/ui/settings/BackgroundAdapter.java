/*
 * Shows chat background thumbnails in a list and reports a tap back to its listener. Each row
 * inflates row_chat_background_item and loads the background's drawable through Glide at 80dp
 * square. A tap passes the ChatBackground at the tapped row's position to
 * OnBackgroundSelectedListener. The list is kept by reference and only read, so it stays shared
 * with the caller that passed it in.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public final class BackgroundAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ChatBackgroundFragment.ChatBackground> backgrounds;
    private OnBackgroundSelectedListener listener;

    public BackgroundAdapter(Context context, List<ChatBackgroundFragment.ChatBackground> backgrounds, OnBackgroundSelectedListener listener) {
        this.backgrounds = backgrounds;
        this.listener = listener;
        this.context = context;
        // The inflater is fetched once here, and every onCreateViewHolder call reuses it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing and no bind call
        // reaches backgrounds.get.
        return (null == this.backgrounds) ? 0 : backgrounds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View convertView = inflater.inflate(R.layout.row_chat_background_item, parent, false);
        return new BackgroundViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final BackgroundViewHolder viewHolder = (BackgroundViewHolder) holder;

        // The thumbnail is set through RequestOptions. The placeholder is the resId of the
        // background at the holder's adapter position, not the position argument. override fixes
        // the size at dpToPx(80) by dpToPx(80) pixels, so every cell is a square.
        Glide.with(BackgroundAdapter.this.context)
                .load("")
                .apply(new RequestOptions()
                        .placeholder(backgrounds.get(viewHolder.getAdapterPosition()).resId)
                        .override((int) AppUtils.dpToPx(80.0F), (int) AppUtils.dpToPx(80.0F)))
                .into(viewHolder.photo);
    }

    /**
     * The holder listens for clicks on its own whole row. It reads the position at click time, so
     * the tap goes to whichever background the row is bound to at that moment.
     */
    public final class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;
        public ImageView photo;

        public BackgroundViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            itemView.setOnClickListener(this);

            photo = (ImageView) itemView.findViewById(R.id.emoji_photo_grid_item_image);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = this.getAdapterPosition();

            // With no listener, a tap is ignored.
            if (listener != null) {
                listener.onBackgroundSelected(backgrounds.get(adapterPosition));
            }
        }
    }

    /**
     * ChatBackgroundFragment implements this and passes itself to the adapter's constructor.
     */
    public interface OnBackgroundSelectedListener {

        /**
         * Invoked when the background  is selected.
         * @param background an instance of the background
         */
        void onBackgroundSelected(ChatBackgroundFragment.ChatBackground background);
    }
}
