/*
 * Lists channels as tappable RecyclerView rows and reports the tapped channel through
 * OnChannelSelectedListener. The adapter keeps the caller's list by reference rather than a copy.
 * The owning fragment can therefore edit that list in place and send per-row notify calls itself,
 * or swap the list through setItems. Each row shows an avatar, the title, and either an unread
 * badge or a mute icon, chosen from the unread count and mute policy.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.comn.type.MutePolicy;

import java.util.List;

public final class ChannelForwardAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SubscriberInfo> items;

    /**
     * Set directly by the owner after construction; while it is null, taps are ignored.
     */
    OnChannelSelectedListener listener;

    interface OnChannelSelectedListener {
        void onChannelSelected(SubscriberInfo selectedItem);
    }

    final class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        ImageView silent;
        TextView name, unread;

        ChannelViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.avatar = (ImageView) itemView.findViewById(R.id.row_channel_forward_avatar);
            this.silent = (ImageView) itemView.findViewById(R.id.row_channel_forward_silent);
            this.name = (TextView) itemView.findViewById(R.id.row_channel_forward_name);
            this.unread = (TextView) itemView.findViewById(R.id.row_channel_forward_unread);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition() is -1 (RecyclerView.NO_POSITION) while a row is being removed
            // or before layout catches up, and the list may have shrunk since, so the index is
            // range-checked before the lookup.
            if (listener != null) {
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < items.size()) {
                    listener.onChannelSelected(items.get(pos));
                }
            }
        }
    }

    ChannelForwardAdapter(Context context, List<SubscriberInfo> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(inflater.inflate(R.layout.row_fragment_channel_forward, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        // The holder's adapter position is used instead of the position argument, and an
        // out-of-range or null entry leaves the row as it was last bound.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || items == null || pos >= items.size()) {
            return;
        }
        SubscriberInfo info = items.get(pos);
        if (info == null) {
            return;
        }

        if (info.getStatus() == null) {
            channelHolder.avatar.setImageResource(R.drawable.avatar_channel_default);
            // With no status, the placeholder background color is derived from the board id, so a
            // channel gets the same color on every bind.
            channelHolder.avatar.setBackgroundColor(ContextCompat.getColor(context, AppUtils.getGroupSenderColor(info.subscriber.boardId)));
        } else {
            try {
                // The image is requested at 48dp square, converted to pixels; a failure here is
                // logged and the rest of the row is still bound.
                ImageLoader2.getInstance().loadContact(channelHolder.avatar, info.getStatus(), null,
                        R.drawable.avatar_channel_default, info.subscriber.boardId, (int) AppUtils.dpToPx(48.0F), (int) AppUtils.dpToPx(48.0F));
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }

        channelHolder.name.setText(info.getTitle());

        /*
         * check unread count ...
         */
        long unread = info.getUnreadCount();
        // Zero unread hides the badge and shows the mute icon unless the policy is UNMUTE. Any
        // other count hides the mute icon and moves the muted state onto the badge background
        // instead; for example, 5 unread on a muted channel shows "5" on chat_badge_silent.
        if (unread == 0) {
            if (info.mute.policy != MutePolicy.UNMUTE) {
                channelHolder.silent.setVisibility(View.VISIBLE);
            } else {
                channelHolder.silent.setVisibility(View.GONE);
            }
            channelHolder.unread.setVisibility(View.GONE);
        } else {
            if (info.mute.policy != MutePolicy.UNMUTE) {
                channelHolder.unread.setBackgroundResource(R.drawable.chat_badge_silent);
            } else {
                channelHolder.unread.setBackgroundResource(R.drawable.chat_badge);
            }
            channelHolder.silent.setVisibility(View.GONE);

            channelHolder.unread.setVisibility(View.VISIBLE);
            channelHolder.unread.setText(String.valueOf(unread));
        }
    }

    /**
     * Replaces the list reference and redraws every row without animation; a null list is allowed
     * and counts as empty.
     */
    final void setItems(List<SubscriberInfo> list) {
        this.items = list;
        notifyDataSetChanged();
    }
}
