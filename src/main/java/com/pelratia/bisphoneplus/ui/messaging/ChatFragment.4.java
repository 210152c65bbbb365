package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChannelMsgsHandler;
import com.pelratia.bisphoneplus.messaging.GroupMsgsHandler;
import com.pelratia.bisphoneplus.messaging.LoadMessagesTask;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ItemIndex;
import com.pelratia.bisphoneplus.model.ScrollPosition;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.BaseChatViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.bord.func.FlashbackMsgTL;
import core.bord.func.RetrieveLastMsgTL;
import core.bord.func.RetrieveMsgTL;
import core.bord.type.TLQuery;
import core.comn.type.Channel;
import core.comn.type.FirstChannel;
import core.comn.type.ForwardInfo;
import core.stat.type.MessageRef;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ChatFragment extends FlaggedFragment
        implements TextWatcher, View.OnClickListener, Animation.AnimationListener,
        FilePickerFragment.FilePickerInteraction,
        MediaPickerFragment.PickerResultInteraction, SharedMediaFragment2.SharedMediaListener,
        LocationPickerFragment.OnLocationPickedListener, RecordCustomView.RecordListener,
        ChatRowHolder.Listener, ExtraOptions.ExtraOptionsListener, EmojiStickerFragment.EmojiStickerListener {
    RecyclerView messageList;

    WrapContentLinearLayoutManager layoutManager;

    ProgressBar progressBar;

    private TextView emptyStateView;
    private TextView joinHintView;
    private TextView deleteButton;
    private TextView blockedTextView;
    private RelativeLayout channelFooter;
    private RelativeLayout bottomBannerLayout;
    
    Conversation2.ConversationType conversationType;
    
    Conversation2 conversation;
    
    int displayMode;
    List<SortableMessage> messages;
    String pendingText;
    public boolean hasMore;
    boolean hasPendingOlder;
    boolean hasPendingNewer;
    Set<Long> loadedMessageIds;
    String dateHeader;
    int chatMode;
    public boolean fromSearch;
    protected InputMethodManager inputMethodManager;

    public static final class ChatMode {
        public static final int ONE = 1;
        public static final int DOWN = 2;
        private static final int[] VALUES = new int[] { ONE, DOWN };

        protected ChatMode() {
        }

        public static int[] getValues() {
            // Returns a copy so callers can't change the shared array.
            return (int[]) VALUES.clone();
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

        protected KeyboardState() {
        }

        public static int[] getValues() {
            return (int[]) VALUES.clone();
        }
    }

    private void hideStatusViews(boolean forceHideKeyboard) {
        bottomBannerLayout.setVisibility(View.GONE);
        channelFooter.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        joinHintView.setVisibility(View.GONE);
        blockedTextView.setVisibility(View.GONE);
        if (forceHideKeyboard) hideKeyboard();
    }

    /**
     * Forces the keyboard closed, then leaves only the delete button visible.
     */
    private void showEmptyState() {
        hideStatusViews(true);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the visible rows firstVisible..lastVisible (inclusive) as seen. Deleted rows, rows
     * with a negative sequence and rows without msgType are never reported.
     */
    private void reportVisibleMessages(int firstVisible, int lastVisible) {
        Conversation2.ViewerType viewerType = Conversation2.ViewerType.SUBSCRIBER;
        long channelId;

        switch (conversationType) {
            case CHAT:
                channelId = conversation.chat.peer.id;
                viewerType = Conversation2.ViewerType.SUBSCRIBER;
                break;
            case GROUP:
                channelId = conversation.getId();
                // A group counts as subscribed only when its board is known to BoardManager;
                // otherwise the viewer is reported as a guest.
                viewerType = BoardManager.getInstance().getBoard(channelId) != null
                        ? Conversation2.ViewerType.SUBSCRIBER
                        : Conversation2.ViewerType.GUEST;
                break;
            case CHANNEL:
                channelId = conversation.getId();
                viewerType = Conversation2.ViewerType.SUBSCRIBER;
                break;
            default:
                channelId = 0L;
                break;
        }

        HashMap<Conversation2.ViewerType, List<MessageRef>> viewerRefs = new HashMap<>();
        List<MessageRef> refList = new ArrayList<>();
        List<SortableMessage> visibleMessages = new ArrayList<>();

        // Guards the inclusive subList below against an index past the end.
        if (lastVisible >= messages.size()) return;

        visibleMessages.addAll(messages.subList(firstVisible, lastVisible + 1));

        for (int i = 0; i < visibleMessages.size(); i++) {
            ChatMessage chatMessage = visibleMessages.get(i).message;
            if (!chatMessage.deleted && chatMessage.sequence >= 0 && chatMessage.msgType != null) {
                ForwardInfo forwardInfo = chatMessage.getForwardInfo();
                // Forwarded messages are credited to the channel they first passed through. Other
                // messages are reported only in channel conversations, against this channel.
                if (forwardInfo != null && forwardInfo.hasPassedChannel) {
                    refList.add(new MessageRef(chatMessage.sequence, forwardInfo.firstChannel));
                    // Every entry shares one list under one key, so the map has at most one key.
                    // It is still sent empty when nothing qualifies.
                    viewerRefs.put(viewerType, refList);
                } else if (conversationType == Conversation2.ConversationType.CHANNEL) {
                    FirstChannel firstChannel = new FirstChannel(
                            new Channel(channelId), chatMessage.sequence);
                    refList.add(new MessageRef(chatMessage.sequence, firstChannel));
                    viewerRefs.put(viewerType, refList);
                }
            }
        }

        conversation.reportViewers(channelId, viewerRefs);
    }

    /**
     * A cached id takes priority: it triggers a flashback request anchored at that id, spanning up
     * to sequence+20. Without one, an empty list fetches the latest 30 messages, and otherwise 30
     * older messages before the first loaded row.
     */
    public final void loadMessages() {
        final long sequence = (conversation.cachedId != null)
                ? conversation.cachedId
                : (messages.size() > 0 ? messages.get(0).message.sequence : 1L);

        if (conversation.cachedId != null) {
            BoardManager boardManager = BoardManager.getInstance();
            long boardId = conversation.getConversationId();
            RemoteMessagesCallback callback = new RemoteMessagesCallback(this);
            GroupMsgsHandler groupHandler = new GroupMsgsHandler(boardManager, callback, boardId);
            FlashbackMsgTL flashbackRequest = new FlashbackMsgTL(boardId, sequence,
                    0L, sequence + 20L, 15, 30);
            try {
                NetworkManager.getInstance().requestQueue.put(
                        new OutboundMessage(flashbackRequest,
                                MessageTypeRegistry.getTypeCode(FlashbackMsgTL.class).shortValue(),
                                groupHandler));
            } catch (InterruptedException e) {
                // On interruption nothing is queued; the failure is only logged.
                Main.logger.logException(e);
            }
            return;
        }

        BoardManager boardManager = BoardManager.getInstance();
        long boardId = conversation.getConversationId();
        boolean loadLatest = messages.size() == 0;
        RemoteHistoryCallback callback = new RemoteHistoryCallback(this);
        ChannelMsgsHandler handler = new ChannelMsgsHandler(boardManager, callback, boardId);
        try {
            if (loadLatest) {
                RetrieveLastMsgTL lastRequest = new RetrieveLastMsgTL(boardId, 30);
                NetworkManager.getInstance().requestQueue.put(
                        new OutboundMessage(lastRequest,
                                MessageTypeRegistry.getTypeCode(RetrieveLastMsgTL.class).shortValue(),
                                handler));
            } else {
                RetrieveMsgTL historyRequest = new RetrieveMsgTL(boardId,
                        TLQuery.BACKWARD, sequence, 0L, 30);
                NetworkManager.getInstance().requestQueue.put(
                        new OutboundMessage(historyRequest,
                                MessageTypeRegistry.getTypeCode(RetrieveMsgTL.class).shortValue(),
                                handler));
            }
        } catch (InterruptedException e) {
            Main.logger.logError(e);
        }
    }

    public final void fetchMessages(int direction, Callback2<Void> done) {
        fetchMessages(direction, -1L, done);
    }

    /**
     * direction 0 loads older pages and 1 loads newer ones. A startSequence of -1 means no anchor,
     * and the first page is loaded on the background pool.
     */
    public final void fetchMessages(int direction, long startSequence, final Callback2<Void> done) {
        final Runnable wrappedDone = new Runnable() {
            @Override
            public void run() {
                // The UI update is posted, but done runs right away on the calling thread, so done
                // can fire before the progress bar is hidden.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (layoutManager.findFirstVisibleItemPosition() >= 0
                                && layoutManager.findLastVisibleItemPosition() < messages.size()) {
                            reportVisibleMessages(
                                    layoutManager.findFirstVisibleItemPosition(),
                                    layoutManager.findLastVisibleItemPosition());
                        }
                    }
                });
                if (done != null) {
                    done.onResult(null);
                }
            }
        };

        // While newer messages are pending, a request is only served if it is anchored at the
        // thread id. While older ones are pending, it is never served. In both cases done still
        // fires.
        if (direction == 1 && hasPendingNewer) {
            if (conversation != null && startSequence != conversation.getThreadId().longValue()) {
                wrappedDone.run();
                return;
            }
        } else if (direction == 0 && hasPendingOlder) {
            wrappedDone.run();
            return;
        }

        MessageRangeLoader rangeLoader = new MessageRangeLoader(this, wrappedDone, direction);
        FilteredUsersCallback filteredCallback = new FilteredUsersCallback(this, rangeLoader);

        if (startSequence >= 0) {
            displayMode = DisplayMode.APPEND;
            MessageRepository.getInstance().loadConversationPage(
                    conversation.getConversationId(),
                    !AppUtils.isTablet() ? 25 : 40,
                    startSequence,
                    direction,
                    conversation.type == Conversation2.ConversationType.CHAT
                            ? rangeLoader : filteredCallback);
        } else {
            displayMode = DisplayMode.APPEND;
            BackgroundTaskExecutor.backgroundPool.execute(3, new LoadMessagesTask(
                    MessageRepository.getInstance(),
                    conversation.type,
                    conversation.getConversationId(),
                    AppUtils.isTablet() ? 40 : 25,
                    conversation.type == Conversation2.ConversationType.CHAT
                            ? rangeLoader : filteredCallback));
        }
    }

    /**
     * Lets buildMessageRows accept these sequences again on reload. The rows themselves stay in
     * messages.
     */
    final void forgetLoadedMessages() {
        for (SortableMessage sortable : messages) {
            loadedMessageIds.remove(sortable.message.sequence);
        }
    }

    /**
     * Runs on the main thread. If the user has scrolled past the insert point, the rows above it
     * are moved into the new block and everything is inserted at the top instead. insertIndex may
     * be null, but the date bookkeeping below is then skipped.
     */
    private void prependMessages(final List<SortableMessage> olderMessages,
                                 final ItemIndex insertIndex,
                                 final int insertPosition,
                                 final Runnable onComplete) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int position = insertPosition;
                try {
                    boolean atEnd = position == messages.size();

                    // Folds rows 0..insertPosition-1 into the front of olderMessages. For example,
                    // with insertPosition 3 those three rows are removed from messages and the
                    // block goes in at index 0.
                    if (position > 1
                            && layoutManager.findFirstVisibleItemPosition() > position) {

                        String latestDate = null;
                        if (messages.size() > position) {
                            // Scans upward from the insert point for the nearest date header (rank
                            // 11). The scan reads index position, so it only runs while
                            // messages.size() > position.
                            for (int i = position; i >= 0; i--) {
                                // date header row
                                if (messages.get(i).rank == 11) {
                                    latestDate = messages.get(i).message.text;
                                    break;
                                }
                            }
                        }

                        // The nearest header above already shows the block's first date, so the
                        // block's own leading header is dropped to avoid showing the same date
                        // twice.
                        if (TextUtils.equals(latestDate, insertIndex.firstDate)) {
                            olderMessages.remove(0);
                        }

                        position = 0;
                        olderMessages.addAll(0, messages.subList(0, insertPosition));
                        for (int i = 0; i < insertPosition; i++) {
                            messages.remove(0);
                        }

                        notifyMessagesChanged(KeyboardState.KEYBOARD, 0, insertPosition);
                    }

                    insertMessages(position, olderMessages);
                    // The range is inclusive: 5 rows inserted at 0 report 0..4.
                    notifyMessagesChanged(KeyboardState.ADD,
                            position, position + olderMessages.size() - 1);

                    // atEnd was measured before the insert, so position-1 is the last row of the
                    // just-inserted block. That row gets a fixed 2dp top and bottom padding.
                    if (atEnd) {
                        BaseChatViewHolder holder = (BaseChatViewHolder)
                                messageList.findViewHolderForItemId(position - 1);
                        if (holder instanceof ChatRowHolder) {
                            ChatRowHolder row = (ChatRowHolder) holder;
                            row.itemView.setPadding(
                                    row.itemView.getPaddingLeft(),
                                    (int) AppUtils.dpToPx(2.0F),
                                    row.itemView.getPaddingRight(),
                                    (int) AppUtils.dpToPx(2.0F));
                        }
                    }

                    if (insertIndex != null) {
                        int pos = position;
                        int size = olderMessages.size();
                        String headerDate = insertIndex.firstDate;
                        String lastDate = insertIndex.lastDate;
                        int count = insertIndex.lastDatePosition;

                        Callback2<Void> indexDone = new Callback2<Void>() {
                            @Override
                            public void onResult(Void value) {
                                if (onComplete != null) {
                                    onComplete.run();
                                }
                            }
                        };

                        // Bookkeeping: pendingText is the topmost date, dateHeader the latest
                        // date, and chatMode is kept as an index into messages that moves with
                        // each insert.
                        if (pos == 0) {
                            // The block ends on the date that used to head the list, so the old
                            // header now sits right after the block at index size and is removed.
                            // chatMode then shifts by size-1 (rows added minus the header
                            // removed), or resets to 0 when only one date remains.
                            if (TextUtils.equals(lastDate, pendingText)) {
                                messages.remove(size);
                                refreshItems(KeyboardState.LOADED, size);
                                pendingText = headerDate;
                                if (TextUtils.equals(pendingText, dateHeader)) {
                                    chatMode = 0;
                                } else {
                                    chatMode += size - 1;
                                }
                            } else {
                                if (pendingText != null) {
                                    pendingText = headerDate;
                                    chatMode += size;
                                } else {
                                    pendingText = headerDate;
                                    dateHeader = lastDate;
                                    chatMode = count;
                                }
                            }
                        } else {
                            if (pos + size != messages.size()) {
                                String prevDate = pendingText;
                                // Finds the date in effect just above the block, falling back to
                                // the topmost date.
                                for (int k = pos - 1; k >= 0; k--) {
                                    if (messages.get(k).rank == 11) {
                                        prevDate = messages.get(k).message.text;
                                        break;
                                    }
                                }
                                if (TextUtils.equals(headerDate, prevDate)) {
                                    messages.remove(pos);
                                    refreshItems(KeyboardState.LOADED, pos);
                                    chatMode--;
                                    count--;
                                }

                                String nextDate = dateHeader;
                                // This loop does not break, so nextDate ends up as the date of the
                                // last header after the block, not the first one.
                                for (int k = pos + size; k < messages.size(); k++) {
                                    if (messages.get(k).rank == 11) {
                                        nextDate = messages.get(k).message.sequence < 0
                                                ? getString(R.string.conversation_today)
                                                : TimeFormatter.formatMessageTime(getActivity(),
                                                        messages.get(k).message.timestamp);
                                    }
                                }
                                if (TextUtils.equals(nextDate, dateHeader) && chatMode > 0) {
                                    messages.remove(chatMode);
                                    chatMode = count;
                                }
                            } else {
                                // Appended at the bottom. If the block starts on the current
                                // latest date, its leading header duplicates one already shown and
                                // is removed. dateHeader and chatMode move only when the block
                                // reaches a later date.
                                if (TextUtils.equals(headerDate, dateHeader)) {
                                    messages.remove(pos);
                                    refreshItems(KeyboardState.LOADED, pos);
                                    if (!headerDate.equals(lastDate)) {
                                        dateHeader = lastDate;
                                        chatMode = messages.size() - size + count;
                                    }
                                } else {
                                    dateHeader = lastDate;
                                    chatMode = messages.size() - size + count;
                                }
                            }
                        }

                        // onComplete runs only on this path and in the else branch. If any step
                        // throws, the exception is only logged and onComplete never runs.
                        indexDone.onResult(null);

                        // A pending jump target takes priority. Otherwise the list is kept pinned
                        // to the bottom only if it was already there.
                        if (pendingScrollPosition != null) {
                            scrollToMessage(pendingScrollPosition, false);
                        } else if (isAtBottom()) {
                            scrollToMessage(null, false);
                        }
                    } else {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                } catch (Exception e) {
                    Main.logger.logError(e);
                }
            }
        });
    }

    /**
     * Always posted to the main thread, even when called from it.
     */
    final void refreshItems(final int key, final Integer position) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyMessagesChanged(key, position, null);
            }
        });
    }

    // Result types: 0 found at position, 1 outside the list, 2 inside a range row, 3 not shown.
    private ScrollPosition locateMessage(List<SortableMessage> list, long targetSequence) {
        ScrollPosition result = new ScrollPosition();

        // An empty or null list always reports "outside the list".
        if (list == null || list.size() == 0) {
            result.positionType = 1;
            return result;
        }

        int start = 0;
        int end = 0;
        if (list != null && list.size() != 0) {
            end = list.size() - 1;
            // end is the last row with a positive sequence, so trailing rows with sequence <= 0
            // don't widen the range. If no row qualifies, end is the last row.
            for (int size = end; size >= 0; size--) {
                if (list.get(size).message.sequence > 0) {
                    end = size;
                    break;
                }
                if (size == 0) {
                    end = list.size() - 1;
                    break;
                }
            }
        }

        if (targetSequence > list.get(end).message.sequence
                || targetSequence < list.get(0).message.sequence) {
            result.positionType = 1;
            return result;
        }

        int size = list.size();
        // Membership is checked against loadedMessageIds, not the list. A loaded sequence with no
        // displayable row reports "not shown".
        if (loadedMessageIds.contains(targetSequence)) {
            for (int i = 0; i < size; i++) {
                if (list.get(i).message.sequence == targetSequence
                        && SortableMessage.isDisplayable(list.get(i).rank)) {
                    result.positionType = 0;
                    result.position = i;
                    return result;
                }
            }
            result.positionType = 3;
            return result;
        }

        // Assumes ascending sequences: the scan stops at the first row at or beyond the target,
        // which the range check above guarantees exists.
        for (; list.get(start).message.sequence < targetSequence; start++) {
            // Both bounds of a rank-13 row are exclusive, so a target equal to either bound does
            // not match.
            if (list.get(start).rank == 13
                    && targetSequence > list.get(start).getReceivedTime()
                    && targetSequence < list.get(start).getSentTime()) {
                result.positionType = 2;
                result.timeRange = list.get(start).conversation;
                return result;
            }
        }

        if (list.get(start).rank == 13
                && targetSequence > list.get(start).getReceivedTime()
                && targetSequence < list.get(start).getSentTime()) {
            result.positionType = 2;
            result.timeRange = list.get(start).conversation;
            return result;
        }

        result.positionType = 3;
        return result;
    }

    /**
     * Turns incoming messages into display rows. It appends date headers (rank 11), at most one
     * marker row (rank 12) per call, and rows for gaps. Sequences already in loadedMessageIds are
     * skipped and new ones are recorded, so a repeated call adds nothing.
     */
    private ItemIndex buildMessageRows(List<ChatMessage> incoming,
                                       List<SortableMessage> output,
                                       List<ConversationData> gaps,
                                       boolean updateSequence) {
        String firstDate = null;
        String latestDate = null;
        int dateRow = 0;
        int size = incoming.size();

        if (gaps != null && gaps.size() > 0) {
            // Sorts gaps by ascending timestamp so the loop below can read them from the end.
            Collections.sort(gaps, new Comparator<ConversationData>() {
                @Override
                public int compare(ConversationData a, ConversationData b) {
                    if (a.timestamp < b.timestamp) return -1;
                    if (a.timestamp == b.timestamp) return 0;
                    return 1;
                }
            });
        }

        for (int i = 0; i < size; i++) {
            if (loadedMessageIds.contains(incoming.get(i).sequence)) {
                continue;
            }

            if (gaps != null) {
                // Walks from the latest gap down and stops at the first one that is not older than
                // the message. Emitted gaps are removed so they appear only once.
                for (int j = gaps.size() - 1; j >= 0 && gaps.get(j).timestamp < incoming.get(i).sequence; j--) {
                    output.add(new SortableMessage(gaps.get(j)));
                    gaps.remove(gaps.get(j));
                }
            }

            loadedMessageIds.add(incoming.get(i).sequence);

            String dateText;
            // Messages with a negative sequence are always labelled as today.
            if (incoming.get(i).sequence < 0) {
                dateText = getString(R.string.conversation_today);
            } else {
                dateText = TimeFormatter.formatMessageTime(getContext(), incoming.get(i).timestamp);
            }

            if (firstDate == null) {
                ChatMessage.MessageBuilder dateMessage = new ChatMessage.MessageBuilder();
                dateMessage.text = dateText;
                dateMessage.timestamp = 0L;
                // A header takes its message's sequence so it sorts next to that message.
                dateMessage.sequence = incoming.get(i).sequence;
                output.add(new SortableMessage(dateMessage.build(), 11));
                // dateRow indexes incoming, not output. It is the message that started the last
                // date run.
                dateRow = i;
                firstDate = dateText;
                latestDate = firstDate;
            } else if (!TextUtils.equals(dateText, latestDate)) {
                ChatMessage.MessageBuilder dateMessage = new ChatMessage.MessageBuilder();
                dateMessage.text = dateText;
                dateMessage.timestamp = 0L;
                dateMessage.sequence = incoming.get(i).sequence;
                output.add(new SortableMessage(dateMessage.build(), 11));
                latestDate = dateText;
                dateRow = i;
            }

            // Marks where messages newer than the conversation's last sequence begin, placed
            // before the first such message.
            if (updateSequence && conversation.getLastSequence() < incoming.get(i).sequence) {
                ChatMessage.MessageBuilder dateMessage = new ChatMessage.MessageBuilder();
                dateMessage.text = dateText;
                dateMessage.sequence = conversation.getLastSequence();
                dateMessage.timestamp = 0L;
                output.add(new SortableMessage(dateMessage.build(), 12));
                updateSequence = false;
            }

            output.add(new SortableMessage(incoming.get(i)));
        }

        // Both dates are null when every incoming message was skipped.
        return new ItemIndex(firstDate, latestDate, dateRow);
    }

    public interface ChatListener {
        void onConversationOpened(Long conversationId, Conversation2.ConversationType conversationType);

        void onContactSelected(Long messageId, Long contactActionCode);

        void onActionSelected(ForwardData forwardData);
    }
}
