/*
 * Binds a grid of channel cards, each sized from the container width and column count, with an
 * optional trailing gap row. channels is set from outside, and bind reads each card's follow state
 * from BoardManager to pick the follower label. Tapping the card turns its ChannelSubInfoModel
 * into a CategoryPage for clickListener. Tapping the extra area opens a follow or unfollow popup
 * and then a confirmation dialog, which calls joinBoard or leaveBoard and updates the label if the
 * card still shows that channel.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;

import core.bord.type.BoardType;

import java.util.List;

final class ChannelAdapter extends android.support.v7.widget.RecyclerView.Adapter {

    /**
     * Set from outside the adapter; while it is null the adapter reports no rows.
     */
    List<ChannelSubInfoModel> channels;
    ChannelClickListener clickListener;
    private android.content.Context context;
    private int containerWidth;
    /**
     * When true, one extra row follows the channels and is bound as a gap.
     */
    public boolean showGap;
    /**
     * The default of 2 is replaced by the constructor argument; together with containerWidth, in
     * pixels, it sizes each card.
     */
    int columns = 2;
    private android.view.LayoutInflater inflater;

    ChannelAdapter(android.content.Context context, int containerWidth, int columns) {
        super();
        this.context = context;
        this.containerWidth = containerWidth;
        this.columns = columns;
        inflater = (android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The position argument is not read; each holder finds its channel through getAdapterPosition
     * inside bind.
     */
    @Override
    public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind();
    }

    @Override
    public final int getItemCount() {
        if (channels == null) {
            return 0;
        }
        // Example: 5 channels with showGap give 6 rows, the sixth being the gap row.
        if (showGap) {
            return channels.size() + 1;
        }
        return channels.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Any position past the last channel index is the gap row (type 2); when showGap is false
        // the count never reaches such a position.
        if (position > channels.size() - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Type 1 inflates a channel card and type 2 the gap layout; these are the only types
     * getItemViewType returns, so the null return is not reached through it.
     */
    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ChannelViewHolder(
                        inflater.inflate(R.layout.row_channel_discovery_scrolled_row_content,
                                parent, false));
            case 2:
                return new GapViewHolder(
                        inflater.inflate(R.layout.row_chat_gap, parent, false));
        }
        return null;
    }

    /**
     * Lets onBindViewHolder bind either kind of holder without knowing which it is.
     */
    abstract class BaseViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        BaseViewHolder(android.view.View itemView) {
            super(itemView);
        }

        abstract void bind();
    }

    private final class ChannelViewHolder extends BaseViewHolder implements android.view.View.OnClickListener {
        TextView titleView;
        TextView categoryView;
        TextView followersView;
        android.widget.ImageView avatarView;
        android.widget.ImageView avatarGradientView;
        View avatarParentView;
        CardView cardView;
        View extraLayoutView;

        ChannelViewHolder(android.view.View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.discovery_channel_title);
            categoryView = (TextView) root.findViewById(R.id.discovery_channel_category);
            followersView = (TextView) root.findViewById(R.id.discovery_channel_follower_count);
            avatarView = (ImageView) root.findViewById(R.id.discovery_channel_avatar);
            avatarGradientView = (ImageView) root.findViewById(R.id.discovery_channel_avatar_gradient);
            avatarParentView = root.findViewById(R.id.discovery_channel_avatar_parent);
            cardView = (CardView) root.findViewById(R.id.discovery_channel_main);
            extraLayoutView = root.findViewById(R.id.discovery_channel_extra_layout);

            // The card and the extra area share this listener; onClick tells them apart by view
            // id.
            cardView.setOnClickListener(this);
            extraLayoutView.setOnClickListener(this);
        }

        @Override
        final void bind() {
            // Splits the width left after a 16dp margin on each side and 8dp gaps between columns.
            // Example: 1080px wide at 3px per dp with 2 columns gives (1080 - 96 - 24) / 2 = 480px
            // per card.
            int itemWidth = (int) ((containerWidth - AppUtils.dpToPx(16.0F) * 2 - (columns - 1) * AppUtils.dpToPx(8.0F)) / columns);
            ChannelSubInfoModel model = channels.get(getAdapterPosition());
            android.support.v7.widget.GridLayoutManager.LayoutParams params = (android.support.v7.widget.GridLayoutManager.LayoutParams) cardView.getLayoutParams();
            params.width = itemWidth;
            cardView.setLayoutParams(params);
            // The avatar container is made square at the card width.
            LinearLayout.LayoutParams avatarParentParams = (LinearLayout.LayoutParams) avatarParentView.getLayoutParams();
            avatarParentParams.height = itemWidth;
            avatarParentParams.width = itemWidth;
            avatarParentView.setLayoutParams(avatarParentParams);
            RelativeLayout.LayoutParams avatarGradientParams = (RelativeLayout.LayoutParams) avatarGradientView.getLayoutParams();
            // The gradient covers two fifths of the avatar height, using integer division: 480
            // gives 192.
            avatarGradientParams.height = (itemWidth / 5) * 2;
            avatarGradientView.setLayoutParams(avatarGradientParams);

            titleView.setText(model.name);
            categoryView.setText(model.cat.title);

            // The default drawable and a colour chosen from model.internal are set, and
            // ImageLoader2 is cleared for this view, before any icon load; a channel with an empty
            // icon starts no load.
            avatarView.setImageResource(R.drawable.svg_avatar_channel_default);
            avatarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, AppUtils.getGroupSenderColor(model.internal)));
            ImageLoader2.getInstance().clear(avatarView);

            if (!android.text.TextUtils.isEmpty(model.icon)) {
                ImageLoader2.getInstance().loadContact(avatarView, model.icon, null, null, null, (int) AppUtils.dpToPx(80.0F), (int) AppUtils.dpToPx(80.0F));
            }

            // The label follows live membership from BoardManager, not the model: a joined channel
            // shows the following label in green, and any other shows the formatted follower count
            // in blue-gray.
            SubscriberInfo channel = BoardManager.getInstance().getBoard(model.internal);
            if (channel != null && channel.isJoining()) { // already followed
                followersView.setText(context.getString(R.string.channel_following_lower_case));
                followersView.setTextColor(android.support.v4.content.ContextCompat.getColor(com.pelratia.bisphoneplus.Main.appContext, R.color.light_green_500));
            } else {
                followersView.setText(String.format(java.util.Locale.getDefault(), context.getString(R.string.channel_count_followers), AppUtils.formatCount(model.followers)));
                followersView.setTextColor(android.support.v4.content.ContextCompat.getColor(com.pelratia.bisphoneplus.Main.appContext, R.color.blue_gray_300));
            }
        }

        @Override
        public final void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.discovery_channel_extra_layout:
                    // The channel is taken when the popup opens and reused by the dialog actions
                    // below.
                    final int position = getAdapterPosition();
                    // getAdapterPosition is negative when the holder has no current position, for
                    // example while its item is being removed; the click is then ignored.
                    if (position < 0) {
                        break;
                    }
                    final ChannelSubInfoModel picked = channels.get(position);
                    SubscriberInfo channel = BoardManager.getInstance().getBoard(picked.internal);
                    PopupMenu popupMenu = new PopupMenu(context, extraLayoutView);
                    // The popup offers one item: id 1 to unfollow when the channel is already
                    // joined, id 2 to follow otherwise.
                    if (channel != null && channel.isJoining()) { // already followed
                        popupMenu.getMenu().add(1, 1, 0, R.string.channel_cardview_popup_unfollow);
                    } else {
                        popupMenu.getMenu().add(1, 2, 0, R.string.channel_cardview_popup_follow);
                    }
                    popupMenu.show();
                    // Each choice opens a confirmation dialog; only its positive button changes
                    // membership, and the negative button just dismisses it.
                    popupMenu.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case 1:
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_unfollow_channel_message);
                                builder.setPositiveButton(R.string.channel_unfollow, (dialog, which) -> {
                                    BoardManager.getInstance().leaveBoard(picked.internal, false);
                                    // Label is updated locally right after leaveBoard, while the
                                    // card still shows this channel, with the count stored in the
                                    // model, which this code does not change.
                                    if (isShowing(picked)) {
                                        followersView.setText(String.format(java.util.Locale.getDefault(), context.getString(R.string.channel_count_followers), AppUtils.formatCount(picked.followers)));
                                        followersView.setTextColor(android.support.v4.content.ContextCompat.getColor(com.pelratia.bisphoneplus.Main.appContext, R.color.blue_gray_300));
                                    }
                                });
                                builder.setNegativeButton(R.string.group_cancel_upper_case, (dialog, which) -> {
                                    dialog.dismiss();
                                });
                                builder.show();
                                break;
                            case 2:
                                builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_follow_channel_message);
                                builder.setPositiveButton(R.string.channel_follow, (dialog, which) -> {
                                    // Joins as BoardType.CHANNEL, then switches the label to
                                    // following only if isShowing still finds the same model in
                                    // this holder.
                                    BoardManager.getInstance().joinBoard(picked.internal, BoardType.CHANNEL, false);
                                    if (isShowing(picked)) {
                                        followersView.setText(context.getString(R.string.channel_following_lower_case));
                                        followersView.setTextColor(android.support.v4.content.ContextCompat.getColor(com.pelratia.bisphoneplus.Main.appContext, R.color.light_green_500));
                                    }
                                });
                                builder.setNegativeButton(R.string.group_cancel_upper_case, (dialog, which) -> {
                                    dialog.dismiss();
                                });
                                builder.show();
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    });
                    break;
                case R.id.discovery_channel_main:
                    // A card tap needs both a listener and a current position; otherwise nothing
                    // happens.
                    if (clickListener != null && getAdapterPosition() >= 0) {
                        ChannelSubInfoModel model = channels.get(getAdapterPosition());
                        // The card's model fields are copied into a CategoryPage, with the
                        // category passed as its value rather than its title.
                        CategoryPage page = new CategoryPage(model.internal, model.publicId,
                                model.name, model.desc,
                                model.cat.value, model.followers,
                                model.icon, model.cover,
                                model.tags);
                        clickListener.onChannelClick(page);
                    }
                    break;
            }
        }

        /**
         * True only while this holder is bound to a position whose channel is the very same model
         * object, so a dialog confirmed after the holder was reused for another channel, or after
         * channels was replaced, leaves the label alone.
         */
        private boolean isShowing(ChannelSubInfoModel model) {
            int current = getAdapterPosition();
            return current >= 0 && current < channels.size() && channels.get(current) == model;
        }
    }

    /**
     * Placeholder for the extra row added by showGap; it binds nothing.
     */
    private final class GapViewHolder extends BaseViewHolder {
        GapViewHolder(android.view.View root) {
            super(root);
        }

        @Override
        void bind() {

        }
    }


    /**
     * Receives the CategoryPage built from a tapped card.
     */
    interface ChannelClickListener {
        void onChannelClick(CategoryPage channelPage);
    }

}
