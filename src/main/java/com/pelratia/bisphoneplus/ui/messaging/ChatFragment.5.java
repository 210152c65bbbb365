package com.pelratia.bisphoneplus.ui.messaging;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.NetworkStatus;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ShareIntentData;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.model.UnreadCounter;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.ChatToolbar;
import com.pelratia.bisphoneplus.ui.component.CustomToolbar;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.group.GroupViewMembersFragment;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.BaseChatViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.voip.CallManager2;
import core.comn.type.GroupTalking;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public final class ChatFragment extends FlaggedFragment implements TextWatcher, View.OnClickListener, Animation.AnimationListener, FilePickerFragment.FilePickerInteraction, MediaPickerFragment.PickerResultInteraction, SharedMediaFragment2.SharedMediaListener, LocationPickerFragment.OnLocationPickedListener, RecordCustomView.RecordListener, ChatRowHolder.Listener, ExtraOptionsFragment.ExtraOptionsListener, EmojiStickerFragment.EmojiStickerListener {


    public interface ChatListener {
        void onActionSelected(ForwardData message);

        void onContactSelected(Long contact, Long accountId);

        void onConversationOpened(Long userIid, Conversation2.ConversationType conversationType);
    }

    public boolean fromSearch;
    public boolean isActive;

    EditText messageInput;

    ImageView sendButton;
    ImageView editButton;

    ImageView recordButton;
    RecordCustomView recordView;
    View attachmentsView;
    FloatingActionButton fab;
    LinearLayout bottomBar;

    RecyclerView messageList;
    private TextView numberOfImages;

    private CustomToolbar actionModeToolbar;
    ChatToolbar chatToolbar;

    View rootView;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    private AnimationSet hideAnimation;
    private AnimationSet showAnimation;

    WrapContentLinearLayoutManager layoutManager;
    ChatMessageAdapter messageAdapter;

    int pendingCount;
    UnreadCounter chatInfo;
    List<SortableMessage> messages;
    ReentrantLock lock;
    final Callback2<Void> loader;

    Conversation2.ConversationType conversationType;
    Conversation2 conversation;
    private ForwardData draftMessage;
    private ShareIntentData shareModel;
    private MenuItem copyItem;
    private MenuItem deleteItem;
    private MenuItem forwardItem;
    private MenuItem menuCopy;
    boolean isEditing;
    ChatMessage editingMessage;
    ReplyInfo replyInfo;
    private boolean forwarding;

    boolean awaitingPermission;
    private ExtraOptionsFragment chatAdapter;

    boolean callPending;
    private boolean isVideo;
    boolean isTalkingRoom;
    private Long talkingRoomId;
    private GroupTalking groupTalking;

    /**
     * Maps an operation code from KeyboardState to an adapter notification. ADD marks items
     * changed, LOADED marks them inserted, KEYBOARD marks them removed and EXTRA redraws
     * everything. Any other code does nothing. A null or negative start becomes 0. A null end
     * targets only the item at start. A non-null end is capped at the last index of messages.
     */
    private void notifyAdapter(int operation, Integer start, Integer end) {

        if (start == null || start < 0) start = 0;
        if (end != null) {
            end = Math.min(end, messages.size() - 1);
        }
        switch (operation) {
            case KeyboardState.ADD: {
                if (end == null) {
                    messageAdapter.notifyItemChanged(start);
                } else {
                    messageAdapter.notifyItemRangeChanged(start, end);
                }
                break;
            }
            case KeyboardState.LOADED: {
                if (end == null) {
                    messageAdapter.notifyItemInserted(start);
                } else {
                    messageAdapter.notifyItemRangeInserted(start, end);
                }
                break;
            }
            case KeyboardState.KEYBOARD: {
                if (end == null) {
                    messageAdapter.notifyItemRemoved(start);
                } else {
                    messageAdapter.notifyItemRangeRemoved(start, end);
                }
                break;
            }
            case KeyboardState.EXTRA: {
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans from the newest message back and returns the first one with a positive sequence.
     * Returns null for a null or empty list, or when no sequence is positive.
     */
    final SortableMessage findLastSentMessage() {
        if (messages == null || messages.size() == 0) {
            return null;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).message.sequence > 0)
                return messages.get(i);
        }
        return null;
    }

    private void resetInputPanels() {
        // The gallery selection is shared static state, so it is emptied here for every chat.
        GalleryLoader.SelectedItems.items.clear();
        // The record and attachment controls come back only when both were hidden.
        if (recordButton.getVisibility() == View.INVISIBLE && attachmentsView.getVisibility() == View.INVISIBLE) {
            recordButton.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            attachmentsView.setVisibility(View.VISIBLE);
        }
        // The send button stays visible while there is input text or a forward draft.
        if (sendButton.getVisibility() == View.VISIBLE && TextUtils.equals(messageInput.getText().toString(), "") && draftMessage == null) {
            sendButton.setVisibility(View.INVISIBLE);
        }
        if (numberOfImages.getVisibility() == View.VISIBLE) {
            numberOfImages.setVisibility(View.GONE);
        }
        if(chatAdapter!=null &&chatAdapter.adapter!=null) {
            chatAdapter.adapter.notifyDataSetChanged();
        }
    }

    // The reply, forward and edit previews sit at index 2 of the bottom bar.
    final void clearReplyState() {
        // Returning early keeps removeViewAt(2) from removing some other child of the bottom bar
        // when no preview is shown.
        if(replyInfo==null)return;
        replyInfo = null;
        bottomBar.removeViewAt(2);
    }

    final void clearForwardState() {
        // Returns early unless forwarding, so index 2 is only removed when the forward preview was
        // added there.
        if(!forwarding) return;
        draftMessage = null;
        forwarding = false;
        bottomBar.removeViewAt(2);
        sendButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        attachmentsView.setVisibility(View.VISIBLE);
    }

    private void clearEditState() {
        // Leaving edit mode also empties the input, so the edited text is not sent as a new
        // message.
        if(!isEditing) return;
        isEditing = false;
        editingMessage = null;
        bottomBar.removeViewAt(2);
        sendButton.setVisibility(View.INVISIBLE);
        messageInput.setText("");
        editButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        attachmentsView.setVisibility(View.VISIBLE);
    }

    // Finds the toolbar's navigation button by temporarily tagging it with a content description.
    private static View findNavigationButton(Toolbar view) {
        // A toolbar without a description gets a temporary one that is cleared afterwards. An
        // existing description is left unchanged. Returns null when nothing matches.
        boolean temp = TextUtils.isEmpty(view.getNavigationContentDescription());
        String description = temp ? "navigationIcon" : (String) view.getNavigationContentDescription();
        view.setNavigationContentDescription(description);
        ArrayList<View> views = new ArrayList<>();
        view.findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View add = views.size() > 0 ? views.get(0) : null;
        if (temp) {
            view.setNavigationContentDescription(null);
        }
        return add;
    }

    public static View findNavigationIcon(ChatToolbar view) {
        return view.getToolbarNavigationIcon();
    }

    private void updateActionModeToolbar() {
        View icon = findNavigationIcon(chatToolbar);

        actionModeToolbar.clearAnimation();
        icon.clearAnimation();

        // Entering action mode shows the toolbar with a fade-in and animates its back button in.
        // The chat toolbar's icon rotation is reset to 0.
        if (actionModeToolbar != null && actionModeToolbar.getVisibility() == View.GONE) {
            actionModeToolbar.setVisibility(View.VISIBLE);


                actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_back);
                findNavigationButton(actionModeToolbar).startAnimation(showAnimation);

            icon.setRotation(0);

            actionModeToolbar.startAnimation(fadeIn);
        }

        // An empty selection restores every menu item for the next action mode. It then fades the
        // toolbar out, and refreshVisibleRows hides it and clears the row highlights.
        if (ChatRowHolder.selectedMessages.size() == 0) {
            deleteItem.setVisible(true);
            menuCopy.setVisible(true);
            forwardItem.setVisible(true);
            copyItem.setVisible(true);


            actionModeToolbar.startAnimation(fadeOut);
            findNavigationButton(actionModeToolbar).startAnimation(hideAnimation);


            refreshVisibleRows();

        } else {
            actionModeToolbar.setTitle(String.valueOf(ChatRowHolder.selectedMessages.size()));
            // The title is set even before the menu exists. Everything below needs the menu items.
            if(menuCopy==null)return;
            if (ChatRowHolder.selectedMessages.size() > 1) {
                menuCopy.setVisible(false);
            } else if (ChatRowHolder.selectedMessages.size() == 1 && ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.idAt(0)).sequence < 0) {
                menuCopy.setVisible(false);
                forwardItem.setVisible(false);

            } else {
                menuCopy.setVisible(true);
            }

            if (conversationType == Conversation2.ConversationType.CHANNEL && !conversation.board.isSubscribed()) {
                menuCopy.setVisible(false);
                if (conversation.board.isOwner()) {
                    forwardItem.setVisible(false);
                    copyItem.setVisible(false);
                }
            }
            if (conversation.type == Conversation2.ConversationType.GROUP) {
                // Only the first selected message is checked for a group-talking type.
                if (ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.idAt(0)).msgType == MsgType.GROUPTALKING)
                    forwardItem.setVisible(false);
            }
            // Owners of non-chat conversations never get copyItem, and the text scan below is
            // skipped.
            if (conversation.type != Conversation2.ConversationType.CHAT && conversation.board.isOwner()) {
                copyItem.setVisible(false);
                return;
            }

            // copyItem stays visible if at least one selected message has text. Otherwise the last
            // pass hides it.
            for (int i = 0; i < ChatRowHolder.selectedMessages.size(); i++) {
                if (!TextUtils.isEmpty(ChatRowHolder.selectedMessages.get(ChatRowHolder.selectedMessages.idAt(i)).text)) {
                    copyItem.setVisible(true);

                    break;
                }
                copyItem.setVisible(false);
            }
        }

    }

    // Shows a preview of the forwarded message(s) above the input bar.
    private void showForwardBar() {
        // The preview appears only while forwarding with at least one item. It is inserted at
        // bottom-bar index 2, the slot the clear methods remove.
        if (!forwarding) return;
        if (draftMessage == null || draftMessage.items.size() == 0) return;
        sendButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        recordView.setVisibility(View.INVISIBLE);
        attachmentsView.setVisibility(View.GONE);

        View forwardedView = j().getLayoutInflater().inflate(R.layout.chat_forward_view, null);
        final TextView senderTextView = (TextView) forwardedView
                .findViewById(R.id.chat_forward_view_sender);
        ImageView imageView = (ImageView) forwardedView
                .findViewById(R.id.chat_forward_View_image);
        TextView textView = (TextView) forwardedView.findViewById(R.id.chat_forward_view_text);
        if (draftMessage.items.size() == 1) {
            if (draftMessage.type == Conversation2.ConversationType.CHANNEL) {
                if (draftMessage.entriesById.containsKey(draftMessage.items.get(0).sequence))
                    senderTextView.setText(draftMessage.entriesById.get(draftMessage.items.get(0).sequence).name);
            } else {
                // Here modifiedTime is compared with the current user's id and used as the
                // sender's user id.
                if (draftMessage.items.get(0).modifiedTime == UserAccount.getInstance().myContact.userId) {
                    senderTextView.setText(UserAccount.getInstance().myContact.getName());
                } else {
                    // The callback reads draftMessage when it runs, not when it is created. A null
                    // contact is replaced by a stub with that user id and type 1, so a name is
                    // still shown.
                    Callback2<ContactEntity> senderUpdater = new Callback2<ContactEntity>() {
                        @Override
                        public void onResult(ContactEntity contact) {
                            if (contact == null) {
                                contact = new ContactEntity();
                                contact.userId = draftMessage.items.get(0).modifiedTime;
                                contact.type = 1;
                            }
                            senderTextView.setText(contact.getName());
                        }
                    };

                    ContactManager.getInstance().loadContact(draftMessage.items.get(0).modifiedTime, senderUpdater);
                }
            }
            // Message types without a case leave the preview text empty.
            String forwardedType = "";
            switch (draftMessage.items.get(0).msgType) {

                case TEXT:
                    forwardedType = draftMessage.items.get(0).text;
                    break;
                case PHOTO:
                    forwardedType = c(R.string.conversation_forwarded_photo);
                    break;

                case VIDEO:
                    forwardedType = c(R.string.conversation_forwarded_video);
                    break;
                case MAP:
                    forwardedType = c(R.string.conversation_forwarded_map);
                    break;
                case FILES:
                    forwardedType = c(R.string.conversation_forwarded_file);
                    break;
                case AUDIO:
                    forwardedType = c(R.string.conversation_forwarded_audio);
                    break;
                case STICKER:
                    forwardedType = c(R.string.conversation_forwarded_sticker);
                    break;

            }
            textView.setText(forwardedType);
            // Thumbnails are 24dp. A load failure is only logged, and the preview is still added.
            try {
                if (draftMessage.items.get(0).msgType == MsgType.PHOTO) {
                    imageView.setVisibility(View.VISIBLE);

                    ImageLoader2.getInstance().loadToken(imageView, "jpg", 2, draftMessage.items.get(0).getAttachmentId(), (int) AppUtils.dpToPx(24), (int) AppUtils.dpToPx(24), true);


                } else if (draftMessage.items.get(0).msgType == MsgType.VIDEO) {
                    imageView.setVisibility(View.VISIBLE);

                    ImageLoader2.getInstance().loadToken(imageView, "mp4", 3, draftMessage.items.get(0).getAttachmentId(), (int) AppUtils.dpToPx(24), (int) AppUtils.dpToPx(24), true);


                }

            } catch (Exception e) {
                Main.logger.e(e);

            }
        } else if (draftMessage.items.size() > 1) {
            // With several items, the count is formatted in the default locale.
            textView.setText(String.format(Locale.getDefault(), c(R.string.conversation_object_forwarded_messages), draftMessage.items.size()));
            senderTextView.setText(R.string.conversation_forward_multiple_message);

        }

        forwardedView.findViewById(R.id.chat_forward_view_cancel).setOnClickListener(this);
        bottomBar.addView(forwardedView, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(48)));
    }


    public void refreshVisibleRows() {

        actionModeToolbar.clearAnimation();
        actionModeToolbar.setVisibility(View.GONE);
        if (messageAdapter == null) return;

            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // The range is widened by 4 rows on each side, so nearby rows that are bound but not
            // on screen also lose their selection look. For example, with 100 items and rows
            // 10..20 visible, rows 6..24 are handled. If row 2 is the first visible one, the range
            // starts at 0. If row 96 is the last visible one, the range ends at 99.
            firstVisible = firstVisible > 4 ? firstVisible - 4 : 0;
            lastVisible = lastVisible < messageAdapter.getItemCount() - 5 ? lastVisible + 4 : messageAdapter.getItemCount() - 1;

            for (int i = firstVisible; i <= lastVisible; i++) {
                View rowView = layoutManager.findViewByPosition(i);

                if (rowView == null) {
                    // A row in range can have no view. If its message is selected, it is rebound
                    // through the adapter instead.
                    if (messages.get(i).message == null)
                        continue;
                    if (ChatRowHolder.selectedMessages.get(messages.get(i).message.sequence) != null) {
                        messageAdapter.notifyItemChanged(i);
                    }

                } else {
                    BaseChatViewHolder viewholder = (BaseChatViewHolder) messageList.getChildViewHolder(rowView);

                    if ((viewholder instanceof ChatRowHolder)) {
                        boolean state = false;

                        // A row joins the previous bubble only when both rows are displayable and
                        // either both have rank 10 or both are deletable with the same
                        // modifiedTime. The first row never joins.
                        if (i > 0) {
                            SortableMessage current = this.messages.get(i);
                            SortableMessage prev = this.messages.get(i - 1);

                            if (SortableMessage.isDisplayable(current.rank)
                                    && SortableMessage.isDisplayable(prev.rank)) {

                                if ((current.rank == 10 && prev.rank == 10)
                                        || (SortableMessage.isDeletable(current.rank) && SortableMessage.isDeletable(prev.rank)
                                                && current.message.modifiedTime == prev.message.modifiedTime)) {

                                    state = true;
                                }
                            }
                        }

                        ChatRowHolder handler = (ChatRowHolder) viewholder;
                        handler.applyBubbleStyle(
                                state,
                                this.messages.get(i).message.modifiedTime == UserAccount.getInstance().myContact.userId,
                                false);

                        View wrapperView = rowView.findViewById(R.id.row_chat_mine_text_root);
                        if (wrapperView != null) {
                            wrapperView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.transparent));

                        }
                    }

                }

            }

            // The selection is cleared only after the loop, because the loop reads
            // selectedMessages to decide which rows to rebind.
            ChatRowHolder.selectedMessages.clear();

            chatInfo.reset();

            ChatMessageAdapter.setHighlight(Boolean.valueOf(false));

    }

    private void scheduleUpdate(Integer position) {
        // Posted to the main handler, so the update runs after the current main-thread work
        // instead of inside it.
        Main.mainHandler.post(new DeferredUpdateRunnable(this, position));
    }

    private void scrollToMessage(Integer atMessage, boolean smooth, boolean control) {
        if (messages.size() == 0) return;

        int position;
        // A null atMessage means the last message.
        if (atMessage == null) {
            position = messages.size() - 1;
        } else {
            position = atMessage;
        }

        // Reaching the bottom hides the jump button and reports nearby rows as seen. Those are 3
        // rows above and 10 below, capped at the list ends. For example, with 5 messages and
        // position 4, rows 1..4 are reported.
        if (position == messages.size() - 1) {
            fab.setVisibility(View.INVISIBLE);

            int rangeStart = position - 3;

            if (rangeStart < 0) rangeStart = 0;
            int rangeEnd = position + 10;
            if (rangeEnd >= messages.size()) rangeEnd = messages.size() - 1;

            reportVisibleMessages(rangeStart, rangeEnd);
        }

        // With control set, the target row is placed at the top edge, with offset 0.
        if (control) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            if (smooth) {
                messageList.smoothScrollToPosition(position);
            } else {
                messageList.scrollToPosition(position);
            }
        }
    }


    public void setForwardData(ForwardData message) {
        // forwarding must be set first, or showForwardBar returns without adding the preview.
        forwarding = true;

        draftMessage = message;
        showForwardBar();
    }

    public void setShareModel(ShareIntentData message) {
        shareModel = message;

        // The loader runs at once only when the repository has a userIid other than -1. Otherwise
        // the share model is only stored.
        if (MessageRepository.getInstance().userIid != -1) {
            loader.onResult(null);
        }
    }

    public static final class DisplayMode {
        public static final int ADD = 1;
        public static final int PHASE_TWO = 2;
        public static final int APPEND = 3;

        private static final int[] VALUES = new int[] { ADD, PHASE_TWO, APPEND };

        protected DisplayMode() {
        }
    }

    static final class KeyboardState {
        public static final int ADD = 1;
        public static final int KEYBOARD = 2;
        public static final int LOADED = 3;
        public static final int EXTRA = 4;

        private static final int[] VALUES = new int[] { ADD, KEYBOARD, LOADED, EXTRA };

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }

        protected KeyboardState() {
        }
    }

    @Override
    public final void onToggle(boolean muted) {
        // The mute state is stored in CallManager and then passed on to CallManager2.
        CallManager callManager = CallManager.getInstance();
        callManager.micMuted = muted;
        CallManager2.getInstance();
        CallManager2.setMicMuted(callManager.micMuted);
    }

    @Override
    public final void onEnabledChanged(boolean speakerOn) {
        // The speaker state is kept in CallManager and applied to the music player.
        CallManager.getInstance().speakerOn = speakerOn;
        MusicPlayer.getInstance().setSpeakerphone(speakerOn);
    }

    @Override
    public final void onMessageUpdated(final long sequence, final String conversationId) {
        GroupViewMembersFragment.newInstance(sequence, conversationId).a(l(), "");
    }

    @Override
    public final void onMessageAction(SortableMessage second, boolean success, Callback2 callback2) {
        if (conversation.placeholder) {
            callback2.onResult(null);
            return;
        }
        try {
            MsgBody body = MsgBody.ADAPTER.decode(second.message.bodyBytes);
            if (body.groupTalking != null) {
                GroupTalking groupTalking = body.groupTalking;
                CallManager callManager = CallManager.getInstance();
                String activeRid;
                if (!callManager.active) {
                    activeRid = null;
                } else {
                    activeRid = callManager.rid;
                }
                // While a call is active, tapping a different room switches the talking room to
                // this message. Tapping the same room clears the talking room.
                if (activeRid != null) {

                    if (!TextUtils.equals(activeRid, groupTalking.RID)) {

                        CallManager.getInstance().setTalkingRoom(groupTalking, second.message.sequence, conversation.getConversationId());

                        return;
                    }
                    CallManager.getInstance().setTalkingRoom(null, null, null);
                    return;
                }
                // A group-talking call starts only when the connection state is SYNCED. Otherwise
                // an alert is posted.
                if (NetworkManager.getInstance().connState == NetworkStatus.NetworkStateListener.NetworkState.SYNCED) {
                    callPending = false;


                    // Without the permission, everything needed for the call is kept in fields,
                    // because this path starts no call. The request uses permission 2 with request
                    // code 14.
                    if (!PermissionUtils.isPermissionGranted(2)) {
                        awaitingPermission = true;
                        this.groupTalking = groupTalking;
                        isTalkingRoom = true;
                        isVideo = success;
                        talkingRoomId = second.message.sequence;
                        PermissionUtils.requestPermission(this, 2, 14);
                        return;
                    }

                    // The speakerphone is turned off and playback paused before the call starts.
                    // success is passed as the video flag.
                    MusicPlayer.getInstance().setSpeakerphone(false);
                    MusicPlayer.getInstance().pauseForBluetooth();

                    CallManager.getInstance().startCall(groupTalking.registrarAddress, groupTalking.registrarPort, groupTalking.proxyAddress, groupTalking.RID, groupTalking.roomNumber, success, second.message.sequence, conversation.getConversationId());
                    return;
                }
                callback2.onResult(null);
                final String text = Main.appContext.getString(R.string.gtalking_failure_connection_sync);
                AlertMessage alert = new AlertMessage();
                alert.title = Main.appContext.getString(R.string.gtalking_failure_title);
                alert.text = text;

                alert.footer = Main.appContext.getString(R.string.registration_done);
                AlertMessage.post(alert);
                return;
            }
            callback2.onResult(null);
        } catch (IOException e) {
            callback2.onResult(null);
            Main.logger.logException(e);
        }
    }



}
