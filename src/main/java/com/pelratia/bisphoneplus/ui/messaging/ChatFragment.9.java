package com.pelratia.bisphoneplus.ui.messaging;

import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessagePreview;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.connection.Connection;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.MessageUpdateTask;
import com.pelratia.bisphoneplus.data.OutgoingQueue;
import com.pelratia.bisphoneplus.data.TaskExecutors;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.data.db.entity.MessageEntity;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.media.ThumbnailLoader;
import com.pelratia.bisphoneplus.model.Account;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.DisplayBatch;
import com.pelratia.bisphoneplus.model.Notice;
import com.pelratia.bisphoneplus.model.Session;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.SizeNotifierFrameLayout;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiHelper;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardSender;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.ScreenUtils;
import com.pelratia.bisphoneplus.voip.CallManager;

import core.comn.type.ForwardInfo;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ChatFragment extends FlaggedFragment implements
        TextWatcher, View.OnClickListener, Animation.AnimationListener,
        FilePickerFragment.FilePickerInteraction,
        MediaPickerFragment.PickerResultInteraction,
        SharedMediaFragment2.SharedMediaListener,
        LocationPickerFragment.OnLocationPickedListener,
        RecordCustomView.RecordListener,
        ChatRowHolder.Listener,ExtraOptionsFragment.ExtraOptionsListener,
        EmojiStickerFragment.EmojiStickerListener{

    public static final class DisplayMode {
        public static final int ADD = 1;
        public static final int APPEND = 2;
        public static final int PHASE_TWO = 3;
        private static final int[] VALUES = new int[]{ADD, APPEND, PHASE_TWO};

        protected DisplayMode() {
        }
    }

    public static final class ChatMode {
        public static final int ONE = 1;
        public static final int DOWN = 2;
        private static final int[] VALUES = new int[]{ONE, DOWN};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected ChatMode() {
        }
    }

    static final class KeyboardState {
        public static final int ADD = 1;
        public static final int KEYBOARD = 2;
        public static final int LOADED = 3;
        public static final int EXTRA = 4;
        private static final int[] VALUES = new int[]{ADD, KEYBOARD, LOADED, EXTRA};

        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected KeyboardState() {
        }
    }

    public interface ChatListener {
        void onActionSelected(ForwardData forwardData);

        void onConversationOpened(Long conversationId, Conversation2.ConversationType conversationType);

        void onContactSelected(Long contactId, Long conversationId);
    }

    View attachmentsView;
    View fabPlaceholder;

    /**
     * The counter to indicate seleceted images
     */
    private TextView numberOfImages;
    EditText messageInput;
    LinearLayout bottomBar;
    ImageView sendButton;
    ImageView editButton;
    ImageView recordButton;
    RecordCustomView recordView;
    FloatingActionButton fab;
    RecyclerView messageList;
    WrapContentLinearLayoutManager layoutManager;
    ChatMessageAdapter messageAdapter;
    ProgressBar editProgressBar;

    boolean awaitingPermission;
    String dateHeader;
    public boolean hasMore;
    public boolean fromSearch;
    SizeNotifierFrameLayout panelContainer;
    boolean isEditing;
    boolean callPending;
    /**
     * Flags telling which ends of the conversation have been fully loaded
     */
    boolean noNewerMessages;
    boolean reachedLatest;

    String pendingText;
    int pendingCount;

    /**
     * Ids of the messages already shown
     */
    Set<Long> loadedMessageIds;
    List<SortableMessage> messages;

    long conversationId;
    Conversation2.ConversationType conversationType;
    Conversation2 conversation;

    int layoutMode;

    ChatListener listener;

    public LongSparseArray<ContactEntity> contactCache;

    @Override
    public final void onSelectionCleared() {
        // With nothing selected the attach and record controls come back and send hides. Otherwise
        // send shows with the count, for example "(3)" for three items.
        if (GalleryLoader.SelectedItems.items.size() == 0) {
            numberOfImages.setVisibility(View.GONE);
            attachmentsView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            // Attach and record are hidden only when both are still visible, so a partly changed
            // bar is left alone.
            if (recordButton.getVisibility() == View.VISIBLE&&
                    attachmentsView.getVisibility()==View.VISIBLE) {
                recordButton.setVisibility(View.INVISIBLE);
                recordView.setVisibility(View.INVISIBLE);
                attachmentsView.setVisibility(View.INVISIBLE);
            }
            if(sendButton.getVisibility()==View.INVISIBLE)
            sendButton.setVisibility(View.VISIBLE);
            numberOfImages.setVisibility(View.VISIBLE);
            numberOfImages.setText("(" + GalleryLoader.SelectedItems.items.size() + ")");
        }
    }

    /**
     * Builds the forward payload from the selected rows, keyed by message id, and attributes each
     * one. An already forwarded message keeps its original author, using the channel's BID when
     * the author is a channel and the user's IID otherwise. Channel posts use the channel itself.
     * Other messages use the sender's participant entry.
     */
    static void forwardSelectedMessages(ChatFragment fragment) {
        ArrayList list = new ArrayList<>();
        HashMap<Long, ForwardSender> senders = new HashMap<>();
        int count = ChatRowHolder.selectedMessages.size();
        for (int i = 0; i < count; i++) {
            long key = ChatRowHolder.selectedMessages.keyAt(i);
            list.add(ChatRowHolder.selectedMessages.get(key));
            ForwardSender sender = new ForwardSender();
            if (ChatRowHolder.selectedMessages.get(key).forwardInfo != null
                    && ChatRowHolder.selectedMessages.get(key).forwardInfo.length != 0) {
                try {
                    ForwardInfo info = ForwardInfo.ADAPTER.decode(ChatRowHolder.selectedMessages.get(key).forwardInfo);
                    if (info.author.channel != null) {
                        sender.id = info.author.channel.BID;
                    } else {
                        sender.id = info.author.user.IID;
                    }
                    sender.name = info.author.name;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fragment.conversationType == Conversation2.ConversationType.CHANNEL) {
                sender.name = fragment.conversation.channel.getName();
                sender.id = fragment.conversationId;
            } else {
                ContactEntity contact = fragment.conversation.participants.get(ChatRowHolder.selectedMessages.get(key).senderId);
                // A sender no longer among the participants gets a placeholder contact with that
                // id, so a display name can still be produced.
                if (contact == null) {
                    contact = new ContactEntity();
                    contact.id = ChatRowHolder.selectedMessages.get(key).senderId;
                    contact.state = 1;
                }
                sender.name = contact.getDisplayName();
                sender.id = ChatRowHolder.selectedMessages.get(key).senderId;
            }
            senders.put(ChatRowHolder.selectedMessages.get(key).id, sender);
        }
        ForwardData forwardData = new ForwardData(fragment.conversationType, list, senders, false);
        fragment.listener.onActionSelected(forwardData);
        fragment.exitSelectionMode();
    }

    static void showReplyView(ChatFragment fragment, ReplyInfo info) {
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.chat_reply_view, null);
        TextView senderView = (TextView) view.findViewById(R.id.chat_reply_view_sender);
        ImageView imageView = (ImageView) view.findViewById(R.id.chat_reply_View_image);
        String senderName;
        // A reply to one of the user's own messages is labelled as the user. An unknown sender
        // gets a placeholder contact.
        if (info.IID.longValue() == Account.getInstance().profile.iid.longValue()) {
            senderName = fragment.getString(R.string.conversation_you);
        } else {
            ContactEntity contact = fragment.contactCache.get(info.IID.longValue());
            if (contact == null) {
                contact = new ContactEntity();
                contact.state = 1;
            }
            senderName = contact.getDisplayName();
        }
        senderView.setText(senderName);
        // A failing thumbnail load is only logged, so the reply bar is still added.
        try {
            if (info.type == MsgType.PHOTO) {
                imageView.setVisibility(View.VISIBLE);
                ThumbnailLoader.getInstance()
                        .load(imageView, "jpg", 2, info.bodyValue, Integer.valueOf((int) ScreenUtils.dpToPx(24.0F)),
                        Integer.valueOf((int) ScreenUtils.dpToPx(24.0F)), true);
            } else if (info.type == MsgType.VIDEO) {
                imageView.setVisibility(View.VISIBLE);
                ThumbnailLoader.getInstance()
                        .load(imageView, "mp4", 3, info.bodyValue, Integer.valueOf((int) ScreenUtils.dpToPx(24.0F)),
                        Integer.valueOf((int) ScreenUtils.dpToPx(24.0F)), true);
            }
        } catch (Exception e) {
            Main.log.error(e);
        }
        TextView textView = (TextView) view.findViewById(R.id.chat_reply_view_text);
        EmojiHelper emojiHelper = EmojiHelper.getInstance();
        String text = MessagePreview.getText(info);
        textView.getTextSize();
        emojiHelper.setText(text, textView, false);
        view.findViewById(R.id.chat_reply_view_cancel).setOnClickListener(fragment);
        // Inserted at child index 2 of the bottom bar at 48dp, the same slot startEditing uses.
        fragment.bottomBar.addView(view, 2,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtils.dpToPx(48.0F)));
    }

    /**
     * Hiding the FAB also drops the pending date header and counters it would have displayed.
     */
    static void hideFab(ChatFragment fragment) {
        fragment.fab.setVisibility(View.INVISIBLE);
        fragment.fabPlaceholder.setVisibility(View.VISIBLE);
        fragment.dateHeader = null;
        fragment.pendingText = null;
        fragment.pendingCount = 0;
    }

    static void startCall(ChatFragment fragment) {
        // Calls start only while the connection is SYNCED. callPending is set before the
        // permission check, so it stays set when the method returns to wait for the permission
        // result.
        if (ConnectionManager.getInstance().status == Connection.State.SYNCED) {
            fragment.callPending = true;
            if (!PermissionUtils.isGranted(2)) {
                fragment.awaitingPermission = true;
                PermissionUtils.request(fragment, 2, 14);
                return;
            }
            CallManager.getInstance().startCall(Long.valueOf(fragment.conversation.getPeerId()));
            return;
        }
        Notice.show("can not connect to server");
    }

    /**
     * Drafts are stored per conversation and user, stamped with the current time.
     */
    static void saveDraft(ChatFragment fragment, String text) {
        fragment.conversation.drafts.save(fragment.conversationId, Session.getInstance().getUserId(),
                System.currentTimeMillis(), text);
    }

    /**
     * Places the FAB by top margin. Before the list has a height, the margin is estimated from the
     * screen. For example, 1920 px height, 72 px status bar, 168 px action bar and density 3 give
     * 1680 - 144 - 30 = 1506. In layout modes 0 to 2 it is lowered by the saved keyboard height
     * minus 20dp, so an 800 px keyboard gives 1506 - 740 = 766.
     */
    static void positionFab(ChatFragment fragment) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fragment.fab.getLayoutParams();
        int topMargin;
        if (fragment.messageList.getHeight() == 0) {
            float available = ScreenUtils.getDisplayMetrics(fragment.getActivity()).heightPixels
                    - ScreenUtils.getStatusBarHeight(Main.context) - ScreenUtils.getActionBarHeight(Main.context);
            float withoutInput = available - ScreenUtils.dpToPx(48.0F);
            topMargin = (int) (withoutInput - ScreenUtils.dpToPx(10.0F));
            switch (fragment.layoutMode) {
                case 0:
                case 1:
                case 2:
                    {
                        float top = topMargin;
                        float keyboardHeight = fragment.panelContainer.getSavedKeyboardHeight();
                        topMargin = (int) (top - (keyboardHeight - ScreenUtils.dpToPx(20.0F)));
                        break;
                    }
                default:
                    break;
            }
        } else {
            int height = fragment.messageList.getHeight();
            // Once laid out, the margin follows the list height. Below API 21 it is 28dp above the
            // list bottom. From 21 on it is 16dp below, with side margins from fab_margin.
            if (Build.VERSION.SDK_INT < 21) {
                topMargin = (int) (height - ScreenUtils.dpToPx(28.0F));
            } else {
                layoutParams.leftMargin = (int) Main.context.getResources().getDimension(R.dimen.fab_margin);
                layoutParams.rightMargin = (int) Main.context.getResources().getDimension(R.dimen.fab_margin);
                topMargin = (int) (height + ScreenUtils.dpToPx(16.0F));
            }
        }
        layoutParams.topMargin = topMargin;
        fragment.fab.setLayoutParams(layoutParams);
    }

    static void requestScroll(ChatFragment fragment, Integer position, boolean smooth) {
        fragment.scrollToPosition(position, smooth, false);
    }

    /**
     * Merges a page of loaded messages into the shown list. Direction 1 and 2 reconcile the page
     * against the shown range and direction 0 never does; with a null or empty page only onDone
     * runs and no flag changes. The list passed as loaded can be shortened in place.
     */
    static void onMessagesLoaded(ChatFragment fragment, List loaded, List extra, int direction, Runnable onDone) {
        if (loaded != null && loaded.size() != 0) {
            // A negative id is a message not yet acknowledged, so when one ends the page it is
            // handed back to OutgoingQueue to resend before anything is shown.
            if (((MessageEntity) loaded.get(loaded.size() - 1)).id < 0L) {
                OutgoingQueue.getInstance().resend(((MessageEntity) loaded.get(loaded.size() - 1)).id);
            }
            Runnable finish = new LoadFinishedRunnable(fragment, onDone);
            List<SortableMessage> items = new ArrayList<>();
            int defaultPosition = 0;
            int resetList;
            // For direction 1 the page is kept as is when nothing is shown, when it starts at or
            // before the first shown id, or when it starts exactly one after the last shown id.
            // For example, with last shown id 40 and a page starting at 41 it simply joins on.
            if (direction == 1) {
                if (fragment.messages.size() <= 0
                        || ((MessageEntity) loaded.get(0)).id <= fragment.messages.get(0).message.id
                        || fragment.getLastMessage() == null
                        || ((MessageEntity) loaded.get(0)).id == fragment.getLastMessage().message.id + 1L) {
                    resetList = 0;
                } else if (((MessageEntity) loaded.get(0)).id <= fragment.getLastMessage().message.id) {
                    if (((MessageEntity) loaded.get(0)).id < fragment.getLastMessage().message.id) {
                        while (loaded.size() > 0
                                && ((MessageEntity) loaded.get(0)).id < fragment.getLastMessage().message.id) {
                            loaded.remove(0);
                        }
                    }
                    resetList = 0;
                } else {
                    fragment.loadedMessageIds.clear();
                    fragment.noNewerMessages = false;
                    fragment.reachedLatest = false;
                    resetList = 1;
                }
            } else if (direction != 2) {
                resetList = 0;
            } else if (fragment.messages.size() > 0
                    && fragment.messages.get(0).message.id > ((MessageEntity) loaded.get(0)).id) {
                // Direction 2 with a page that starts before the first shown id: exactly adjacent
                // (first shown = page end + 1) joins on, an overlap trims the page's tail, and a
                // gap forces a rebuild.
                if (fragment.messages.get(0).message.id == ((MessageEntity) loaded.get(loaded.size() - 1)).id + 1L) {
                    resetList = 0;
                } else if (fragment.messages.get(0).message.id <= ((MessageEntity) loaded.get(loaded.size() - 1)).id) {
                    if (fragment.messages.get(0).message.id < ((MessageEntity) loaded.get(loaded.size() - 1)).id) {
                        while (loaded.size() > 0
                                && fragment.messages.get(0).message.id < ((MessageEntity) loaded.get(loaded.size() - 1)).id) {
                            loaded.remove(loaded.size() - 1);
                        }
                    }
                    resetList = 0;
                } else {
                    fragment.loadedMessageIds.clear();
                    fragment.noNewerMessages = false;
                    fragment.reachedLatest = false;
                    resetList = 1;
                }
            } else if (fragment.messages.size() > 0
                    && fragment.messages.get(0).message.id < ((MessageEntity) loaded.get(0)).id
                    && (fragment.getLastMessage() == null
                    || ((MessageEntity) loaded.get(0)).id != fragment.getLastMessage().message.id + 1L)) {
                if (((MessageEntity) loaded.get(0)).id > fragment.getLastMessage().message.id) {
                    fragment.loadedMessageIds.clear();
                    fragment.noNewerMessages = false;
                    fragment.reachedLatest = false;
                    resetList = 1;
                } else {
                    if (((MessageEntity) loaded.get(0)).id < fragment.getLastMessage().message.id) {
                        while (loaded.size() > 0
                                && ((MessageEntity) loaded.get(0)).id < fragment.getLastMessage().message.id) {
                            loaded.remove(0);
                        }
                    }
                    resetList = 0;
                }
            } else {
                resetList = 0;
            }
            DisplayBatch batch = fragment.buildItems(loaded, items, extra, fragment.conversation.getUnreadCount() != 0);
            // Each direction first clears only the flags for the end it moves toward. They are set
            // again below when this page turns out to reach that end.
            if (direction == 0) {
                fragment.reachedLatest = false;
            } else if (direction == 2) {
                fragment.reachedLatest = false;
                fragment.noNewerMessages = false;
            } else if (direction == 1) {
                fragment.noNewerMessages = false;
            }
            // Trimming or buildItems can leave nothing to show. That means the requested end has
            // been reached, and no rows or positions change.
            if (items.size() == 0) {
                if (direction == 2) {
                    fragment.reachedLatest = true;
                    fragment.noNewerMessages = true;
                } else if (direction == 0) {
                    fragment.reachedLatest = true;
                } else if (direction == 1) {
                    fragment.noNewerMessages = true;
                }
                finish.run();
                return;
            }
            // The list counts as caught up when the newest row is a pending message (negative id),
            // is the conversation's last message, or when an unreset list already ends with it.
            if (items.get(items.size() - 1).message.id >= 0L
                    && items.get(items.size() - 1).message.id != fragment.conversation.getLastMessageId().longValue()) {
                if (resetList == 0 && fragment.messages.size() > 0
                        && fragment.messages.get(fragment.messages.size() - 1).message.id
                        == fragment.conversation.getLastMessageId().longValue()) {
                    fragment.reachedLatest = true;
                } else if (items.get(items.size() - 1).message.id == fragment.conversation.getLastMessageId().longValue()) {
                    fragment.reachedLatest = true;
                }
            } else {
                fragment.reachedLatest = true;
            }
            // A rebuild drops the adapter, rows and pending header state before the page is shown
            // from position 0.
            if (resetList != 0) {
                fragment.resetAdapter();
                fragment.messages.clear();
                fragment.dateHeader = null;
                fragment.pendingText = null;
                fragment.pendingCount = 0;
                fragment.showItems(items, batch, 0, new ReloadFinishedRunnable(fragment, onDone, finish));
            } else if (fragment.messages.size() == 0) {
                // A first load gets the last seen id, so the initial display can be placed
                // relative to it.
                long lastSeenId = fragment.conversation.getLastSeenMessageId();
                fragment.showItems(items, batch, 0, new InitialLoadRunnable(fragment, lastSeenId, finish));
            } else if (direction == 1) {
                fragment.showItems(items, batch,
                        fragment.messages.size() > 0 && fragment.getLastMessage() != null
                                && items.get(0).message.id >= fragment.getLastMessage().message.id
                                ? fragment.messages.size() : defaultPosition,
                        finish);
            } else if (direction == 0) {
                fragment.showItems(items, batch, fragment.messages.size(), finish);
            } else if (direction == 2) {
                // Older pages go to the front, unless their first id is above the first shown id.
                Integer first = 0;
                fragment.showItems(items, batch,
                        (items.get(0).message.id > fragment.messages.get(0).message.id
                                ? Integer.valueOf(fragment.messages.size()) : first).intValue(),
                        finish);
            }
            // A trailing pending message means nothing newer can exist on the server side of the
            // list.
            if (fragment.messages.size() > 0 && fragment.messages.get(fragment.messages.size() - 1).message.id < 0L) {
                fragment.reachedLatest = true;
            }
            // Reading the conversation is only recorded once rows were actually shown.
            if (fragment.conversation.getUnreadCount() > 0) {
                fragment.conversation.markAsRead();
            }
            return;
        }
        onDone.run();
    }

    /**
     * Returns the index of the last message with a positive id, or the last index if there is
     * none. A null or empty list gives 0. For example, ids [5, 7, -1, -2] give 1, and [-1, -2]
     * give 1.
     */
    static int findLastSentIndex(List list) {
        if (list != null && list.size() != 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (((MessageEntity) list.get(i)).id > 0L) {
                    return i;
                }
            }
            return list.size() - 1;
        }
        return 0;
    }

    /**
     * Returns the index of the first row of type 12, or null when there is none.
     */
    static Integer findMarkerPosition(ChatFragment fragment) {
        int size = fragment.messages.size();
        for (int i = 0; i < size; i++) {
            if (fragment.messages.get(i).type == 12) {
                return i;
            }
        }
        return null;
    }

    static void insertMessages(ChatFragment fragment, Integer position, List list) {
        // A null position, or one past the end, appends instead of inserting.
        if (position != null && position.intValue() <= fragment.messages.size()) {
            fragment.messages.addAll(position.intValue(), list);
            return;
        }
        fragment.messages.addAll(list);
    }

    /**
     * An empty list counts as being at the bottom.
     */
    static boolean isAtBottom(ChatFragment fragment) {
        if (fragment.messages.size() == 0) {
            return true;
        }
        return fragment.layoutManager.findLastVisibleItemPosition() == fragment.messages.size() - 1;
    }

    static void startEditing(ChatFragment fragment, String text) {
        fragment.messageInput.setText(text);
        fragment.sendButton.setVisibility(View.INVISIBLE);
        fragment.editButton.setVisibility(View.VISIBLE);
        fragment.recordButton.setVisibility(View.INVISIBLE);
        fragment.recordView.setVisibility(View.INVISIBLE);
        fragment.attachmentsView.setVisibility(View.GONE);
        // isEditing is set before the edit bar is added at the slot the reply view uses.
        fragment.isEditing = true;
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.chat_edit_view, null);
        view.findViewById(R.id.chat_edit_view_cancel).setOnClickListener(fragment);
        ((TextView) view.findViewById(R.id.chat_edit_view_text)).setText(text);
        fragment.bottomBar.addView(view, 2,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtils.dpToPx(48.0F)));
    }

    static void submitEdit(ChatFragment fragment, Long conversationId, MessageEntity message) {
        // The progress bar is shown before the update is queued. The update runs on the background
        // executor and reports back through EditResultCallback.
        fragment.editProgressBar.setVisibility(View.VISIBLE);
        MessageRepository repository = MessageRepository.getInstance();
        Long messageId = message.id;
        EditResultCallback callback = new EditResultCallback(fragment, message);
        TaskExecutors.background.submit(3, new MessageUpdateTask(repository, conversationId, messageId, callback));
    }

    /**
     * Returns false and does nothing for an empty selection. Otherwise it returns true, including
     * for conversation types that delete nothing.
     */
    static boolean deleteSelected(ChatFragment fragment, LongSparseArray selection, boolean refreshList,
                                  boolean forEveryone) {
        int size = selection.size();
        int i = 0;
        if (size == 0) {
            return false;
        }
        ArrayList<Long> ids = new ArrayList<>();
        int count = selection.size();
        for (int j = 0; j < count; j++) {
            ids.add(Long.valueOf(selection.keyAt(j)));
        }
        switch (fragment.conversationType) {
            case ONE_ON_ONE:
                // One-on-one deletes the whole selection in one call, always only locally
                // (forEveryone is ignored), and updates the list immediately.
                fragment.conversation.deleteMessages(selection, false, null);
                fragment.onMessagesDeleted(refreshList, ids);
                break;
            case GROUP:
            case CHANNEL:
                // Groups and channels delete one message per call, each with its own callback.
                // List updates come from those callbacks, not from here.
                for (; i < count; i++) {
                    fragment.conversation.deleteMessages(new SingleMessageSelection(fragment, selection, i), forEveryone,
                            new DeleteResultCallback(fragment, refreshList, selection, i));
                }
                break;
            default:
                break;
        }
        return true;
    }

    static void refreshRange(ChatFragment fragment, int from, int to) {
        // Refreshes positions from inclusive to exclusive. Rows without a view are only marked
        // changed and rebind when they come on screen. Visible rows update status and progress in
        // place, without a full rebind.
        for (; from < to; from++) {
            if (from >= 0 && from <= fragment.messageAdapter.getItemCount()) {
                View view = fragment.layoutManager.findViewByPosition(from);
                if (view == null) {
                    fragment.messageAdapter.notifyItemChanged(from);
                } else {
                    ChatRowViewHolder childViewHolder = (ChatRowViewHolder) fragment.messageList.getChildViewHolder(view);
                    childViewHolder.prepareUpdate();
                    childViewHolder.updateStatus();
                    childViewHolder.updateProgress();
                }
            }
        }
    }

    static void refreshItem(ChatFragment fragment, int position, MessageEntity message) {
        if (position >= 0 && position <= fragment.messageAdapter.getItemCount()) {
            View view = fragment.layoutManager.findViewByPosition(position);
            if (view == null) {
                fragment.messageAdapter.notifyItemChanged(position);
                return;
            }
            ChatRowViewHolder childViewHolder = (ChatRowViewHolder) fragment.messageList.getChildViewHolder(view);
            childViewHolder.prepareUpdate();
            // Visible rows are rebound to a fresh wrapper of the given message rather than waiting
            // for the adapter.
            childViewHolder.setItem(new SortableMessage(message));
            childViewHolder.refresh();
            return;
        }
    }

    static void clearScroll(ChatFragment fragment) {
        // A null position clears any pending scroll, and the highlight is removed with it.
        fragment.scrollToPosition(null, false, false);
        fragment.setHighlightedPosition((Integer) null);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
