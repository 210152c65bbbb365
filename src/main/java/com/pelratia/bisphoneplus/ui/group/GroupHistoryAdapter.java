/*
 * Shows a user's group subscriptions in a RecyclerView, with one row layout for boards in the
 * invited state and another for all other boards. Each holder fetches its item from the adapter's
 * items list by its own adapter position inside bind(), so the list is only swapped through
 * updateItems. Invitation rows open a three-button dialog that joins the board, ignores the invite
 * or just closes. History rows show the latest message or group action, an unread badge, mute and
 * delivery icons. Action rows that name members look the contacts up asynchronously and write the
 * text only if the holder still shows the same item.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.bord.type.SubscriberRole;
import core.comn.type.ActionType;
import core.comn.type.MutePolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * View types are the plain ints 1 (invited board) and 2 (everything else); getItemViewType and
 * onCreateViewHolder must agree on these values.
 */
public final class GroupHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, held by the reference passed in; may be null, in which case the list shows no
     * rows. Holders index into it directly with their adapter position, so it must match what the
     * RecyclerView was last told.
     */
    private List<SubscriberInfo> items;
    private LayoutInflater inflater;
    /**
     * Optional: every click path checks it for null, so with no listener set row taps do nothing,
     * while the invitation button still opens its dialog.
     */
    public RowActionListener listener;
    /**
     * Used for inflation, string and colour lookups, and as the context the invitation AlertDialog
     * is built with.
     */
    Context context;

    /**
     * The tablet row tint in bindConversation applies only when this flag is false; when it is
     * true every history row gets the white background.
     */
    private boolean highlightEnabled = false;

    public GroupHistoryAdapter(Context context, List<SubscriberInfo> items, boolean highlightEnabled) {
        this.context = context;
        this.items = items;
        // The inflater is taken from the context once and reused for every row created.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Replaces the list reference and redraws every row with notifyDataSetChanged, so no per-item
     * change events or item animations are produced.
     */
    public final void updateItems(List<SubscriberInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty rather than failing.
        if (this.items == null) return 0;
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The bounds and null checks send an out-of-range position or a null entry to type 2;
        // HistoryViewHolder.bind then returns early on a null item. Example: an item whose
        // subscriber lifecycle is STATE_INVITED gets type 1, any other lifecycle gets type 2.
        if (items != null && items.size() > position && items.get(position) != null &&
                items.get(position).subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED)
            return 1;
        return 2;
    }

    /**
     * Checks a holder against a board lifecycle using the same split as getItemViewType:
     * STATE_INVITED needs an InvitationViewHolder, and any other value, null included, needs a
     * HistoryViewHolder.
     */
    public static boolean isHolderCompatible(BoardInfo2.BoardLifecycle viewType, BaseRowHolder holder) {
         if (viewType == BoardInfo2.BoardLifecycle.STATE_INVITED) {
                if (!(holder instanceof InvitationViewHolder)) {
                    return false;
                }
         } else {
            if (!(holder instanceof HistoryViewHolder)) {
                return false;
            }
         }
         return true;

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 or 2 throws. Rows are inflated with attachToRoot false because
        // RecyclerView adds them to the parent itself.
        switch (viewType) {
            case 1:
                return new InvitationViewHolder(inflater.inflate(R.layout.row_fragment_group_history_invitation, parent, false));
            case 2:
                return new HistoryViewHolder(inflater.inflate(R.layout.row_fragment_group_history, parent, false));
            default:
                throw new RuntimeException("invalid type");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position argument is not passed on; each holder looks its item up again through
        // getAdapterPosition inside bind.
        BaseRowHolder baseHolder = (BaseRowHolder) holder;
        baseHolder.bind();
    }


    /**
     * Callbacks for row taps. onItemClick receives a GroupParcel built from the item for
     * invitation rows and null for history rows.
     */
    public interface RowActionListener {
        void onItemClick(SubscriberInfo group, GroupParcel groupParcel);

        void onItemLongClick(SubscriberInfo group);
    }


    /**
     * Row for a board the user has been invited to: avatar, title and a button that opens the
     * accept/ignore dialog. As a non-static inner class it reads the adapter's items, listener and
     * context directly.
     */
    private final class InvitationViewHolder extends BaseRowHolder implements View.OnClickListener {

        ImageView avatar;
        TextView title;

        InvitationViewHolder(View itemView) {
            super(itemView);
            // Both the whole row and the invitation button report to the same onClick, which tells
            // them apart by view id.
            itemView.setOnClickListener(this);
            avatar = itemView.findViewById(R.id.row_group_history_invitation_avatar);
            title = itemView.findViewById(R.id.row_group_invitation_title);
            itemView.findViewById(R.id.row_group_invitation_invitation).setOnClickListener(this);
        }

        @Override
        public final void bind() {
            int position = getAdapterPosition();
            final SubscriberInfo item = items.get(position);
            // The board topic string is used as the image key; load failures are caught and logged
            // so the title below is still set.
            if (item.subscriber.topic != null) {
                try {
                    // The avatar is requested as a 48dp square converted to pixels, with the
                    // default group drawable as placeholder and the board id passed along.
                    ImageLoader2.getInstance().loadContact(avatar, item.subscriber.topic, null, R.drawable.avatar_group_default, item.subscriber.boardId, (int) AppUtils.dpToPx(48), (int) AppUtils.dpToPx(48));

                } catch (Exception e) {
                    Main.logger.error(e);
                }
            }

            title.setText(item.getTitle());
        }

        @Override
        public final void refresh() {

            // Returns when the holder has no adapter position (NO_POSITION, -1), so items.get is
            // never called with a negative index.
            if (getAdapterPosition() < 0) return;

            int position = getAdapterPosition();
            final SubscriberInfo item = items.get(position);
            if (item.subscriber.topic != null) {
                try {
                    // Reloads when callInfo is null, when the avatar has no ImageShowKey tag, or
                    // when the tag's string differs from the topic; only a row with callInfo whose
                    // tag already equals the topic keeps its current image.
                    if (item.callInfo == null || avatar.getTag(R.string.ImageShowKey) == null || !TextUtils.equals(String.valueOf(avatar.getTag(R.string.ImageShowKey)), item.subscriber.topic)) {
                        ImageLoader2.getInstance().loadContact(avatar, item.subscriber.topic, null, R.drawable.avatar_group_default, item.subscriber.boardId, (int) AppUtils.dpToPx(48), (int) AppUtils.dpToPx(48));
                    }
                } catch (Exception e) {
                    Main.logger.error(e);
                }
            }
            title.setText(item.getTitle());
        }

        @Override
        public final void onClick(final View clickedView) {
            // The item is captured at tap time. Both dialog actions use it when their button is
            // pressed later.
            final int position = getAdapterPosition();
            // Taps on a holder without an adapter position are ignored.
            if (position < 0) return;
            final SubscriberInfo item = items.get(position);

            // Routes by the clicked view's id: the main row id opens the group through the
            // listener, the invitation button id opens the dialog, and any other id does nothing.
            switch (clickedView.getId()) {
                case R.id.row_group_invitation_main_view:
                    if (listener != null)
                        listener.onItemClick(item, new GroupParcel(item));
                    break;
                case R.id.row_group_invitation_invitation:

                    // The dialog is built on the adapter's context with the info alert style.
                    android.support.v7.app.AlertDialog.Builder inviteBuilder = (new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo));

                    inviteBuilder.setMessage(R.string.group_accept_invitation);
                    inviteBuilder.setPositiveButton(R.string.group_accept_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface iDialog, int which) {
                            // Accept joins the board using the status's board id and the
                            // subscriber's board type, then clears that board's notification
                            // before closing.
                            BoardManager.getInstance().joinBoard(item.subscriberStatus.boardId, item.subscriber.boardType, false);
                            NotificationGenerator.getInstance().cancelNotification(item.subscriberStatus.boardId);
                            iDialog.dismiss();
                        }
                    });

                    inviteBuilder.setNegativeButton(R.string.group_ignore_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface iDialog, int which) {
                            // Ignore declines the invite for the same board id and clears its
                            // notification, so the pending notice does not outlive the choice.
                            BoardManager.getInstance().ignoreInvite(item.subscriberStatus.boardId, false);
                            NotificationGenerator.getInstance().cancelNotification(item.subscriberStatus.boardId);
                            iDialog.dismiss();
                        }
                    });

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface iDialog, int which) {
                            iDialog.dismiss();
                        }
                    };
                    // third button of the dialog, which only closes it
                    inviteBuilder.setNeutralButton(R.string.group_cancel_upper_case, cancelListener);
                    inviteBuilder.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row for a board the user belongs to, showing last sender, last message or action, time,
     * unread badge, mute icon and delivery state.
     */
    final class HistoryViewHolder extends BaseRowHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView avatar, deliveryState, silentIcon;
        TextView name, mainStatus, detailStatus, colon, unreadBadge, timeStamp;
        /**
         * Item most recently passed to bindConversation. The asynchronous member-name callbacks
         * compare against it by reference and drop their result once the holder shows a different
         * item.
         */
        private SubscriberInfo boundItem;

        HistoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            avatar = itemView.findViewById(R.id.row_group_history_avatar);
            deliveryState = itemView.findViewById(R.id.row_group_deliver_state);
            silentIcon = itemView.findViewById(R.id.row_group_silent);
            name = itemView.findViewById(R.id.row_group_name);
            mainStatus = itemView.findViewById(R.id.row_group_main_status);
            detailStatus = itemView.findViewById(R.id.row_group_detail_status);
            colon = itemView.findViewById(R.id.row_group_colon);
            unreadBadge = itemView.findViewById(R.id.row_group_unread);
            timeStamp = itemView.findViewById(R.id.row_group_time_stamp);
        }


        @Override
        public final void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // Taps on a holder that has lost its adapter position are ignored.
                if (position < 0) return;
                listener.onItemClick(items.get(position), null);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The long click is reported as consumed even with no listener or no position, so
                // no ordinary click follows it.
                if (position < 0) return true;
                listener.onItemLongClick(items.get(position));
            }
            return true;
        }

        @Override
        public final void bind() {
            int position = getAdapterPosition();
            final SubscriberInfo item = items.get(position);
            // A null entry leaves the row's views as they are and skips both the text binding and
            // the avatar.
            if (item == null) return;

            // Text, badges and icons are bound first; the avatar follows.
            bindConversation(item);


            // Here the item's status is the avatar key; with none, the default group picture is
            // shown on a background colour that AppUtils.getGroupSenderColor picks from the board
            // id.
            if (item.getStatus() != null) {
                try {
                    ImageLoader2.getInstance().loadContact(avatar, item.getStatus(), null, R.drawable.avatar_group_default, item.subscriber.boardId, (int) AppUtils.dpToPx(48), (int) AppUtils.dpToPx(48));
                } catch (Exception e) {
                    Main.logger.error(e);

                }
            } else {
                avatar.setImageResource(R.drawable.avatar_group_default);
                avatar.setBackgroundColor(ContextCompat.getColor(context, AppUtils.getGroupSenderColor(item.subscriber.boardId)));
            }
        }

        private void bindConversation(final SubscriberInfo item) {
            // Recorded before anything else so any member lookup still pending for this holder's
            // previous item fails its boundItem check.
            boundItem = item;

            // Reset to visible because a recycled holder may have hidden the colon for an action
            // row.
            colon.setVisibility(View.VISIBLE);
            name.setText(item.getTitle());

            // Sender line priority: draft label first, then the contact's name, then the unknown
            // label.
            if (item.getMode() == ChatMessage.Status.DRAFT) {
                mainStatus.setText(context.getString(R.string.conversation_draft));

            } else if (item.contact != null) {
                mainStatus.setText(item.contact.getNameFor(context, null));
            } else {
                mainStatus.setText(context.getString(R.string.conversation_unknown));
            }


            // The message type comes from callInfo when present, otherwise from the subscriber
            // status; TEXT takes its text from the same source.
            switch (item.callInfo != null ? item.callInfo.msgType : item.subscriberStatus.type) {

                case TEXT:
                    MentionParser mentionParser = MentionParser.getInstance();
                    String txt = item.callInfo != null ? item.callInfo.text : item.subscriberStatus.content;
                    detailStatus.getTextSize();
                    // MentionParser writes the text, with mentions applied, into detailStatus
                    // itself.
                    mentionParser.applyMentions(txt, detailStatus, false);
                    break;
                case PHOTO:
                    detailStatus.setText(context.getString(R.string.conversation_photo_message));
                    break;
                case VIDEO:
                    detailStatus.setText(context.getString(R.string.conversation_video_message));
                    break;
                case AUDIO:
                    detailStatus.setText(context.getString(R.string.conversation_audio_message));
                    break;
                case GROUPTALKING:
                    detailStatus.setText(context.getString(R.string.conversation_group_talking_message));
                    break;
                case STICKER:
                    detailStatus.setText(context.getString(R.string.conversation_sticker_message));
                    break;
                case MAP:
                    detailStatus.setText(context.getString(R.string.conversation_map_message));
                    break;

                case FILE:
                    detailStatus.setText(context.getString(R.string.conversation_file_message));
                    break;
                case ACTION:

                    // Action rows show no sender, so both lines are cleared before the action text
                    // is chosen.
                    mainStatus.setText("");
                    detailStatus.setText("");

                    // mainStatus was emptied just above, so this check hides the colon for every
                    // action row.
                    if (mainStatus.getText().toString().equals(""))
                        colon.setVisibility(View.GONE);
                    else
                        colon.setVisibility(View.VISIBLE);

                    // A zero updatedAt while the user holds the LEADER role is shown as the
                    // group-creation entry instead of an action.
                    if (item.subscriberStatus.updatedAt == 0 && item.subscriber.role == SubscriberRole.LEADER) {
                        detailStatus.setText(context.getString(R.string.group_you_have_create_group));
                        break;
                    }

                    ActionType actionType = item.subscriberStatus.getAction();
                    // A status without an action type is shown as a general change.
                    if (actionType == null)
                        actionType = ActionType.GENERAL_CHANGE;
                    // Action types not listed below leave detailStatus empty.
                    switch (actionType) {

                        case INFO_CHANGE:
                        case GENERAL_CHANGE:
                            detailStatus.setText(context.getString(R.string.group_info_has_been_changed));

                            break;
                        case LEAVE:
                            // Receives the resolved pair, or null when there were no ids to look
                            // up. A null pair, or no contact matching the source id, makes the
                            // getNameFor call throw, and the catch shows the generic
                            // member-changed text.
                            final Callback2 leaveCallback = new Callback2() {
                                @Override
                                public void onResult(Object inObject) {

                                    final MemberPair pair = (MemberPair) inObject;
                                    if (boundItem != item) return;
                                    try {
                                        detailStatus.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_left_group), pair.firstMember.getNameFor(context, null)));
                                    } catch (Exception e) {
                                        detailStatus.setText(context.getString(R.string.group_member_changed));

                                    }
                                }

                            };

                            // Ids are the object id, then the source id, each only when set; if
                            // the two are equal the same id is listed twice.
                            List<Long> ids = new ArrayList<>();
                            if (item.subscriberStatus.getObjectId() != null)
                                ids.add(item.subscriberStatus.getObjectId());
                            if (item.subscriberStatus.getSourceId() != null)
                                ids.add(item.subscriberStatus.getSourceId());
                            // With no ids the callback runs at once with null, which ends in the
                            // generic text.
                            if (ids.size() == 0) {
                                leaveCallback.onResult(null);
                            } else {
                                // The returned contacts are matched to ids by userId, not by their
                                // order in the list.
                                ContactManager.getInstance().loadContactsByIds(ids,
                                        new Callback2() {
                                            @Override
                                            public void onResult(Object inObject) {

                                                List<ContactEntity> contactList = (List) inObject;
                                                ContactEntity leader = null, member = null;
                                                // Only the first two contacts are checked; each goes
                                                // to whichever id it matches, so one contact
                                                // matching both ids fills both slots. Example: ids
                                                // [7, 9] with contacts [user 9, user 7] give leader
                                                // = user 7 (object id) and member = user 9 (source
                                                // id).
                                                if (contactList.size() > 0) {
                                                    if (item.subscriberStatus.getObjectId() != null && contactList.get(0).userId.longValue() == item.subscriberStatus.getObjectId().longValue()
                                                            )
                                                        leader = contactList.get(0);
                                                    if (item.subscriberStatus.getSourceId() != null && contactList.get(0).userId.longValue() == item.subscriberStatus.getSourceId().longValue())
                                                        member = contactList.get(0);

                                                    if (contactList.size() > 1) {
                                                        if (item.subscriberStatus.getObjectId() != null && contactList.get(1).userId.longValue() == item.subscriberStatus.getObjectId().longValue()
                                                                )
                                                            leader = contactList.get(1);
                                                        if (item.subscriberStatus.getSourceId() != null && contactList.get(1).userId.longValue() == item.subscriberStatus.getSourceId().longValue())
                                                            member = contactList.get(1);
                                                    }
                                                }

                                                // Copied into final locals so the posted Runnable
                                                // can capture them.
                                                final ContactEntity finalLeader = leader;
                                                final ContactEntity finalMember = member;
                                                // The pair reaches the callback through
                                                // Main.mainHandler, so the TextView is updated on
                                                // that handler's thread.
                                                Main.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // MemberPair takes its second member first: the
                                                        // object-id contact becomes secondMember and the
                                                        // source-id contact becomes firstMember, so the left
                                                        // text names the source-id user.
                                                        leaveCallback.onResult(new MemberPair(finalLeader, finalMember));
                                                    }
                                                });
                                            }
                                        }, true);
                            }

                            break;
                        case REOPEN:
                            detailStatus.setText(context.getString(R.string.group_has_been_reopened));
                            break;
                        case CLOSE:
                            detailStatus.setText(context.getString(R.string.group_has_been_closed));
                            break;
                        case KICK:
                            // Formats the source-id contact as the one who kicked and the
                            // object-id contact as the one kicked; a null pair or a missing
                            // contact on either side throws into the catch and gives the generic
                            // text.
                            final Callback2 kickCallback = new Callback2() {
                                @Override
                                public void onResult(Object inObject) {
                                    final MemberPair pair = (MemberPair) inObject;
                                    if (boundItem != item) return;
                                    try {
                                        detailStatus.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_kicked_object), pair.firstMember.getNameFor(context, null), pair.secondMember.getNameFor(context, null)));

                                    } catch (Exception e) {
                                        detailStatus.setText(context.getString(R.string.group_member_changed));

                                    }
                                }

                            };
                            // Same id collection and matching as in LEAVE: object id first, then
                            // source id, each only when set.
                            List<Long> idList = new ArrayList<>();
                            if (item.subscriberStatus.getObjectId() != null)
                                idList.add(item.subscriberStatus.getObjectId());
                            if (item.subscriberStatus.getSourceId() != null)
                                idList.add(item.subscriberStatus.getSourceId());
                            // With no ids the callback runs at once with null and shows the
                            // generic text.
                            if (idList.size() == 0) {
                                kickCallback.onResult(null);
                            } else {

                                // The resolved pair is handed over through Main.mainHandler, and
                                // MemberPair's reversed argument order puts the source-id contact
                                // in firstMember.
                                ContactManager.getInstance().loadContactsByIds(idList, new Callback2() {
                                    @Override
                                    public void onResult(Object inObject) {
                                        List<ContactEntity> contactList = (List) inObject;
                                        ContactEntity leader = null, member = null;
                                        if (contactList.size() > 0) {
                                            if (item.subscriberStatus.getObjectId() != null && contactList.get(0).userId.longValue() == item.subscriberStatus.getObjectId().longValue()
                                                    )
                                                leader = contactList.get(0);
                                            if (item.subscriberStatus.getSourceId() != null && contactList.get(0).userId.longValue() == item.subscriberStatus.getSourceId().longValue())
                                                member = contactList.get(0);

                                            if (contactList.size() > 1) {
                                                if (item.subscriberStatus.getObjectId() != null && contactList.get(1).userId.longValue() == item.subscriberStatus.getObjectId().longValue()
                                                        )
                                                    leader = contactList.get(1);
                                                if (item.subscriberStatus.getSourceId() != null && contactList.get(1).userId.longValue() == item.subscriberStatus.getSourceId().longValue())
                                                    member = contactList.get(1);
                                            }
                                        }
                                        final ContactEntity finalLeader = leader;
                                        final ContactEntity finalMember = member;
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                kickCallback.onResult(new MemberPair(finalLeader, finalMember));
                                            }
                                        });
                                    }

                                }, true);


                            }

                            break;
                        case JOIN:
                            // Unlike LEAVE and KICK, this callback posts to Main.mainHandler
                            // itself, so the boundItem check and the text update run on the
                            // handler even for the immediate null call, and a looked-up result is
                            // posted twice.
                            final Callback2 joinCallback = new Callback2() {
                                @Override
                                public void onResult(Object inObject) {
                                    final MemberPair pair = (MemberPair) inObject;
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (boundItem != item) return;
                                            try {
                                                // A null pair gives the generic text directly. Equal
                                                // object and source ids mean the user added
                                                // themself, shown as joined by link with
                                                // firstMember's name; otherwise firstMember invited
                                                // secondMember. Example: object id 5 and source id 5
                                                // give the joined-by-link text with user 5's name.
                                                if (pair == null)
                                                    detailStatus.setText(context.getString(R.string.group_member_changed));
                                                else if (item.subscriberStatus != null && item.subscriberStatus.getObjectId() != null && item.subscriberStatus.getSourceId() != null && item.subscriberStatus.getObjectId().longValue() == item.subscriberStatus.getSourceId().longValue())
                                                    detailStatus.setText(String.format(Locale.getDefault(), context.getString(R.string.group_joined_by_link), pair.firstMember.getNameFor(context, null)));
                                                else
                                                    detailStatus.setText(String.format(Locale.getDefault(), context.getString(R.string.group_subject_invited_object), pair.firstMember.getNameFor(context, null), pair.secondMember.getNameFor(context, null)));

                                            } catch (Exception e) {
                                                detailStatus.setText(context.getString(R.string.group_member_changed));

                                            }
                                        }
                                    });
                                }

                            };
                            // Same id collection as the other action cases; with none the callback
                            // is called with null.
                            List<Long> members = new ArrayList<>();
                            if (item.subscriberStatus.getObjectId() != null)
                                members.add(item.subscriberStatus.getObjectId());
                            if (item.subscriberStatus.getSourceId() != null)
                                members.add(item.subscriberStatus.getSourceId());
                            if (members.size() == 0)
                                joinCallback.onResult(null);
                            else
                                ContactManager.getInstance().loadContactsByIds(members, new Callback2() {
                                    @Override
                                    public void onResult(Object inObject) {
                                        List<ContactEntity> contactList = (List) inObject;
                                        ContactEntity leader = null, member = null;
                                        if (contactList.size() > 0) {
                                            if (item.subscriberStatus.getObjectId() != null && contactList.get(0).userId.longValue() == item.subscriberStatus.getObjectId().longValue()
                                                    )
                                                leader = contactList.get(0);
                                            if (item.subscriberStatus.getSourceId() != null && contactList.get(0).userId.longValue() == item.subscriberStatus.getSourceId().longValue())
                                                member = contactList.get(0);
                                            if (contactList.size() > 1) {
                                                if (item.subscriberStatus.getObjectId() != null && contactList.get(1).userId.longValue() == item.subscriberStatus.getObjectId().longValue())
                                                    leader = contactList.get(1);
                                                if (item.subscriberStatus.getSourceId() != null && contactList.get(1).userId.longValue() == item.subscriberStatus.getSourceId().longValue())
                                                    member = contactList.get(1);
                                            }
                                        }
                                        final ContactEntity finalLeader = leader;
                                        final ContactEntity finalMember = member;
                                        Main.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                joinCallback.onResult(new MemberPair(finalLeader, finalMember));
                                            }
                                        });
                                    }
                                }, true);
                            break;
                    }
            }

            // The time shown comes from the item's timestamp, through the app's message time
            // format.
            timeStamp.setText(TimeFormatter.formatMessageTime(context, item.getTimestamp()));

            // Tint needs all three: highlightEnabled false, a tablet, and a channel id equal to
            // the repository's user id; any other case sets white, which also clears a tint left
            // on a recycled row.
            if (!highlightEnabled && AppUtils.isTablet() && item.getChannelId() == MessageRepository.getInstance().userIid) {
                itemView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.white));

            }

            // Zero unread shows the mute icon (if muted) and no badge; otherwise the badge shows
            // the count and the mute icon is hidden. Example: 3 unread on a muted board gives a
            // badge reading "3" on the silent background.
            final long unreadCount = item.getUnreadCount();

            if (unreadCount == 0) {
                // Muted means any policy other than UNMUTE.
                if (item.mute.policy != MutePolicy.UNMUTE) {
                    silentIcon.setVisibility(View.VISIBLE);
                } else {
                    silentIcon.setVisibility(View.GONE);
                }
                unreadBadge.setVisibility(View.GONE);
            } else {
                if (item.mute.policy != MutePolicy.UNMUTE) {
                    unreadBadge.setBackgroundResource(R.drawable.chat_badge_silent);
                } else {
                    unreadBadge.setBackgroundResource(R.drawable.chat_badge);
                }
                silentIcon.setVisibility(View.GONE);
                unreadBadge.setVisibility(View.VISIBLE);
                unreadBadge.setText(String.valueOf(unreadCount));
            }

            // Made visible first because a recycled row may have hidden it; drafts and received
            // messages hide it again.
            deliveryState.setVisibility(View.VISIBLE);
            switch (item.getMode()) {
                case DRAFT:
                case RECEIVED:
                    deliveryState.setVisibility(View.GONE);
                    break;

                case SENT:
                    // Each counter is compared with updatedAt: sentAt at or past it shows seen,
                    // otherwise changeSeq at or past it shows delivered, otherwise sent. Example:
                    // sentAt 80, changeSeq 95, updatedAt 90 gives the delivered icon.
                    if (item.subscriberStatus.sentAt >= item.subscriberStatus.updatedAt)
                        deliveryState.setImageResource(R.drawable.ic_texting_seen);
                    else if (item.subscriberStatus.changeSeq >= item.subscriberStatus.updatedAt)
                        deliveryState.setImageResource(R.drawable.ic_conversation_delivered);
                    else
                        deliveryState.setImageResource(R.drawable.ic_texing_sent);
                    break;

                // Messages still going out, whether sending or uploading, share the sending icon.
                case SENDING:
                case UPLOADING:
                    deliveryState.setImageResource(R.drawable.ic_texting_sending);
                    break;

            }
        }

        @Override
        public final void refresh() {

            // Returns when the holder has no adapter position, so a row being removed is not
            // rebound.
            if (getAdapterPosition() < 0) return;

            int position = getAdapterPosition();
            final SubscriberInfo item = items.get(position);
            // Rebinds all text and icons, then reloads the avatar only when its key has changed.
            bindConversation(item);

            try {
                // The image is requested again when the avatar has no ImageShowKey tag or the
                // tag's string differs from the item's status; a matching tag keeps the current
                // picture.
                if (avatar.getTag(R.string.ImageShowKey) == null || !TextUtils.equals(String.valueOf(avatar.getTag(R.string.ImageShowKey)), item.getStatus())) {
                    ImageLoader2.getInstance().loadContact(avatar, item.getStatus(), null, R.drawable.avatar_group_default, item.subscriber.boardId, (int) AppUtils.dpToPx(48), (int) AppUtils.dpToPx(48));
                }
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Common base so onBindViewHolder and isHolderCompatible can treat both row kinds alike: bind
     * does the full bind, and refresh re-reads the item at the current position, returning early
     * when there is none.
     */
    abstract class BaseRowHolder extends RecyclerView.ViewHolder {

        BaseRowHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind();

        public abstract void refresh();

    }

    // firstMember is the acting user, secondMember the user the action was applied to
    final class MemberPair {
        ContactEntity firstMember;
        ContactEntity secondMember;

        /**
         * Parameters are in reverse order of the fields: the first argument is stored as
         * secondMember. Every call in this file passes (object-id contact, source-id contact),
         * giving firstMember = source and secondMember = object.
         */
        MemberPair(ContactEntity second, ContactEntity first) {
            this.firstMember = first;
            this.secondMember = second;
        }
    }

}
