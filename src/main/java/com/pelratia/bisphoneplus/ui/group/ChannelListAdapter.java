/*
 * Feeds a RecyclerView grid with two kinds of row: an item whose channel is null becomes a header
 * showing that item's count, and any other item becomes a channel card. setItems replaces the list
 * and redraws everything. Each holder reads its current item by adapter position and first checks
 * that position against the list. Card size comes from the container width, the span count and
 * fixed dp margins. Tapping a card's extra area opens a popup menu built from the subscriber's
 * role, lifecycle and mute policy; tapping the card itself goes to the listener.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.comn.type.MutePolicy;

import java.util.List;

final class ChannelListAdapter extends RecyclerView.Adapter {
   /**
    * Starts at 2 but the constructor always replaces it. The card width math divides by it, so it
    * must be at least 1.
    */
   int spanCount = 2;

    /**
     * Stays null until setItems is called, and getItemCount reports 0 while it is null.
     */
    private List<ChannelItem> items;
    private Context context;
   /**
    * Subtracted together with dpToPx results in the card width math, so it is in the same units as
    * those results.
    */
   private int containerWidth;
    /**
     * May be null. Card taps outside the extra area then do nothing, including the delete prompt
     * for destroyed channels.
     */
    ChannelClickListener listener;

    private LayoutInflater inflater;

    ChannelListAdapter(Context context, int width, int spanCount) {
        this.context = context;
       this.containerWidth = width;
        this.spanCount = spanCount;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list as is, with no copy. notifyDataSetChanged then rebinds every visible
     * row, so later edits to the list need another call here.
     */
    final void setItems(List<ChannelItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Type 1 (header) when the channel is null, otherwise type 2 (card). These values must match
     * the cases in onCreateViewHolder.
     */
    @Override
    public final int getItemViewType(int position) {
        if (items.get(position).channel == null)
            return 1;
        else {
            return 2;
        }
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new HeaderViewHolder(inflater.inflate(R.layout.row_main_channel_header, parent, false));
            }
            case 2: {
                return new ChannelViewHolder(inflater.inflate(R.layout.row_main_channel, parent, false));
            }
            default:
                // Only types 1 and 2 come from getItemViewType, so reaching this means the two
                // methods have drifted apart.
                throw new RuntimeException("Invalid Type");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder base = (BaseViewHolder) holder;

        // Binds only when the item's kind still matches the holder's class, so a mismatched pair
        // is left unbound instead of failing on a cast or a null channel.
        if (items.get(position).channel == null && base instanceof HeaderViewHolder) {
            ((HeaderViewHolder) base).bind();
        } else if (items.get(position).channel != null && base instanceof ChannelViewHolder) {


            ((ChannelViewHolder) base).bind();
        }
    }

    interface ChannelClickListener {
        void onChannelClick(SubscriberInfo oChannel);
    }

    /**
     * Card row. The whole card and its extra area share one click handler, which tells them apart
     * by view id.
     */
    private final class ChannelViewHolder extends BaseViewHolder implements View.OnClickListener {
        ImageView avatarView;
        ImageView avatarGradient;
        ImageView extraView;
        ImageView silentView;
        ImageView verifiedView;
        TextView unreadView;
        TextView nameView;
        View avatarLayout ;
        View mainView ;

        ChannelViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mainView =itemView.findViewById(R.id.main_view);
            avatarLayout = (itemView.findViewById(R.id.row_main_channel_avatar_layout));
            itemView.findViewById(R.id.row_main_channel_extra_layout).setOnClickListener(this);

            avatarView = (ImageView) itemView.findViewById(R.id.row_main_channel_avatar);
            avatarGradient = (ImageView) itemView.findViewById(R.id.row_main_channel_avatar_gradient);
            extraView = (ImageView) itemView.findViewById(R.id.row_main_channel_extra);
            silentView = (ImageView) itemView.findViewById(R.id.row_main_channel_silent);
            unreadView = (TextView) itemView.findViewById(R.id.row_main_channel_unread);
            verifiedView = (ImageView) itemView.findViewById(R.id.row_main_channel_verified);
            nameView = (TextView) itemView.findViewById(R.id.row_main_channel_name);
        }

        @Override
        final void bind() {
            // The position can be -1 while the holder is detached or the list is changing, so it
            // is checked before any lookup.
            int position = getAdapterPosition();
            if (position < 0 || items == null || position >= items.size())
                return;

            // 16dp padding on each side plus an 8dp gap between each pair of columns is removed,
            // then the rest is split evenly. With dpToPx(16)=32, dpToPx(8)=16, width 1080 and 2
            // spans: (1080 - 64 - 16) / 2 = 500. The int cast drops any fraction.
            float widthPercent = AppUtils.dpToPx(16) * 2.0f;
            float spaceBWeen =  AppUtils.dpToPx(8) * (spanCount - 1 );
            int validWidth = (int) ((containerWidth - widthPercent - (spaceBWeen)) / spanCount);
            // Besides sizing, applyWidth also fills the title, unread badge, verified mark and
            // mute icon, so the card's text is set here.
            applyWidth(validWidth);


            // Resets to the default avatar and a board-based background color before loading, so a
            // recycled card does not keep the last channel's picture when the new channel has no
            // avatar path.
            avatarView.setImageResource(R.drawable.svg_avatar_channel_default);
            avatarView.setBackgroundColor(ContextCompat.getColor
                            (context,
                                    AppUtils.getGroupSenderColor(items.get(getAdapterPosition()).channel.subscriber.boardId)));
            ImageLoader2.getInstance().clear(avatarView);
            loadAvatar();

        }

        /**
         * Sizes the card and fills its content from the channel at the current position. It
         * returns early if the list is null or the position is out of range.
         */
        private void applyWidth(int validWidth) {
            if(items == null )
                return;
            if(getAdapterPosition()<0||getAdapterPosition()>=items.size())
                return;
            // set width

           final SubscriberInfo oChannel = items.get(getAdapterPosition()).channel;

            // The cast assumes the card sits directly in a GridLayoutManager-managed RecyclerView,
            // since its root layout params must be of that type.
            GridLayoutManager.LayoutParams param = (GridLayoutManager.LayoutParams) mainView.getLayoutParams();
            param.width = validWidth;
            mainView.setLayoutParams(param);


            // The avatar is kept square at the full card width.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) avatarLayout.getLayoutParams();
            ll.height = validWidth;
            ll.width = validWidth;
            avatarLayout.setLayoutParams(ll);

            RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) avatarGradient.getLayoutParams();
            // Divides before multiplying, so the gradient is 2/5 of the width rounded down in
            // steps of 5. For example, 500 gives 200 and 503 also gives 200.
            gradientParams.height = (validWidth /5) *2;
            avatarGradient.setLayoutParams(gradientParams);


            nameView.setText(oChannel.getTitle());
            // An unread count of zero hides the badge; any other count is shown as plain text.
            if (oChannel.getUnreadCount() == 0)
                unreadView.setVisibility(View.GONE);
            else {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(String.valueOf(oChannel.getUnreadCount()));
            }

            // Any non-null verification shows the mark, whatever its contents.
            if (oChannel.subscriberStatus.verification != null) {
                verifiedView.setVisibility(View.VISIBLE);
            } else {
                verifiedView.setVisibility(View.GONE);
            }

            RelativeLayout. LayoutParams unreadParams = (RelativeLayout.LayoutParams) unreadView.getLayoutParams();
            // Newer than KITKAT gets a 4dp right margin on the badge; KITKAT and older get 8dp.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                unreadParams.rightMargin = (int) AppUtils.dpToPx(4);
            } else {
                unreadParams.rightMargin = (int) AppUtils.dpToPx(8);
            }
            unreadView.setLayoutParams(unreadParams);


            // Only UNMUTE hides the silent icon and uses the normal badge. Any other policy shows
            // the icon and the silent badge.
            if (oChannel.mute.policy == MutePolicy.UNMUTE) {
                silentView.setVisibility(View.GONE);
                unreadView.setBackgroundResource(R.drawable.chat_badge);
            } else {
                silentView.setVisibility(View.VISIBLE);
                unreadView.setBackgroundResource(R.drawable.chat_badge_silent);
            }
        }

        @Override
        public final void refresh() {
            if (items == null || getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) return;

            float widthPercent = AppUtils.dpToPx(16) * 2.0f;
            float spaceBWeen =  AppUtils.dpToPx(8) * (spanCount - 1 );
            int validWidth = (int) ((containerWidth - widthPercent - (spaceBWeen)) / spanCount);

            applyWidth(validWidth);
            loadAvatar();
        }

        /**
         * Loads a 48dp by 48dp avatar from the path given by getStatus(). A null or empty path
         * skips loading and leaves the current image. It does no bounds check of its own, so
         * callers must check the position first.
         */
        private void loadAvatar() {
            String path = items.get(getAdapterPosition()).channel.getStatus();
            if (!TextUtils.isEmpty(path))
                ImageLoader2.getInstance().loadContact(avatarView, path, null, null, null, (int) AppUtils.dpToPx( 48), (int) AppUtils.dpToPx( 48));


        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.row_main_channel_extra_layout) {
                final int position = getAdapterPosition();
                if (position < 0 || items == null || position >= items.size())
                    return;
                // Captured now so the menu and dialog callbacks act on the channel shown when the
                // menu opened.
                final SubscriberInfo chosenChannel = items.get(position).channel;

                // Menu item ids: 1 close, 2 reopen, 3 delete, 4 unfollow, 5 follow, 6 mute, 7
                // unmute. The click listener below switches on these same ids.
                PopupMenu menu = new PopupMenu(context, extraView);
                // Roles other than LEADER, MEMBER and ADMIN add no items.
                switch (items.get(position).channel.subscriber.role) {
                    case LEADER:
                        // A leader can close, reopen or delete. Lifecycle states not listed here
                        // add no items.
                        switch (items.get(position).channel.subscriber.lifecycle) {
                            case STATE_DESTROYED:
                                menu.getMenu().add(1, 3, 0, R.string.channel_cardview_popup_delete);
                                break;
                            case STATE_CLOSING:
                            case STATE_CLOSED:
                                menu.getMenu().add(1, 2, 0, R.string.channel_cardview_popup_reopen);
                                menu.getMenu().add(1, 3, 0, R.string.channel_cardview_popup_delete);
                                break;
                            case STATE_SUBSCRIBE:
                            case STATE_OPENING:
                                // The mute entry offers the opposite of the current policy: unmute
                                // when the policy is anything but UNMUTE, mute otherwise.
                                if (items.get(position).channel.mute.policy != MutePolicy.UNMUTE) {
                                    menu.getMenu().add(1, 1, 0, R.string.channel_cardview_popup_close);
                                    menu.getMenu().add(1, 7, 0, R.string.channel_cardview_popup_unmute);
                                } else {
                                    menu.getMenu().add(1, 1, 0, R.string.channel_cardview_popup_close);
                                    menu.getMenu().add(1, 6, 0, R.string.channel_cardview_popup_mute);
                                }
                                break;
                        }
                        break;
                    case MEMBER:
                    case ADMIN:
                        // cases are lifecycle ordinals
                        switch (items.get(position).channel.subscriber.lifecycle.ordinal()) {
                            case 3:
                                menu.getMenu().add(1, 3, 0, R.string.channel_cardview_popup_delete);
                                break;
                            case 2:
                            case 7:
                                if (items.get(position).channel.mute.policy != MutePolicy.UNMUTE) {
                                    menu.getMenu().add(1, 4, 0, R.string.channel_cardview_popup_unfollow);
                                    menu.getMenu().add(1, 7, 0, R.string.channel_cardview_popup_unmute);
                                } else {
                                    menu.getMenu().add(1, 4, 0, R.string.channel_cardview_popup_unfollow);
                                    menu.getMenu().add(1, 6, 0, R.string.channel_cardview_popup_mute);
                                }
                                break;
                            case 11:
                            case 6:
                                menu.getMenu().add(1, 5, 0, R.string.channel_cardview_popup_follow);
                                menu.getMenu().add(1, 3, 0, R.string.channel_cardview_popup_delete);
                                break;
                        }
                        break;
                }
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem item) {

                        // Ids 1 to 5 ask for confirmation in a dialog whose positive button calls
                        // BoardManager for the captured board and whose negative button only
                        // dismisses it. Ids 6 and 7 change the mute policy at once, without a
                        // dialog.
                        switch (item.getItemId()) {
                            case 1:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_close_channel_message);
                                builder.setPositiveButton(R.string.channel_close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                // The board is the channel taken when the menu
                                                // opened, not looked up again when the button is
                                                // pressed.
                                                BoardManager.getInstance().closeBoard(chosenChannel.subscriberStatus.boardId, false);
                                            }
                                        }
                                );
                                builder.setNegativeButton(R.string.group_cancel_upper_case,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                                break;
                            case 2:
                                builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_reopen_channel_message);
                                builder.setPositiveButton(R.string.channel_reopen,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                BoardManager.getInstance().reopenBoard(chosenChannel.subscriberStatus.boardId, false);
                                            }
                                        }
                                );
                                builder.setNegativeButton(R.string.group_cancel_upper_case
                                        ,
                                        new
                                                DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick
                                                            (DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                builder.show();
                                break;
                            case 3:
                                builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_delete_channel_message);
                                builder.setPositiveButton(R.string.group_delete_upper_case,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                BoardManager.getInstance().deleteBoard(chosenChannel.subscriberStatus.boardId, false);
                                            }
                                        }
                                );
                                builder.setNegativeButton(R.string.group_cancel_upper_case,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                                break;
                            case 4:
                                builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_unfollow_channel_message);
                                builder.setPositiveButton(R.string.channel_unfollow,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                BoardManager.getInstance().leaveBoard(chosenChannel.subscriberStatus.boardId, false);
                                            }
                                        }
                                );
                                builder.setNegativeButton(R.string.group_cancel_upper_case,
                                        new
                                                DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick
                                                            (DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                builder.show();
                                break;
                            case 5:
                                builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                                builder.setMessage(R.string.channel_dialog_follow_channel_message);
                                builder.setPositiveButton(R.string.channel_follow,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface dialog, int which) {
                                                // Following passes BoardType.CHANNEL explicitly,
                                                // unlike the other board calls, which take only the
                                                // id and a flag.
                                                BoardManager.getInstance().joinBoard(chosenChannel.subscriberStatus.boardId, BoardType.CHANNEL, false);
                                            }
                                        }
                                );
                                builder.setNegativeButton(R.string.group_cancel_upper_case,
                                        new
                                                DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick
                                                            (DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                builder.show();
                                break;
                            case 6:
                                BoardManager.getInstance().setMutePolicy(chosenChannel.subscriberStatus.boardId, MutePolicy.MUTE);
                                break;
                            case 7:
                                BoardManager.getInstance().setMutePolicy(chosenChannel.subscriberStatus.boardId, MutePolicy.UNMUTE);
                                break;
                        }
                        // Returning true marks the click as handled for every id, including ids
                        // this switch does not match.
                        return true;
                    }
                });
            } else {
                // With no listener set, a card tap is ignored completely.
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position < 0) return;
                    final SubscriberInfo oChannel = items.get(position).channel;
                    // A destroyed channel is not opened. The user is offered deletion instead, and
                    // the listener is not called.
                    if (oChannel.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DESTROYED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                        builder.setTitle(R.string.profile_BisPhone);
                        builder.setMessage(R.string.channel_dialog_delete_destroyed_channel_message);
                        builder.setPositiveButton(R.string.group_delete_upper_case,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick
                                            (DialogInterface dialog, int which) {
                                        // This uses the channel taken when the card was tapped, so
                                        // list changes while the dialog is open do not affect it.
                                        BoardManager.getInstance().deleteBoard(oChannel.subscriberStatus.boardId, false);
                                    }
                                }
                        );
                        builder.setNegativeButton(R.string.group_cancel_upper_case,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick
                                            (DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else
                        listener.onChannelClick(oChannel);
                }
            }

        }
    }

    /**
     * Section header row. Its count comes from its own item, and its wording comes from the role
     * in the item right after it.
     */
    private final class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_main_channel_header_title);
        }

        @Override
        final void bind() {
            // A header needs a following item. When it is last, or the list is null, the title is
            // left as it was, which on a recycled holder may be earlier text.
            if (items == null || items.size() <= getAdapterPosition() + 1)
                return;

            String header;
            // If the next item is also a header, there is no role to read and the title is left
            // unchanged.
            if (items.get(getAdapterPosition() + 1).channel == null)
                return;
            else if (items.get(getAdapterPosition() + 1).channel.subscriber.role == SubscriberRole.MEMBER) {
                header = String.format(context.getString(R.string.channel_following_number), items.get(getAdapterPosition()).count);
            } else {
                header = String.format(context.getString(R.string.channel_administrating_number), items.get(getAdapterPosition()).count);
            }
            titleView.setText(header);
        }

        /**
         * Headers have nothing to update in place, so refresh does nothing.
         */
        @Override
        public final void refresh() {

        }
    }

    /**
     * Shared base for both rows. onBindViewHolder calls bind. refresh updates an already bound
     * holder in place: cards redo their layout and avatar, and headers do nothing.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind();

        public abstract void refresh();
    }
}
