/*
 * Binds one chat message row in a RecyclerView list and handles its taps, long presses and
 * delivery-failure events. bind stores the context, applies selection styling, and fills the
 * optional reply, forward, view-count and forward-count areas. It then sets the delivery status
 * icon and the secret icon from row and messageItem, which come from BaseChatViewHolder. Selection
 * is shared by every holder through the static selectedMessages map and
 * ChatMessageAdapter.highlightOn, which a long press turns on and which makes later bubble taps
 * toggle selection instead of asking for options. User actions go to the host through the Listener
 * set on each holder, and failure events arrive through EventBus between register and unregister.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.LongPair;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MessageSender2;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.messaging.ChatMessageAdapter;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.comn.type.ForwardInfo;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.conv.type.SecurityInfo;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base for a chat row. One onClick and one onLongClick method serve all its child views
 * and tell them apart by view id, so every view that gets this holder as its listener needs a
 * matching case.
 */
public abstract class ChatRowHolder
        extends BaseChatViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Shared by all holders and keyed by message sequence; a non-null entry marks that message as
     * selected. applySelection reads this map on every bind, so a recycled holder takes its
     * highlight from here, not from its own state.
     */
    public static LongSparseArray<ChatMessage> selectedMessages = new LongSparseArray<>();
    protected Context context;
    public Listener listener;
    public boolean groupedWithPrevious;
    /**
     * Status last shown by the delivery icon, starting at SENDING. onDestroyRow and
     * onMessageFailedReceiver update it, handleContentClick offers resend or delete when it is
     * FAILED or UPLOAD_FAILED, and onMessageOptionsRequested receives it.
     */
    protected ChatMessage.Status messageStatus = ChatMessage.Status.SENDING;
    View replyContainer;
    View forwardContainer;
    View forwardCountContainer;
    View viewCountContainer;
    RelativeLayout bubbleRoot;
    RelativeLayout bubble;
    protected ImageView secretIcon;
    TextView senderName;
    ImageView senderAvatar;
    private ImageView statusIcon;
    /**
     * Sender contact resolved by onResumeRow and handed to onPeerClicked on an avatar tap; it
     * stays null until onResumeRow has run past its null checks.
     */
    private ContactEntity peer;

    /**
     * Row layouts differ, so each findViewById may return null and listeners are attached only to
     * views that exist; later methods check the same fields for null before using them.
     */
    public ChatRowHolder(View itemView) {
        super(itemView);
        replyContainer = itemView.findViewById(R.id.row_chat_mine_text_reply);
        if (replyContainer != null)
            replyContainer.setOnClickListener(this);

        forwardContainer = itemView.findViewById(R.id.row_chat_text_forward);
        if (forwardContainer != null)
            forwardContainer.setOnClickListener(this);

        forwardCountContainer = itemView.findViewById(R.id.row_chat_forward_count_view);
        viewCountContainer = itemView.findViewById(R.id.row_chat_view_count_view);

        bubbleRoot = itemView.findViewById(R.id.row_chat_mine_text_root);
        if (bubbleRoot != null) {
            bubbleRoot.setOnLongClickListener(this);
            bubbleRoot.setOnClickListener(this);
        }

        bubble = itemView.findViewById(R.id.row_chat_bubble);
        if (bubble != null) {
            bubble.setOnClickListener(this);
            bubble.setOnLongClickListener(this);
        }
        statusIcon = (ImageView) itemView.findViewById(R.id.chat_mine_delivery_status);
        secretIcon = itemView.findViewById(R.id.chat_secret_state);
        senderName = itemView.findViewById(R.id.group_sender_name);
        senderAvatar = itemView.findViewById(R.id.group_sender_avatar);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        // Assigned first because applySelection and bindReply resolve colors through this context.
        this.context = context;
        applySelection(groupedWithPrevious);
        bindReply();
        bindForwardInfo();
        bindViewCount();
        bindForwardCount();

        // onDestroyRow sets the delivery icon and onAttachRow the secret icon; they run after the
        // other bind steps, on the same row state.
        onDestroyRow();
        onAttachRow();
    }

    /**
     * Delivered on the main thread only while the holder is registered; the LongPair carries a
     * conversation id in first and a message sequence in second.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageFailedReceiver(LongPair pair) {
        // Both the conversation and the sequence must match, so a failure for another row or chat
        // leaves this row unchanged.
        if (messageItem.getConversationId() != pair.first)
            return;

        if (row.message.sequence != pair.second)
            return;

        // Without a status icon in the layout, messageStatus also keeps its old value.
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.status_failed);
            messageStatus = ChatMessage.Status.FAILED;
        }
    }

    @Override
    public void register() {
        super.register();
        // Registration must follow super.register and be undone in unregister, or the holder keeps
        // receiving failure events after its row is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        super.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public final void onAttachRow() {
        // Sets the secret icon from the row's security info: visible when it exists, gone
        // otherwise.
        if (secretIcon == null)
            return;

        SecurityInfo securityInfo = null;
        // A NullPointerException anywhere on the way to the security info counts as no security
        // info, so the icon is hidden.
        try {
            securityInfo = row.message.getSecurityInfo();
        } catch (NullPointerException ignored) {
        }
        if (securityInfo != null)
            secretIcon.setVisibility(View.VISIBLE);
        else
            secretIcon.setVisibility(View.GONE);
    }

    /**
     * Chooses the delivery icon and messageStatus from the message status and the conversation's
     * seen and delivered sequences. With no messageItem it falls back to the sending icon; a null
     * status is logged as non-fatal and hides the icon.
     */
    @Override
    public final void onDestroyRow() {

        if (statusIcon == null)
            return;

        if (messageItem == null) {
            statusIcon.setImageResource(R.drawable.ic_texting_sending);
            return;
        }

        long seenSequence;
        long deliveredSequence;
        ChatMessage.Status status = row.message.status;
        long rowSequence = row.message.sequence;
        // Made visible before the switch so a recycled holder that hid the icon for a RECEIVED
        // message shows it again.
        statusIcon.setVisibility(View.VISIBLE);
        if (status == null) {
            Main.logger.error(new NonFatal("Message Status is Null for " + row.toString() +
                    " - " + row.message.toString()));
            statusIcon.setVisibility(View.GONE);
            return;
        }

        switch (status) {
            case SENDING:
            case UPLOADING:
                // When deleteMessage returns true for this sequence the row stays in the sending
                // state; otherwise a SENDING or UPLOADING message is shown as failed.
                if (messageItem.deleteMessage(rowSequence)) {
                    statusIcon.setImageResource(R.drawable.ic_texting_sending);
                    messageStatus = ChatMessage.Status.SENDING;
                    return;
                }
                statusIcon.setImageResource(R.drawable.status_failed);
                messageStatus = ChatMessage.Status.FAILED;

                break;
            case SENT:
                // Chats keep their sequences on the chat side, groups and channels on the board side
                seenSequence = 0L;
                switch (messageItem.type) {
                    case CHAT:
                        if (messageItem.chat != null)
                            seenSequence = messageItem.chat.subscriber.pinnedAt;
                        break;
                    case GROUP:
                    case CHANNEL:
                        if (!messageItem.placeholder)
                            seenSequence = messageItem.board.subscriberStatus.startedAt;
                        break;
                    default:
                }
                // Seen wins over delivered: for a row with sequence 42, a seen sequence of 40 and
                // a delivered sequence of 45, this check fails, the next one passes and the row
                // shows delivered; with seen 42 it shows seen. When neither is reached, or both
                // stay 0, the row shows sent.
                if (seenSequence >= rowSequence) {
                    statusIcon.setImageResource(R.drawable.ic_texting_seen);
                    messageStatus = ChatMessage.Status.SEEN;
                    return;
                }

                deliveredSequence = 0L;
                switch (messageItem.type) {
                    case CHAT:
                        if (messageItem.chat != null)
                            deliveredSequence = messageItem.chat.subscriber.editedAt;
                        break;
                    case GROUP:
                    case CHANNEL:
                        if (!messageItem.placeholder)
                            deliveredSequence = messageItem.board.subscriberStatus.endedAt;
                        break;
                    default:
                }
                if (deliveredSequence >= rowSequence) {
                    statusIcon.setImageResource(R.drawable.ic_texting_delivered);
                    messageStatus = ChatMessage.Status.DELIVERED;
                    return;
                }

                statusIcon.setImageResource(R.drawable.ic_texing_sent);
                messageStatus = ChatMessage.Status.SENT;

                break;

            // RECEIVED rows carry no delivery icon, and messageStatus keeps its previous value.
            case RECEIVED:
                statusIcon.setVisibility(View.GONE);
                break;
            default:
        }
    }

    @Override
    public void setTalkingState(boolean talking) {
    }

    @Override
    public void refresh() {
    }

    /**
     * Writes the forward and view counts with no conversation-type check, unlike bindForwardCount
     * and bindViewCount. It does nothing unless both containers exist.
     */
    @Override
    public final void onPauseRow() {
        if (forwardCountContainer == null || viewCountContainer == null)
            return;
        ((TextView) forwardCountContainer.findViewById(R.id.chat_forward_count_text)).setText(AppUtils.formatCount(row.message.forwardCount));

        // A count of zero or less hides its container; any positive count shows the formatted
        // value.
        if (row.message.forwardCount > 0) {
            forwardCountContainer.setVisibility(View.VISIBLE);
        } else {
            forwardCountContainer.setVisibility(View.GONE);
        }

        ((TextView) viewCountContainer.findViewById(R.id.chat_view_count_text)).setText(AppUtils.formatCount(row.message.attachCount));

        if (row.message.attachCount > 0) {
            viewCountContainer.setVisibility(View.VISIBLE);
        } else {
            viewCountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the original author's name when the message carries forward info and hides the area
     * otherwise.
     */
    protected final void bindForwardInfo() {
        // A layout without forwardContainer has nothing to bind here.
        if (forwardContainer == null)
            return;
        ForwardInfo forwardInfo = row.message.getForwardInfo();
        if (forwardInfo == null) {
            forwardContainer.setVisibility(View.GONE);
            return;
        }

        forwardContainer.setVisibility(View.VISIBLE);
        ((TextView) forwardContainer.findViewById(R.id.row_chat_forward_author_name))
                .setText(forwardInfo.author.name);
    }

    /**
     * Shows the view count, taken from attachCount, only for channel conversations or for
     * forwarded messages that passed through a channel.
     */
    protected final void bindViewCount() {
        if (viewCountContainer == null)
            return;
        ForwardInfo forwardInfo = row.message.getForwardInfo();

        // True when the conversation is a channel, or the forward info says it passed a channel
        // and has a full origin, timeline and channel chain. For example, a forward in a group
        // whose origin.timeline.channel is set, with attachCount 3, shows the formatted 3; the
        // same message with attachCount 0 stays hidden.
        boolean shouldShow = messageItem != null &&
                (messageItem.type == ConversationType.CHANNEL ||
                        (forwardInfo != null &&
                                forwardInfo.hasPassedChannel &&
                                forwardInfo.origin != null &&
                                forwardInfo.origin.timeline != null &&
                                forwardInfo.origin.timeline.channel != null));
        if (!shouldShow || row.message.attachCount <= 0) {
            viewCountContainer.setVisibility(View.GONE);
            return;
        }

        viewCountContainer.setVisibility(View.VISIBLE);
        ((TextView) viewCountContainer.findViewById(R.id.chat_view_count_text))
                .setText(AppUtils.formatCount(row.message.attachCount));
    }

    /**
     * Same visibility rule as bindViewCount, applied to forwardCount and the forward-count
     * container.
     */
    protected final void bindForwardCount() {
        if (forwardCountContainer == null)
            return;
        ForwardInfo forwardInfo = row.message.getForwardInfo();

        boolean shouldShow = messageItem != null &&
                (messageItem.type == ConversationType.CHANNEL ||
                        (forwardInfo != null &&
                                forwardInfo.hasPassedChannel &&
                                forwardInfo.origin != null &&
                                forwardInfo.origin.timeline != null &&
                                forwardInfo.origin.timeline.channel != null));
        if (!shouldShow || row.message.forwardCount <= 0) {
            forwardCountContainer.setVisibility(View.GONE);
            return;
        }

        forwardCountContainer.setVisibility(View.VISIBLE);
        ((TextView) forwardCountContainer.findViewById(R.id.chat_forward_count_text))
                .setText(AppUtils.formatCount(row.message.forwardCount));
    }

    /**
     * Fills the quoted-reply area with the replied-to sender and a mention-formatted description
     * of the reply.
     */
    protected final void bindReply() {
        if (replyContainer == null)
            return;
        ForwardInfo forwardInfo = row.message.getForwardInfo();
        // A forwarded message never shows its reply area, even when it has reply info.
        if (row.message.getReplyInfo() == null || forwardInfo != null) {
            replyContainer.setVisibility(View.GONE);
            return;
        }

        TextView senderName = replyContainer.findViewById(R.id.row_chat_reply_sender);
        TextView line = replyContainer.findViewById(R.id.row_chat_reply_line);
        TextView text = replyContainer.findViewById(R.id.row_chat_reply_text);

        ContactEntity senderContact;
        // When the reply points at the current user, the account's own contact supplies the name;
        // other senders are looked up in messageItem.messages by the reply's IID.
        if (row.message.getReplyInfo().IID.longValue() ==
                UserAccount.getInstance().myContact.userId.longValue()) {
            senderContact = UserAccount.getInstance().myContact;
        } else {
            // An empty ContactEntity stands in for a sender that is not found, so getName below
            // always has an object to call.
            senderContact = messageItem.messages.get(row.message.getReplyInfo().IID.longValue());

            if (senderContact == null)
                senderContact = new ContactEntity();
        }

        // Messages whose modifiedTime equals the current user's id take the lighter red and gray
        // shades; all other messages take the darker shades.
        if (row.message.modifiedTime ==
                UserAccount.getInstance().myContact.userId.longValue()) {
            line.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.red_200));
            senderName.setTextColor(
                    ContextCompat.getColor(context, R.color.red_200));
            text.setTextColor(
                    ContextCompat.getColor(context, R.color.blue_gray_100));
        } else {
            line.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.red_300));
            senderName.setTextColor(
                    ContextCompat.getColor(context, R.color.red_300));
            text.setTextColor(
                    ContextCompat.getColor(context, R.color.blue_gray_400));
        }

        senderName.setText(senderContact.getName());

        MentionParser mentionParser = MentionParser.getInstance();
        String description = ConvUtils.getDescription(row.message.getReplyInfo());
        text.getTextSize();
        mentionParser.applyMentions(
                description,
                text,
                false
        );

        replyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the grouping flag, then restyles the bubble. A selected message gets the pressed
     * style and a translucent red background; otherwise pressed is true only when rowIndex equals
     * the adapter position, and the background is cleared.
     */
    public final void applySelection(boolean groupedWithPrevious) {
        this.groupedWithPrevious = groupedWithPrevious;
        // Selection is looked up by sequence in the shared map, so it survives holder recycling.
        boolean onPressed = selectedMessages.get(row.message.sequence) != null;
        if (onPressed) {
            // The bubble counts as the current user's when modifiedTime equals the own user id;
            // the same test picks the side in onClick and onLongClick.
            if (row.message.modifiedTime ==
                    UserAccount.getInstance().myContact.userId.longValue()) {
                applyBubbleStyle(groupedWithPrevious, true, true);
            } else {
                applyBubbleStyle(groupedWithPrevious, false, true);
            }
            bubbleRoot.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.red_500_transparent_30));
        } else {
            if (row.message.modifiedTime ==
                    UserAccount.getInstance().myContact.userId.longValue()) {
                applyBubbleStyle(groupedWithPrevious, true, rowIndex == getAdapterPosition());
            } else {
                applyBubbleStyle(groupedWithPrevious, false, rowIndex == getAdapterPosition());
            }
            bubbleRoot.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.transparent));
        }
    }

    /**
     * Fills sender name, color and avatar. It only runs when both views exist in the layout;
     * applyBubbleStyle calls it for ungrouped group rows.
     */
    @Override
    public final void onResumeRow() {

        // Bind sender name
        if (senderName == null || senderAvatar == null)
            return;

        senderAvatar.setOnClickListener(this);
        // The sender is looked up in messageItem.messages by the message's modifiedTime.
        peer = messageItem.messages.get(row.message.modifiedTime);

        // An unknown sender gets a placeholder contact with the same userId, so the name and the
        // avatar request still have an id to work with.
        if (peer == null) {
            peer = new ContactEntity();
            peer.userId = row.message.modifiedTime;
            peer.type = 1;
        }

        senderName.setText(peer.getName());
        senderName.setTextColor(
                ContextCompat.getColor(Main.appContext, peer.contactColor));

        // The avatar is requested at 36dp square; any failure is only logged, leaving the name
        // already set.
        try {
            ImageLoader2.getInstance().loadContact(
                    senderAvatar,
                    peer.avatarUrl,
                    peer.localAvatarId,
                    R.drawable.avatar_contact_default,
                    peer.userId,
                    (int) AppUtils.dpToPx(36.0F),
                    (int) AppUtils.dpToPx(36.0F)
            );
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    /**
     * Callers pass the holder's groupedWithPrevious flag. Only the else branch adds the 10dp
     * top margin; the first branch resets it to 0 so recycled rows do not keep it.
     */
    public void applyBubbleStyle(boolean groupedWithPrevious, boolean mineBubble, boolean pressed) {
        int layoutMargin = 0;
        if (groupedWithPrevious) {
            if (mineBubble) {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.bubble_selected_bg);
                } else {
                    bubble.setBackgroundResource(R.drawable.bubble_chat_bg);
                }
            } else {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.bubble_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.bubble_chat);
                }

                // Grouped rows in a group keep the avatar INVISIBLE so it still takes up its space
                // and the bubble stays in line with the sender's first bubble; in other chats both
                // views collapse.
                if (senderName != null && senderAvatar != null) {
                    boolean isGroup = messageItem.type == ConversationType.GROUP;
                    if (isGroup) {
                        senderName.setVisibility(View.GONE);
                        senderAvatar.setVisibility(View.INVISIBLE);
                    } else {
                        senderName.setVisibility(View.GONE);
                        senderAvatar.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (mineBubble) {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.bubble_right_selected_bg);
                } else {
                    bubble.setBackgroundResource(R.drawable.bubble_right_bg);
                }
            } else {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.bubble_left_selected);
                } else {
                    bubble.setBackgroundResource(R.drawable.bubble_chat_left);
                }

                boolean isGroup = messageItem.type == ConversationType.GROUP;
                if (isGroup) {
                    // Ungrouped group rows rebind the sender name and avatar before showing them.
                    onResumeRow();
                    senderName.setVisibility(View.VISIBLE);
                    senderAvatar.setVisibility(View.VISIBLE);
                } else {
                    senderName.setVisibility(View.GONE);
                    senderAvatar.setVisibility(View.GONE);
                }
            }

            layoutMargin = 10;
        }

        // The margin is set on every call, so a recycled holder loses the previous row's margin: a
        // grouped row gets 0dp, an ungrouped row 10dp.
        RecyclerView.LayoutParams bubbleRootParams =
                (RecyclerView.LayoutParams) bubbleRoot.getLayoutParams();
        bubbleRootParams.topMargin =
                (int) AppUtils.dpToPx(layoutMargin);

        bubbleRoot.setLayoutParams(bubbleRootParams);
    }

    @Override
    public boolean onLongClick(View v) {

        // Placeholder conversations return false so the long press is not consumed and no
        // selection starts.
        if (messageItem.placeholder) {
            return false;
        }

        // Turns on selection mode for the whole list; from now on bubble taps in onClick toggle
        // selection.
        ChatMessageAdapter.highlightOn = true;
        switch (v.getId()) {
            case R.id.row_chat_text:
            case R.id.row_chat_bubble:
            case R.id.row_chat_mine_text_root:

                // Computed before the toggle, so selectMode is true when this press adds the
                // message and false when it removes it.
                boolean selectMode = selectedMessages.get(row.message.sequence) == null;

                if (listener != null) {
                    // The toggle only happens with a listener attached, so selection and the menu
                    // callback below stay in step.
                    if (selectedMessages.get(row.message.sequence) != null) {
                        selectedMessages.delete(row.message.sequence);
                        if (row.message.modifiedTime ==
                                UserAccount.getInstance().myContact.userId.longValue()) {
                            applyBubbleStyle(groupedWithPrevious, true, false);
                        } else {
                            applyBubbleStyle(groupedWithPrevious, false, false);
                        }
                        bubbleRoot.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.transparent));
                    } else {
                        selectedMessages.put(row.message.sequence, row.message);

                        if (row.message.modifiedTime ==
                                UserAccount.getInstance().myContact.userId.longValue()) {
                            applyBubbleStyle(groupedWithPrevious, true, true);
                        } else {
                            applyBubbleStyle(groupedWithPrevious, false, true);
                        }
                        bubbleRoot.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.red_500_transparent_30));
                    }
                }

                if (listener != null) {
                    // Editing or deleting is offered only for negative sequences for which
                    // deleteMessage also returns true.
                    boolean canEdit = row.message.sequence < 0 &&
                            messageItem.deleteMessage(row.message.sequence);
                    listener.onMessageMenu(selectMode,
                            canEdit,
                            row.message.sequence,
                            row.message.msgType);
                }

                break;
        }
        // Every other long press is consumed, including on views with no matching case.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Tap targets are told apart by view id; the ids must match the views given this listener
        // in the constructor.
        switch (v.getId()) {
            case R.id.group_sender_avatar:
                // The avatar only gets this listener in onResumeRow, after peer has been resolved.
                listener.onPeerClicked(peer);
                break;
            case R.id.row_chat_text:
                handleContentClick(true);
                break;
            case R.id.row_chat_text_forward:
                if (listener != null)
                    listener.onForwardClicked(row.message.getForwardInfo());
                break;
            case R.id.row_chat_mine_text_reply:
                if (listener != null)
                    listener.onReplyClicked(row);
                break;
            case R.id.row_chat_mine_text_root:
            case R.id.row_chat_bubble:

                // In selection mode a tap does what a long press does: toggle the shared
                // selection, restyle the bubble and report the menu state.
                if (ChatMessageAdapter.highlightOn) {
                    boolean selectMode = selectedMessages.get(row.message.sequence) == null;

                    if (selectedMessages.get(row.message.sequence) != null) {
                        selectedMessages.delete(row.message.sequence);
                        if (row.message.modifiedTime ==
                                UserAccount.getInstance().myContact.userId.longValue()) {
                            applyBubbleStyle(groupedWithPrevious, true, false);
                        } else {
                            applyBubbleStyle(groupedWithPrevious, false, false);
                        }
                        bubbleRoot.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.transparent));
                    } else {
                        selectedMessages.put(row.message.sequence, row.message);

                        if (row.message.modifiedTime ==
                                UserAccount.getInstance().myContact.userId.longValue()) {
                            applyBubbleStyle(groupedWithPrevious, true, true);
                        } else {
                            applyBubbleStyle(groupedWithPrevious, false, true);
                        }
                        bubbleRoot.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.red_500_transparent_30));
                    }

                    if (listener != null) {
                        boolean canEdit = row.message.sequence < 0 &&
                                messageItem.deleteMessage(row.message.sequence);
                        listener.onMessageMenu(selectMode,
                                canEdit,
                                row.message.sequence,
                                row.message.msgType);
                    }
                } else {
                    // Handle message click
                    if (listener != null) {
                        // Outside selection mode the bubble flashes a faint red, and after 50ms
                        // the flash is cleared and the listener is asked for options with the
                        // current messageStatus.
                        bubbleRoot.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.red_500_transparent_15));
                        Main.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ChatRowHolder.this.bubbleRoot.setBackgroundColor(
                                        ContextCompat.getColor(context, R.color.transparent));
                                listener.onMessageOptionsRequested(row, messageStatus);
                            }
                        }, 50);

                    }
                }
                break;
        }
    }

    /**
     * Runs a content tap. Failed messages get a resend-or-delete dialog, rank 7 rows open their
     * file, and otherwise rank 1 rows, or any row when forceClickAction is set, ask for options.
     * Placeholder conversations ignore the tap.
     */
    protected final void handleContentClick(boolean forceClickAction) {

        if (messageItem.placeholder)
            return;

        // In selection mode the dialog and file-open steps are skipped, so only the options step
        // below can run.
        if (!ChatMessageAdapter.highlightOn) {
            if (messageStatus == ChatMessage.Status.FAILED ||
                    messageStatus == ChatMessage.Status.UPLOAD_FAILED) {

                final CharSequence items[] = new CharSequence[]{
                        context.getString(R.string.gallery_resend),
                        context.getString(R.string.gallery_delete)};

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                builder.setTitle(R.string.conversation_message);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 dispatches the stored message again through MessageRepository for
                        // this conversation and service; item 1 reports the message through
                        // onStatusClicked.
                        switch (item) {
                            case 0:
                                MessageRepository.getInstance();
                                MessageRepository.dispatchStoredMessage(
                                        row.message,
                                        messageItem.getId(),
                                        messageItem.service);
                                break;
                            case 1:
                                listener.onStatusClicked(row.message);
                                break;
                            default:
                        }
                    }
                });
                builder.show();
                return;
            }

            // Rank 7 rows open their file: the body is decoded from bodyBytes and the file path is
            // built from the fileMsg OID.
            if (row.rank == 7) {
                try {
                    MsgBody messageBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);
                    String filePath;

                    // This code is for uploading files certainly
                    if (row.message.status == ChatMessage.Status.UPLOADING)
                        filePath = MediaStorage.getDirectoryPath(9) +
                                File.separator +
                                messageBody.fileMsg.OID;

                    else {
                        // The path under directory 7 gets the fileMsg mimeType as an extension
                        // when one is set: OID abc with mimeType pdf gives abc.pdf in that
                        // directory, and an empty mimeType leaves abc with no extension.
                        filePath = MediaStorage.getDirectoryPath(7) +
                                File.separator +
                                messageBody.fileMsg.OID;
                        if (!TextUtils.isEmpty(messageBody.fileMsg.mimeType))
                            filePath = filePath + "." + messageBody.fileMsg.mimeType;
                    }
                    // The exact MIME lookup comes first, with getMimeTypeOrDefault as the fallback
                    // when it returns null.
                    String mime = MimeUtils.getMimeType(messageBody.fileMsg.mimeType);
                    if (mime == null)
                        mime = MimeUtils.getMimeTypeOrDefault(messageBody.fileMsg.mimeType);
                    MimeUtils.openFileWithType(context, new File(filePath), mime);
                    return;
                } catch (Exception e) {
                    Main.logger.error(e);
                    return;
                }
            }
        }

        // Shares the 50ms flash with onClick; the listener is read again when the delayed task
        // runs.
        if ((row.rank == 1 || forceClickAction) && listener != null) {
            bubbleRoot.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.red_500_transparent_15));
            Main.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatRowHolder.this.bubbleRoot.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.transparent));
                    listener.onMessageOptionsRequested(row, messageStatus);
                }
            }, 50);
        }
    }

    /**
     * Reports the message through onStatusClicked, then removes its single sequence from
     * MessageSender2 for this conversation. It needs a non-null listener.
     */
    final void resend() {
        listener.onStatusClicked(row.message);
        ArrayList<Long> resendSequence = new ArrayList<>();
        resendSequence.add(row.message.sequence);
        // removeMessages takes a list, so the single sequence is wrapped; the false flag is passed
        // as given.
        MessageSender2.getInstance().removeMessages(
                messageItem.getConversationId(), resendSequence, false);
    }

    /**
     * Callbacks for the host screen. This class itself calls onMessageMenu,
     * onMessageOptionsRequested, onStatusClicked, onForwardClicked, onReplyClicked and
     * onPeerClicked.
     */
    public interface Listener {

        void onMediaClicked(long messageSequence);

        void onLocationClicked(String caption, double lat, double lng);

        void onTalkingInfoClicked(long memberId, String roomId);

        void onStatusClicked(ChatMessage message);

        void onStickerPackClicked(String packKey);

        void onReplyClicked(SortableMessage message);

        void onMessageOptionsRequested(SortableMessage message, ChatMessage.Status status);

        /**
         * selectedMode is true when the message has just been added to the selection, and
         * canEditDelete follows the negative-sequence rule in onLongClick and onClick.
         */
        void onMessageMenu(
                boolean selectedMode,
                boolean canEditDelete,
                long messageSequence,
                MsgType msgType);

        void onMessageAction(SortableMessage row, boolean video, Callback2 callback);

        void onForwardClicked(ForwardInfo info);

        void onSpeakerChanged(boolean speakerOn);

        void onMicMuteChanged(boolean muted);

        void onPlaylistRequested(String selectedKey, int type);

        void onPeerClicked(ContactEntity peer);
    }
}
