package com.pelratia.bisphoneplus.ui.messaging;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.DraftSendTask;
import com.pelratia.bisphoneplus.messaging.GroupDraftTask;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MessageSender;
import com.pelratia.bisphoneplus.messaging.RequestTracker;
import com.pelratia.bisphoneplus.messaging.data.db.DbTaskQueue;
import com.pelratia.bisphoneplus.messaging.data.entity.BoardEntry;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.util.KeyboardPaddingHelper;
import com.pelratia.bisphoneplus.util.TimeFormatter;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.model.UnreadCounter;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.ChatToolbar;
import com.pelratia.bisphoneplus.ui.component.CustomToolbar;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerMarketFragment;
import com.pelratia.bisphoneplus.voip.CallManager2;
import core.bord.type.SubscriberRole;
import core.comn.type.GroupTalking;
import core.comn.type.MsgType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class ChatFragment extends FlaggedFragment implements TextWatcher, View.OnClickListener, Animation.AnimationListener,
        FilePickerFragment.FilePickerInteraction, MediaPickerFragment.PickerResultInteraction,
        SharedMediaFragment2.SharedMediaListener, LocationPickerFragment.OnLocationPickedListener,
        RecordCustomView.RecordListener, ChatRowHolder.Listener,
        ExtraOptionsFragment.ExtraOptionsListener, EmojiStickerFragment.EmojiStickerListener {

    ChatListener listener;

    private CustomToolbar actionModeToolbar;


    private boolean isVideo;

    public boolean hasMore;

    private RelativeLayout channelFooter;
    private TextView joinHintView;
    private TextView blockedTextView;
    String dateHeader;
    int chatMode;
    private String lastTitle;
    private Long talkingRoomId;
    private GroupTalking groupTalking;
    private KeyboardPaddingHelper layoutWatcher;
    private RelativeLayout bottomBannerLayout;
    private TextView emptyStateView;
    private String draftText;

    public boolean fromSearch;

    public interface ChatListener {
        void onConversationOpened(Long id, Conversation2.ConversationType type);

        void onContactSelected(Long userId, Long chatId);

        void onActionSelected(ForwardData action);

    }

    public final static class DisplayMode {

        /**
         * As plain ints, APPEND (3) equals ADD | PHASE_TWO (1 | 2), so the values cannot be
         * combined as independent flags.
         */
        public final static int ADD = 1;

        public final static int PHASE_TWO = 1 << 1;

        public final static int APPEND = 3;

        private final static int[] VALUES = new int[]{ADD, PHASE_TWO, APPEND};

        protected DisplayMode() {
        }
    }

    public final static class ChatMode {

        public final static int ONE = 1;
        public final static int DOWN = 1 << 1;

        private final static int[] VALUES = new int[]{ONE, DOWN};

        /**
         * A copy is returned so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ChatMode() {
        }
    }

    static final class KeyboardState {
        public final static int ADD = 1;
        public final static int KEYBOARD = 1 << 1;
        /**
         * LOADED (3) equals ADD | KEYBOARD (1 | 2). EXTRA is 4.
         */
        public final static int LOADED = 3;
        public final static int EXTRA = 4;

        private final static int[] VALUES = new int[]{ADD, KEYBOARD, LOADED, EXTRA};

        public static int[] values() {
            return VALUES.clone();
        }

        protected KeyboardState() {
        }
    }

    /**
     * This lock guards messages while rows are removed.
     */
    final ReentrantLock chatLock;

    int displayMode;
    /**
     * This flag is reset on every full resume.
     */
    boolean hasPendingOlder;
    long conversationId;
    Conversation2.ConversationType conversationType;
    Conversation2 conversation;
    boolean isTalkingRoom;
    /**
     * The observer is acquired and reset before each fetch started in onResume.
     */
    final CountingLatch conversationObserver;
    boolean callPending;


    /**
     * Rows currently shown in the chat.
     */
    List<SortableMessage> messages;

    /**
     * Sequences of the loaded messages.
     */
    Set<Long> loadedMessageIds;

    protected InputMethodManager inputMethodManager;

    /**
     * Set while a permission request for a call or group talking is pending.
     */
    boolean awaitingPermission;

    ChatMessageAdapter messageAdapter;

    UnreadCounter chatInfo;

    ChatToolbar chatToolbar;

    EditText messageInput;

    @Override
    public final void onStop() {
        super.onStop();
        org.greenrobot.eventbus.c.a().b(this);

        switch (conversation.type) {
            case CHAT:
                ChatManager.getInstance().flashbackRequests.clear();
                break;
            case CHANNEL:
            case GROUP: {
                BoardManager boardManager = BoardManager.getInstance();
                // The board's flashback requests are cleared under its own lock. The chat list
                // above is cleared without one.
                boardManager.flashbackLock.lock();
                try {
                    boardManager.flashbackRequests.clear();
                } finally {
                    boardManager.flashbackLock.unlock();
                }
                break;
            }
            default:
                break;
        }

        // Pending tracked requests are dropped whenever the screen stops.
        RequestTracker.instance.pending.clear();
        hideKeyboard();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ChatListener. Any other host fails right away during attach.
        if (context instanceof ChatListener) {
            listener = (ChatListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChatFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The listener is dropped so the fragment keeps no reference to a detached host.
        listener = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        KeyboardPaddingHelper watcher = layoutWatcher;
        // The layout listener is removed only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            watcher.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher.layoutListener);
        }
        // The text watcher is detached along with the view, so typing into a destroyed view no
        // longer reaches this fragment.
        messageInput.removeTextChangedListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (conversation == null) {
            return;
        }

        NotificationGenerator.getInstance().clearByComponent(conversationId, conversationType);

        if (null != conversation.getDraft()) {
            messageInput.setText(conversation.getDraft());
        }

        // Rank-12 rows are dropped on every resume. The loop runs backward so that each removal
        // keeps earlier indexes valid.
        int reminder = messages.size();
        for (int i = reminder - 1; i >= 0; i--)
            if (messages.get(i).rank == 12) {
                messages.remove(i);
                // KeyboardState.KEYBOARD is passed as the update kind for a removed row at index
                // i.
                updateItemAt(KeyboardState.KEYBOARD, i, null);
            }


        // When userIid is already set, the reload below is skipped. It is set to this conversation
        // only at the end of a full resume.
        if (MessageRepository.getInstance().userIid != -1) {
            return;
        }
        // An id of -1 leaves the screen instead of loading.
        if (conversation.getId() == -1) {
            getActivity().onBackPressed();
            return;
        }

        switch (conversation.type) {
            case CHAT:
                conversation.chat = ChatManager.getInstance().getMessage(conversation.getId());
                break;

            case GROUP:
            case CHANNEL:
                conversation.board = BoardManager.getInstance().getBoard(conversation.getId());
                break;

            default:
                break;
        }

        hasPendingOlder = false;

        // drop trailing rows of messages that have no sequence yet
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (SortableMessage.isDisplayable(messages.get(i).rank) && messages.get(i).message.sequence < 0) {
                // The id set is kept in step with the rows being removed.
                loadedMessageIds.remove(messages.get(i).message.sequence);
                messages.remove(i);
                updateItemAt(KeyboardState.KEYBOARD, i, null);
            } else {
                break;
            }
        }

        // Messages are fetched only once per change of displayMode. The latch is acquired and
        // reset before the fetch starts.
        if (displayMode != DisplayMode.APPEND) {
            displayMode = DisplayMode.APPEND;
            try {
                conversationObserver.acquire();
                conversationObserver.sync.reset();
                // The fetch starts after the newest loaded sequence, or from 0 when no rows are
                // loaded.
                fetchMessages(
                        0,
                        messages.size() > 0 ? messages.get(messages.size() - 1).message.sequence : 0L,
                        new ChatLoadCallback(this)
                );
            } catch (InterruptedException ignore) {
            }
        }

        MessageRepository.getInstance().userIid = conversation.getId();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // userIid is cleared only if it still points at this conversation, so a screen opened
        // since is not unmarked.
        if (null != conversation && MessageRepository.getInstance().userIid == conversation.getId()) {
            MessageRepository.getInstance().userIid = -1L;
        }

        // Only non-blank trimmed text is stored as a draft.
        if (messageInput.getText().toString().trim().length() > 0 && null != conversation) {

            Conversation2 conv = conversation;
            String text = messageInput.getText().toString().trim();
            switch (conv.type) {
                case CHAT:
                    if (conv.chat != null) {
                        ChatManager chatManager = ChatManager.getInstance();
                        long chatId = conv.chat.contact.id;
                        BackgroundTaskExecutor.executor.submit(new DraftSendTask(chatManager, chatId, text));
                        // Returning here skips the rest of the pause handling once a chat draft
                        // task is queued.
                        return;
                    }
                    break;
                case GROUP:
                case CHANNEL:
                    // Placeholder boards get no stored draft.
                    if (!conv.placeholder) {
                        MessageSender sender = MessageSender.getInstance();
                        long boardId = conv.board.summary.boardId;
                        BoardEntry board = BoardManager.getInstance().getBoard(boardId);
                        if (board != null) {
                            // store the typed text as the board's draft summary
                            board.summary.text = text;
                            board.summary.msgType = MsgType.TEXT;
                            board.summary.state = ChatMessage.State.DRAFT;
                            board.summary.timestamp = System.currentTimeMillis();
                            board.summary.senderId = UserAccount.getInstance().myContact.id;
                            board.summary.setAttachment(null);
                            board.summary.setReplyToId((Long) null);
                            // The board summary is updated in memory before the task that persists
                            // it is queued.
                            BoardManager.getInstance().updateBoard(board, true);
                            DbTaskQueue.enqueue(new GroupDraftTask(sender, board), null);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // When the input is empty but the conversation still holds a draft, the chat is
            // reloaded with the flag set.
            if (conversation != null && conversation.getDraft() != null)
                MessageRepository.getInstance().loadMessagesForChat(conversation.getConversationId(),conversation.getId(),conversation.type, true);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is possible, so the code returns before reading grantResults[0].
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 14: {
                // The code acts only when permission was granted and a request from this screen is
                // still pending. A denial leaves awaitingPermission set.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && awaitingPermission) {
                    MusicPlayer.getInstance().setSpeakerphone(false);
                    MusicPlayer.getInstance().pauseForBluetooth();
                    // A pending call takes priority, then a talking room. In any other case the
                    // group description dialog is shown.
                    if (callPending) {
                        CallManager2.getInstance().startAppCall(Long.valueOf(conversation.getId()));
                    } else if (isTalkingRoom) {
                        // Both the room data and its id must be present, otherwise no call is
                        // started.
                        if (null != groupTalking && null != talkingRoomId) {
                            CallManager.getInstance().startCall(groupTalking.registrarAddress, groupTalking.registrarPort,
                                    groupTalking.proxyAddress, groupTalking.RID,
                                    groupTalking.roomNumber, isVideo,
                                    talkingRoomId, Long.valueOf(conversation.getConversationId()));
                        }
                    } else {
                        showGroupDescriptionDialog();
                    }
                    // This is reached only on a grant, so each pending request is served once.
                    awaitingPermission = false;
                }
            }
            break;
            case 9:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StickerMarketFragment.newInstance(true, draftText).a(A, "");
                }
                break;

        }

    }

    final void showGroupDescriptionDialog() {
        // The dialog is shown only for groups. For other types nothing happens.
        if (conversation.type == Conversation2.ConversationType.GROUP) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_text_edit_text, null);
            final EditText input = (EditText) dialogView.findViewById(R.id.alert_dialog_edit_text);
            input.setHint("Description");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyleInfo);
            alertDialog.setTitle(R.string.create_group_talking);
            alertDialog.setView(dialogView);
            alertDialog.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty or missing description is passed on as an empty string.
                    String groupDesc = "";
                    if (null != input.getText() && !input.getText().toString().equals("")) {
                        groupDesc = input.getText().toString();
                    }
                    openFile(groupDesc);
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    private void updateToolbar(boolean newTarget) {
        chatToolbar.setType(conversationType);

        // The avatar is reloaded only for a new target or a changed title. lastTitle remembers the
        // last one loaded.
        if (newTarget || !TextUtils.equals(lastTitle, conversation.getUsernameOrId())) {
            lastTitle = conversation.getUsernameOrId();
            chatToolbar.loadAvatar(
                    conversation.getUsername(),
                    conversation.getUserId(),
                    conversation.getFirstMessageId()
            );
        }

        chatToolbar.postInvalidate();
    }

    private void markAsRead() {
        ChatManager.getInstance().setFocused(conversation.getId(), false);
    }

    final void exitSelectionMode() {
        // If the fragment is detached there is no activity to navigate with, so nothing happens.
        if (getActivity() == null) {
            return;
        }
        View view = new View(getActivity());
        if (E instanceof DiscoveryMainFragment) {
            A.c();
            return;
        }
        // MainActivity is driven through its click handler with a throwaway view whose id selects
        // the destination. hasMore picks the variant opened from a chat.
        if (getActivity() instanceof MainActivity) {
            if (hasMore) {
                view.setId(R.id.fragment_navigation_open_from_chat_fragment);
            } else {
                view.setId(R.id.fragment_navigation);
            }
            ((MainActivity) getActivity()).onClick(view);
        } else {
            // Any other host activity is simply finished.
            getActivity().finish();
        }
    }

    private void removeMessages(final boolean findIndex, ArrayList<Long> removedIds) {
        final ArrayList<Long> ids = removedIds;
        // The list change is posted to the main handler, so messages and the adapter are only
        // touched on the UI thread.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean rebuildGap = false;

                // non-negative sequences first, each group ordered towards zero
                Collections.sort(ids, new Comparator<Long>() {
                    @Override
                    public int compare(Long o1, Long o2) {
                        if (o1 >= 0 && o2 < 0) {
                            return 1;
                        } else if (o1 < 0 && o2 >= 0) {
                            return -1;
                        } else if (o1 > o2) {
                            return o1 < 0 ? 1 : -1;
                        } else {
                            return o1 >= 0 ? 1 : -1;
                        }
                    }
                });

                chatLock.lock();
                // This is computed while the lock is held. It is true when the newest row's
                // sequence equals the first id after sorting, and then the chat is reloaded
                // further down.
                boolean refetch = messages.get(messages.size() - 1).message.sequence == ids.get(0);

                try {
                    ArrayList<String> mediaIds = new ArrayList<>();
                    // The walk goes from the bottom up, so removing row i leaves the indexes still
                    // to visit unchanged.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (ids.size() == 0) {
                            break;
                        }

                        for (int j = 0, d_size = ids.size(); j < d_size; j++) {
                            if (ids.get(j) == messages.get(i).message.sequence) {

                                if (conversationType == Conversation2.ConversationType.GROUP && messages.get(i).rank == 8) {
                                    Long peerId = CallManager.getInstance().getPeerId();
                                    if (peerId != null && peerId.longValue() == ids.get(j).longValue()) {
                                        CallManager.getInstance().setTalkingRoom(null, null, null);
                                    }
                                }
                                if (messages.get(i).message.getAttachmentId() != null) {
                                    mediaIds.add(messages.get(i).message.getAttachmentId());
                                }
                                messages.remove(i);
                                updateItemAt(KeyboardState.KEYBOARD, i, null);
                                // Because j is an int, this removes by position, not by value.
                                // Each id is matched at most once, and the inner loop breaks at
                                // once, so its cached size is never used after a removal.
                                ids.remove(j);
                                break;
                            }
                        }
                    }

                    MusicPlayer.getInstance().removeTracks(mediaIds, conversation.getConversationId());

                    // collapse neighbouring gap rows
                    for (int i = messages.size() - 1; i > 0; i--) {
                        if (messages.get(i).rank == 11 && messages.get(i - 1).rank == 11) {
                            messages.remove(i - 1);
                            rebuildGap = true;
                        }
                    }

                    // A lone rank-11 row, or a rank-11 row followed by a rank-12 row, leaves
                    // nothing displayable, so the list is emptied and the empty state is shown.
                    if (messages.size() == 1 && messages.get(0).rank == 11) {
                        messages.remove(0);
                        showEmptyState();
                    } else if (messages.size() == 2 && messages.get(0).rank == 11 && messages.get(1).rank == 12) {
                        messages.clear();
                        showEmptyState();
                    }

                    if (messages.size() > 0) {
                        // Rows are trimmed from the end until the last row is displayable. This
                        // lets the date scan below read i + 1 after any rank-11 row.
                        while (messages.size() > 0 &&
                                !SortableMessage.isDisplayable(messages.get(messages.size() - 1).rank)) {
                            messages.remove(messages.size() - 1);
                            updateItemAt(KeyboardState.KEYBOARD, messages.size() - 1, null);
                            rebuildGap = true;
                        }

                        if (refetch) {
                            MessageRepository.getInstance().loadMessagesForChat(
                                    conversation.getConversationId(),
                                    conversation.getId(),
                                    conversation.type,
                                    false
                            );
                        }

                        if (rebuildGap) {
                            String newDate;

                            // The scan runs downward and overwrites on every rank-11 row, so the
                            // topmost one decides dateHeader and chatMode. Rows with a negative
                            // sequence are headed as today.
                            for (int i = messages.size() - 1; i >= 0; i--) {
                                if (messages.get(i).rank == 11) {
                                    if (messages.get(i + 1).message.sequence < 0) {
                                        newDate = getString(R.string.conversation_today);
                                    } else {
                                        newDate = TimeFormatter.formatMessageTime(getContext(), messages.get(i + 1).message.timestamp);
                                    }

                                    if (newDate != null) {
                                        dateHeader = newDate;
                                        chatMode = i;
                                    }
                                }
                            }
                        }
                    } else {
                        MessageRepository.getInstance().loadMessagesForChat(
                                conversation.getConversationId(),
                                conversation.getId(),
                                conversation.type,
                                false
                        );

                        showEmptyState();
                    }
                } finally {
                    // The lock is released before the adapter refresh. The selection reset and
                    // toolbar hiding run even if the removal throws.
                    chatLock.unlock();
                    messageAdapter.items = messages;
                    updateItemAt(KeyboardState.EXTRA, null, null);
                    actionModeToolbar.clearAnimation();
                    actionModeToolbar.setVisibility(View.GONE);
                    ChatRowHolder.selectedMessages.clear();
                    chatInfo.reset();

                    if (findIndex) {
                        messageAdapter.toggleHighlight();
                    }
                }
            }
        });
    }

    private void setMultiSelect(boolean notify) {
         // Board status is shown only for a real board or a placeholder. Otherwise the screen
         // leaves selection mode.
         if(conversation.board != null || conversation.placeholder) {
             chatToolbar.setStatus(String.format(Locale.getDefault(), getString(R.string.group_board_member_numbers), conversation.board.subscriber.unreadCount), null);
             boolean isAdmin = conversation.board !=null && (conversation.board.subscriber.role == SubscriberRole.ADMIN || conversation.board.subscriber.role == SubscriberRole.LEADER);
             // Without a board the lifecycle is treated as STATE_INVITED.
             BoardInfo2.BoardLifecycle lifecycle = conversation.board == null ? BoardInfo2.BoardLifecycle.STATE_INVITED : conversation.board.subscriber.lifecycle;
             // All status views are hidden first, so at most one footer or hint is made visible
             // below.
             hideStatusViews(notify);
             switch (lifecycle) {
                 case STATE_ATTACHING:
                     if (!isAdmin && conversation.type == Conversation2.ConversationType.CHANNEL) {
                         hideStatusViews(true);
                         blockedTextView.setVisibility(View.VISIBLE);
                     }
                     break;
                 case STATE_ACTIVE:
                     if (conversation.type == Conversation2.ConversationType.GROUP) {
                         hideStatusViews(true);
                         bottomBannerLayout.setVisibility(View.VISIBLE);
                     } else if(conversation.type == Conversation2.ConversationType.CHANNEL){
                         hideStatusViews(true);
                         channelFooter.setVisibility(View.VISIBLE);
                     }
                     break;
                 case STATE_DELETED:
                 case STATE_INVITED:
                 case STATE_PENDING_DELETION:
                 case STATE_INVISIBLE:
                 case STATE_ACTIVATING:
                 case STATE_RESIGNED:
                 case STATE_DETACHED:
                     showInactiveState();
                     break;
                 // Attached and refused states show the join hint only to admins and leaders.
                 // Other members see the inactive state.
                 case STATE_ATTACHED:
                 case STATE_REFUSED:
                     if (isAdmin) {
                         hideStatusViews(true);
                         joinHintView.setVisibility(View.VISIBLE);
                         break;
                     }
                     showInactiveState();
                     break;
                 default:
                     break;
             }

             // Subscribers and moderators are fetched only while joining and only when notify is
             // set.
             if (conversation.board.isJoining() && notify) {
                 // With no priority, groups fetch the first subscriber page and channels fetch
                 // moderators from the start. Otherwise moderators are fetched from expiresAt.
                 if (conversation.board.subscriber.priority == null) {
                     if (conversationType == Conversation2.ConversationType.GROUP) {
                         BoardSubscriberManager.getInstance().fetchSubscribers(conversation.getConversationId(), (Long) null, 1);
                     }else if(conversationType == Conversation2.ConversationType.CHANNEL){
                         BoardSubscriberManager.getInstance().fetchModerators(conversation.getConversationId(), null);
                     }
                 } else {
                     BoardSubscriberManager.getInstance().fetchModerators(conversation.getConversationId(), conversation.board.subscriber.expiresAt);
                 }
                 if (conversationType == Conversation2.ConversationType.GROUP) {
                     BoardSubscriberManager.getInstance().fetchInvitations(conversation.getConversationId(), null, false);
                 }
             }
         }else{
             exitSelectionMode();
         }
    }
}
