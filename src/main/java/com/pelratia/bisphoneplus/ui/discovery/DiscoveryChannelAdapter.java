/*
 * Binds channel summaries to cards that show name, category title, avatar, and either a follower
 * count or a following label. The label depends on the board that BoardManager holds for the
 * channel's internal value. Tapping a card builds a CategoryPage from its model and passes it to
 * channelClickListener. Tapping the extra layout opens a popup menu with one follow or unfollow
 * entry; a confirmation dialog then calls BoardManager and updates the label in place. The
 * channels list is assigned from outside and read by position in both binding and click handling,
 * so changes to it need a matching notify call to keep positions in step.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;

import java.util.List;
import java.util.Locale;

final class DiscoveryChannelAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives a CategoryPage when a card is tapped; while it is null, card taps do nothing.
     */
    ChannelClickListener channelClickListener;
    /**
     * Null until assigned from outside; getItemCount then reports zero and nothing is bound.
     */
    List<ChannelSubInfoModel> channels;


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
        final ChannelSubInfoModel channelSubInfoModel = channels.get(viewHolder.getAdapterPosition());

        ViewGroup.LayoutParams cardViewParams = channelViewHolder.mainCard.getLayoutParams();

        // The first card gets a start margin of 16 and the last card an end margin of 16; every
        // other side gets 4. With a single item, position 0 is also getItemCount() - 1, so both
        // sides get 16. Both sides are set on every bind because a recycled holder may previously
        // have been an edge card.
        int startMargin = channelViewHolder.getAdapterPosition() == 0 ? 16 : 4;
        int endMargin = (channelViewHolder.getAdapterPosition() == (getItemCount() - 1)) ? 16 : 4;

        AppUtils.setHorizontalMargins((RecyclerView.LayoutParams) cardViewParams, startMargin, endMargin);

        // Reassigning the params asks the card to lay out again with the margins just set.
        channelViewHolder.mainCard.setLayoutParams(cardViewParams);

        LinearLayout.LayoutParams avatarParentViewParams = (LinearLayout.LayoutParams) channelViewHolder.avatarParentView.getLayoutParams();

        RelativeLayout.LayoutParams avatarGradientViewParams = (RelativeLayout.LayoutParams) channelViewHolder.avatarGradientView.getLayoutParams();
        // The gradient covers two fifths of the avatar parent's height. The integer division
        // happens first, so a height of 302 gives 60 * 2 = 120 rather than 120.8.
        avatarGradientViewParams.height = (avatarParentViewParams.height / 5) * 2;
        channelViewHolder.avatarGradientView.setLayoutParams(avatarGradientViewParams);

        channelViewHolder.titleView.setText(channelSubInfoModel.name);
        channelViewHolder.categoryView.setText(channelSubInfoModel.cat.title);

        // The board is looked up on every bind so the label follows the current join state; a
        // missing board counts as not joined.
        SubscriberInfo board = BoardManager.getInstance().getBoard(channelSubInfoModel.internal);

        if (board != null && board.isJoining()) {
            channelViewHolder.followerCountView.setText(context.getString(R.string.channel_following_lower_case));
            channelViewHolder.followerCountView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.light_green_500));
        } else {
            // AppUtils.formatCount produces the count text, which is placed into the localized
            // followers string using the default locale.
            channelViewHolder.followerCountView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_count_followers), AppUtils.formatCount(channelSubInfoModel.followers)));
            channelViewHolder.followerCountView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
        }

        // The placeholder drawable, a background color derived from the channel's internal value,
        // and ImageLoader2's clear are applied first. This way a recycled view starts from the
        // placeholder rather than the previous channel's picture.
        channelViewHolder.avatarView.setImageResource(R.drawable.svg_avatar_channel_default);
        channelViewHolder.avatarView.setBackgroundColor(ContextCompat.getColor(context, AppUtils.getGroupSenderColor(channelSubInfoModel.internal)));
        ImageLoader2.getInstance().clear(channelViewHolder.avatarView);

        // Only a non-empty icon is loaded, requested at 120 dp converted to pixels in both
        // dimensions.
        if (!TextUtils.isEmpty(channelSubInfoModel.icon)) {
            ImageLoader2.getInstance().loadContact(channelViewHolder.avatarView,
                    channelSubInfoModel.icon, null, null, null,
                    (int) AppUtils.dpToPx(120), (int) AppUtils.dpToPx(120));
        }
    }

    /**
     * channels starts null, so the adapter reports zero items until the field is assigned.
     */
    DiscoveryChannelAdapter(Context context) {
        this.context = context;
        this.channels = null;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemCount() {
        if (channels == null) {
            return 0;
        }
        return channels.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's root layout attributes apply while
        // RecyclerView stays in charge of adding the row.
        View itemView = inflater.inflate(R.layout.row_channel_discovery_scrolled_row_content, parent, false);
        return new ChannelViewHolder(itemView);
    }

    /**
     * Caches the row's child views and acts as click listener for both the row root and the extra
     * layout, telling them apart by view id.
     */
    final class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView categoryView;
        TextView followerCountView;
        ImageView avatarView;
        ImageView avatarGradientView;
        View avatarParentView;
        CardView mainCard;
        View extraLayoutView;

        ChannelViewHolder(View itemView) {
            super(itemView);
            // Clicks on the row root are handled by the discovery_channel_main case below, so they
            // act only when the inflated root carries that id.
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.discovery_channel_title);
            categoryView = (TextView) itemView.findViewById(R.id.discovery_channel_category);
            followerCountView = (TextView) itemView.findViewById(R.id.discovery_channel_follower_count);
            avatarView = (ImageView) itemView.findViewById(R.id.discovery_channel_avatar);
            avatarGradientView = (ImageView) itemView.findViewById(R.id.discovery_channel_avatar_gradient);
            avatarParentView = itemView.findViewById(R.id.discovery_channel_avatar_parent);
            mainCard = (CardView) itemView.findViewById(R.id.discovery_channel_main);
            extraLayoutView = itemView.findViewById(R.id.discovery_channel_extra_layout);
            extraLayoutView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.discovery_channel_main:
                    // A holder whose item was removed, or whose data changed before layout,
                    // reports NO_POSITION; the tap is then ignored.
                    if (channelClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChannelSubInfoModel channelSubInfoModel = channels.get(getAdapterPosition());

                        // Copies the model into a CategoryPage, passing cat.value rather than the
                        // cat.title shown on the card.
                        CategoryPage categoryPage = new CategoryPage(channelSubInfoModel.internal,
                                channelSubInfoModel.publicId, channelSubInfoModel.name,
                                channelSubInfoModel.desc, channelSubInfoModel.cat.value,
                                channelSubInfoModel.followers, channelSubInfoModel.icon,
                                channelSubInfoModel.cover, channelSubInfoModel.tags);
                        channelClickListener.onChannelClicked(categoryPage);
                    }

                    break;
                case R.id.discovery_channel_extra_layout:

                    // The channel is captured when the menu opens. The dialog callbacks below
                    // use it later, after the user confirms.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    final ChannelSubInfoModel channel = channels.get(position);

                    // The menu content is fixed by the join state at the moment the menu opens.
                    // Item id 1 offers unfollow for a joined board; item id 2 offers follow
                    // otherwise.
                    SubscriberInfo board = BoardManager.getInstance().getBoard(channel.internal);

                    PopupMenu popupMenu = new PopupMenu(context, extraLayoutView);

                    if (board != null && board.isJoining()) {
                        popupMenu.getMenu().add(1, 1, 0, R.string.channel_cardview_popup_unfollow);
                    } else {
                        popupMenu.getMenu().add(1, 2, 0, R.string.channel_cardview_popup_follow);
                    }

                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {

                            // The ids match the single item added above: 1 opens the unfollow
                            // dialog and 2 opens the follow dialog.
                            switch (item.getItemId()) {
                                case 1:
                                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo)

                                            .setMessage(R.string.channel_dialog_unfollow_channel_message)

                                            .setPositiveButton(R.string.channel_unfollow, new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {

                                                    // leaveBoard runs before the view check, so the
                                                    // unfollow happens even if this card has since been
                                                    // rebound to another channel; only the label update
                                                    // depends on isShowing.
                                                    BoardManager.getInstance().leaveBoard(channel.internal, false);
                                                    if (isShowing(channel)) {
                                                        followerCountView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_count_followers), AppUtils.formatCount(channel.followers)));
                                                        followerCountView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
                                                    }
                                                }
                                            })

                                            .setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })

                                            .show();

                                    break;

                                case 2:
                                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo)

                                            .setMessage(R.string.channel_dialog_follow_channel_message)

                                            .setPositiveButton(R.string.channel_follow, new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {

                                                    // joinBoard, with BoardType.CHANNEL, runs regardless
                                                    // of what this holder now shows; isShowing gates
                                                    // only the label change.
                                                    BoardManager.getInstance().joinBoard(channel.internal, BoardType.CHANNEL, false);
                                                    if (isShowing(channel)) {
                                                        followerCountView.setText(context.getString(R.string.channel_following_lower_case));
                                                        followerCountView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.light_green_500));
                                                    }
                                                }
                                            })

                                            .setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })

                                            .show();

                                    break;
                            }

                            // Returns false for every item, including ids other than 1 and 2.
                            return false;
                        }
                    });

                    break;
            }
        }

        /**
         * Guards the in-place label updates in the dialog callbacks. The holder must still be
         * bound, its position must fall inside the current list, and the item at that position
         * must be the very object captured when the menu opened. Because the check compares
         * references, a list replaced by equal but new objects counts as not showing, and the
         * label is left for the next bind.
         */
        private boolean isShowing(ChannelSubInfoModel model) {
            int current = getAdapterPosition();
            return current != RecyclerView.NO_POSITION && current < getItemCount() && channels.get(current) == model;
        }
    }

    /**
     * Implemented by whoever sets channelClickListener; receives a CategoryPage built from the
     * tapped channel.
     */
    interface ChannelClickListener {
        void onChannelClicked(CategoryPage categoryPage);
    }
}
