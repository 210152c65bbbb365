/*
 * Shows tags, each as a formatted name beside its count, and reports the key of a tapped tag to
 * tagClickListener. The owning fragment replaces the list through the tags field and then calls
 * notifyDataSetChanged.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.discovery.TagInfoModel;

import java.util.ArrayList;
import java.util.Locale;

final class DiscoveryTagAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    TagClickListener tagClickListener;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    ArrayList<TagInfoModel> tags;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;
        // The key is inserted into the localized tag string, and leading or trailing whitespace of
        // the result is removed.
        tagViewHolder.nameView.setText(String.format(Locale.getDefault(),
                context.getString(R.string.channel_channel_tag_with_space), tags.get(viewHolder.getAdapterPosition()).key).trim());
        tagViewHolder.countView.setText(String.valueOf(tags.get(viewHolder.getAdapterPosition()).count));
    }


    DiscoveryTagAdapter(Context context, ArrayList<TagInfoModel> tags) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tags = tags;
    }

    @Override
    public final int getItemCount() {
        if (tags == null) {
            return 0;
        }
        return tags.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_channel_discovery_tags, parent, false);
        return new TagViewHolder(itemView);
    }


    final class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView countView;

        TagViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.discovery_tags_name);
            countView = (TextView) itemView.findViewById(R.id.discovery_tags_count);
        }

        @Override
        public final void onClick(View v) {
            // A tap does nothing when no listener is set or when the row's item is gone
            // (NO_POSITION).
            if (tagClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                tagClickListener.onTagClicked(tags.get(getAdapterPosition()).key);
            }
        }
    }

    interface TagClickListener {
        void onTagClicked(String tag);
    }
}
