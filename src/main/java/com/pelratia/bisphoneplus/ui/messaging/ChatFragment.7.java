package com.pelratia.bisphoneplus.ui.messaging;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.common.ImageSize;
import com.pelratia.bisphoneplus.concurrent.IndexedTimestamp;
import com.pelratia.bisphoneplus.concurrent.KeyHolder;
import com.pelratia.bisphoneplus.concurrent.NullableFlag;
import com.pelratia.bisphoneplus.concurrent.OptionalFlags;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.concurrent.TimestampedText;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.data.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ScrollPosition;
import com.pelratia.bisphoneplus.model.SendingIdGenerator;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.model.UnreadCounter;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.ChatToolbar;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.SizeNotifierFrameLayout;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.BaseChatViewHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.StickerMarketFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.ui.i.TimedSendEntry;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.crashlytics.android.Crashlytics;
import core.bord.type.BoardType;
import core.comn.type.ReplyInfo;
import core.comn.type.SendingStatus;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ChatFragment extends FlaggedFragment implements TextWatcher, View.OnClickListener, Animation.AnimationListener, FilePickerFragment.FilePickerInteraction, MediaPickerFragment.PickerResultInteraction, SharedMediaFragment2.SharedMediaListener, LocationPickerFragment.OnLocationPickedListener, RecordCustomView.RecordListener, ChatRowHolder.Listener, ExtraOptionsFragment.ExtraOptionsListener, EmojiStickerFragment.EmojiStickerListener
{
    public interface ChatListener
    {
        void onActionSelected(ForwardData forwardData);
        void onConversationOpened(Long userId, Conversation2.ConversationType conversationType);
        void onContactSelected(Long userId, Long lastMsgId);
    }

    Conversation2 conversation            = null;
    long          conversationId;
    Conversation2.ConversationType conversationType = null;
    ChatListener listener           = null;
    private ForwardData draftMessage;

    View                  rootView;
    RecordCustomView      recordView;
    SizeNotifierFrameLayout panelContainer;
    ImageView      sendButton;
    ImageView      recordButton;
    View           attachmentsView;
    ChatToolbar    chatToolbar;
    RecyclerView            messageList;
    WrapContentLinearLayoutManager layoutManager;
    ChatMessageAdapter                      messageAdapter;
    protected InputMethodManager inputMethodManager;
    private   ImageView          scrollDownButton;
    EditText messageInput;
    private TextView emptyStateView;
    private TextView joinHintView;
    private TextView deleteButton;
    private TextView blockedTextView;

    public static final class ChatMode
    {
        public static final int ONE = 1;
        public static final int DOWN = 2;

        private static final int[] VALUES = new int[]{ONE, DOWN};

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] getValues()
        {
            return VALUES.clone();
        }

        protected ChatMode()
        {
        }
    }

    public static final class DisplayMode
    {
        public static final int ADD      = 1;
        public static final int PHASE_TWO= 2;
        public static final int APPEND   = 3;

        private static final int[] VALUES = {ADD, PHASE_TWO, APPEND};

        protected DisplayMode()
        {
        }
    }

    int pendingCount;
    UnreadCounter chatInfo;

    // message panels
    int layoutMode;

    static final class KeyboardState
    {
        public static final int ADD    = 0x01, KEYBOARD    = 0x02,
                LOADED   = 0x03, EXTRA= 0x04;

        private static final int[] VALUES = new int[]{ADD, KEYBOARD, LOADED, EXTRA};

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] getValues()
        {
            return VALUES.clone();
        }

        protected KeyboardState()
        {
        }
    }

    // text watcher state
    int lastTextLength;
    int lastCursorPosition;

    String pendingText;
    Long  firstSequence = null;
    Long  lastSequence  = null;
    public boolean hasMore;

    public boolean fromSearch;

    boolean hasPendingOlder = false;
    int     pendingState    = 0;
    List<SortableMessage> messages;

    Set<Long> loadedMessageIds;

    /**
     * Guards reads of messages made from fetch callbacks.
     */
    final ReentrantLock chatLock = new ReentrantLock();

    boolean isFragmentPopped = false;
    private ExtraOptionsFragment chatAdapter;
    private boolean  forwarding;
    ReplyInfo        replyInfo;
    /**
     * Cache of contacts by user id
     */
    public android.support.v4.util.LongSparseArray<ContactEntity> contactCache;

    ChatMessage editingMessage;
    // is user editing
    boolean     isEditing;

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.chat_edit_view_cancel:
                clearEditState();
                break;
            case R.id.chat_reply_view_cancel:
                clearReplyState();
                break;
            case R.id.chat_forward_view_cancel:
                clearForwardState();
                break;
            case R.id.fragment_chat_delete:
                BoardManager.getInstance().deleteBoard(this.conversation.getConversationId(), false);
                exitSelectionMode();
                break;
            case R.id.fragment_chat_edit:
                if (isEditing)
                {
                    // Blank input sends no edit, but the edit state is cleared either way. The
                    // stored text is trimmed.
                    if (!TextUtils.isEmpty(messageInput.getText()))
                    {
                        this.editingMessage.text = messageInput.getText().toString().trim();
                        ChatMessage msg = this.editingMessage;
                        if (msg != null)
                        {
                            this.conversation.service.editMessage(msg);
                        }
                    }
                    clearEditState();
                }
                break;
            case R.id.fragment_chat_extra:
                // Tapping the extra-options button while that panel (mode 2) is already shown does
                // nothing.
                if (layoutMode == 2)
                {
                    break;
                }
                int oldLayoutMode = layoutMode;
                layoutMode = 2;
                clearSelection();

                // ADJUST_NOTHING stops the window from resizing while the keyboard goes away and
                // the panel takes its place. hideStickerPanel sets ADJUST_RESIZE again.
                j().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // Coming from mode 0, which is plain keyboard input, the shown panel is popped and
                // the keyboard hidden before the new panel is added.
                if (oldLayoutMode == 0)
                {
                    popBackStackSafely();
                    hideKeyboard();
                }
                String displayName = conversation.getTitle(i());
                int parentWidth = Q.getWidth();
                ExtraOptionsFragment fragment = new ExtraOptionsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("displayName", displayName);
                bundle.putInt("parentWidth", parentWidth);
                fragment.e(bundle);
                chatAdapter = fragment;
                this.chatAdapter.listener = this;
                showFragment(chatAdapter);
                panelContainer.adjustHeight(j(), j().getResources().getDisplayMetrics().heightPixels);
                break;
            case R.id.fragment_chat_sticker:
                // A second tap on the sticker button goes back to the keyboard. The soft input is
                // shown only when some view holds focus.
                if (layoutMode == 1)
                {
                    messageInput.requestFocus();
                    if (j().getCurrentFocus() != null)
                    {
                        inputMethodManager.showSoftInput(messageInput, 1);
                    }
                    hideStickerPanel();
                    break;
                }
                resetInputPanels();
                oldLayoutMode = layoutMode;
                layoutMode = 1;
                clearSelection();

                j().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                if (oldLayoutMode == 0)
                {
                    popBackStackSafely();
                    hideKeyboard();
                }

                showFragment(EmojiStickerFragment.newInstance(Q.getWidth(), true));
                panelContainer.adjustHeight(j(), AppUtils.getDisplayMetrics2(j()).heightPixels);
                panelContainer.adjustHeight(j(), j().getResources().getDisplayMetrics().heightPixels);
                break;
            case R.id.fragment_chat_send:
                // Gallery items are sent only when the input is blank. If both text and a gallery
                // selection exist, only the text goes out.
                if (messageInput.getText().toString().trim().length() == 0 && GalleryLoader.SelectedItems.items.size() > 0)
                {
                    sendGalleryItems(new ArrayList<>(GalleryLoader.SelectedItems.items.values()), false);
                    resetInputPanels();
                }
                else if (messageInput.getText().toString().trim().length() > 0)
                {
                    openFile(messageInput.getText().toString().trim());
                    messageInput.setText("");
                }

                // Cleared only after the sends above, because they read replyInfo.
                clearReplyState();
                if (forwarding)
                {
                    // With nothing queued for forwarding, the send ends here and the forward state
                    // is kept.
                    if (this.draftMessage == null || this.draftMessage.items.size() <= 0)
                    {
                        break;
                    }
                    if (this.draftMessage.items.size() > 0)
                    {
                        this.draftMessage.chatId = conversation.getId();
                        // createdAt comes from the chat info when present, otherwise from
                        // ChatManager's sendingInfos for this chat id. If neither has it, the
                        // draft keeps its existing value.
                        switch(conversationType)
                        {
                            case CHAT:
                                if (conversation.chat != null)
                                {
                                    this.draftMessage.createdAt = conversation.chat.info.createdAt;
                                }
                                else if (ChatManager.getInstance().sendingInfos != null && ChatManager.getInstance().sendingInfos.get(this.draftMessage.chatId) != null)
                                {
                                    this.draftMessage.createdAt = ChatManager.getInstance().sendingInfos.get(this.draftMessage.chatId).createdAt;
                                }
                                // Forwards into a chat whose key exchange has finished are marked
                                // anonymous.
                                if (pendingState == KeyExchangeManager.ExchangeStatus.EXCHANGED)
                                {
                                    this.draftMessage.anonymous = true;
                                }
                                break;
                            case GROUP:
                                this.draftMessage.createdAt = conversation.board.board.createdAt;
                                break;
                            case CHANNEL:
                                this.draftMessage.createdAt = conversation.board.board.createdAt;
                                break;
                            default:
                                break;
                        }
                        // The forward state is cleared only after sendMessages returns. On
                        // IOException the draft is kept, so the user can send it again.
                        try
                        {
                            this.conversation.sendMessages(this.draftMessage);
                            clearForwardState();
                        }
                        catch (IOException e)
                        {
                            Main.logger.e(e);
                        }
                        break;
                    }
                }
                break;
            case R.id.fragment_chat_fab:
                // No jump target is set. Either clear the focus and highlight with no position, or
                // load the newest messages of the thread and scroll there.
                if (lastSequence == null)
                {
                    if (hasPendingOlder)
                    {
                        messageAdapter.markFocused(messageList, -1);
                        highlightPosition(null, false, false);
                        break;
                    }
                    messageAdapter.markFocused(messageList, -1);
                    // Load last messages
                    fetchMessages(1, conversation.getThreadId(), new Callback2()
                    {
                        @Override
                        public final void onResult(Object obj)
                        {
                            if (ChatFragment.this.m())
                            {
                                Main.logger.d("Babak RecyclerView before scrollRecyclerToPositionOnBackThread");
                                ChatFragment.this.scrollToPosition(null);
                                Main.logger.d("Babak RecyclerView after scrollRecyclerToPositionOnBackThread");
                            }
                        }
                    });
                }
                else if (loadedMessageIds.contains(lastSequence))
                {
                    final ScrollPosition position = locateMessage(messages, lastSequence);
                    highlightPosition(position.position, false, false);
                    messageAdapter.markFocused(messageList, position.position);
                    lastSequence  = null;
                    firstSequence = null;
                }
                else
                {
                    fetchMessages(2, lastSequence, new Callback2()
                    {
                        @Override
                        public final void onResult(Object obj)
                        {
                            ScrollPosition position;
                            if (ChatFragment.this.m())
                            {
                                // messages is read under chatLock because the fetch callback may
                                // run while the list is being changed. The scroll only happens
                                // when the message is found after loading.
                                ChatFragment.this.chatLock.lock();
                                try
                                {
                                    position = locateMessage(ChatFragment.this.messages, ChatFragment.this.lastSequence);
                                }
                                finally
                                {
                                    ChatFragment.this.chatLock.unlock();
                                }
                                if (position != null)
                                {
                                    scrollToPosition(position.position);
                                    messageAdapter.markFocused(messageList, position.position);
                                    lastSequence  = null;
                                    firstSequence = null;
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.fragment_chat_reopen:
                BoardManager.getInstance().reopenBoard(this.conversation.getConversationId(), false);
                break;
            case R.id.fragment_chat_unblock:
                markAsRead();
                break;
            case R.id.accept:
                KeyExchangeManager.getInstance().startKeyExchange(this.conversationId);
                break;
            case R.id.cancel:
            case R.id.decline:
                cancelInvitation();
                break;
            case R.id.reply_to_invitation_accept:
                BoardManager.getInstance().joinBoard(
                        this.conversation.getConversationId(), BoardType.GROUP, false);
                break;
            case R.id.reply_to_invitation_decline:
                BoardManager.getInstance().ignoreInvite(this.conversation.getConversationId(), false);
                exitSelectionMode();
                break;
            case R.id.reply_to_invitation_follow:
                BoardManager.getInstance().joinBoard(
                        this.conversation.getConversationId(), BoardType.CHANNEL, false);
                break;
        }
    }

    /**
     * Passes no callback, so nothing is notified when cleanup ends.
     */
    final void cancelInvitation()
    {
        KeyExchangeManager.getInstance().clean(this.conversationId, (Callback2) null);
    }

    /**
     * Sends text as one message when it has at most 4096 characters, otherwise as several
     * messages. Every part gets its own sending id and timestamp and carries the same replyInfo.
     */
    private void openFile(String text)
    {
        if (text.length() <= 4096)
        {
            // send as a single message
            this.conversation.service.sendText(text, this.conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
        }
        else
        {
            // long text: split into chunks at a space (or a line break past 4096 characters)
            while (true)
            {
                // Loops while at least 4096 characters remain, so a remainder of exactly 4096 is
                // split once more. Anything shorter leaves the loop and is sent as the final part.
                if (text.length() / 4096 <= 0)
                {
                    break;
                }
                String small_text;
                // Each cut is searched from index 3072 onward. Below 4096 only a space ends the
                // search; from 4096 on, a line break also does. The scan stops at the last
                // character if neither is found.
                int min = 3072;
                if (min < text.length() - 1)
                {
                    while (true)
                    {
                        if ((min >= 4096 || text.charAt(min) == ' ') && (min < 4096 || text.charAt(min) == '\n' || text.charAt(min) == ' '))
                        {
                            break;
                        }
                        if (min >= text.length() - 1)
                        {
                            break;
                        }
                        min++;
                    }
                }
                // send one chunk
                small_text = text.substring(0, min);
                this.conversation.service.sendText(small_text, this.conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
                text = text.substring(min).trim();
            }
            // send the rest
            this.conversation.service.sendText(text, this.conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
        }
    }

    /**
     * Photos without a path are skipped. The size comes from the thumbnail when there is one,
     * otherwise from reading the file at the path.
     */
    private void sendGalleryItems(List<Photo> photos, boolean asFile)
    {
        for (Photo photo : photos)
        {
            if (photo.path != null)
            {
                ImageSize imageSize;
                if (photo.thumbnail != null)
                {
                    imageSize = new ImageSize(photo.thumbnail.getWidth(), photo.thumbnail.getHeight());
                }
                else
                {
                    imageSize = ImageSize.readImageSize(photo.path);
                }
                MessageRepository.MessageListener messageListener = this.conversation.service;
                String path = photo.path;
                float width = imageSize.width;
                float height = imageSize.height;
                String caption = photo.caption;
                long conversationId = this.conversationId;
                ReplyInfo replyInfo = this.replyInfo;
                long nextId = SendingIdGenerator.getInstance().nextId();
                long currentTimeMillis = System.currentTimeMillis();
                String.valueOf(photo.dateAdded);
                messageListener.sendImage(path, width, height, caption, conversationId, replyInfo, nextId, currentTimeMillis, null, asFile, false);
            }
        }
        // Cleared once after the loop, so every image in the batch replies to the same message.
        clearReplyState();
    }

    /**
     * Status updates that arrive before a conversation is set are dropped.
     */
    private void updateSendingStatus(SendingStatus sendingStatus)
    {
        if (this.conversation == null)
        {
            return;
        }
        this.conversation.updateSendingStatus(sendingStatus);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        this.lastTextLength = this.messageInput.getText().length();
        this.lastCursorPosition =  start + 1;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Any edit hides the record and attachment controls. afterTextChanged shows them again if
        // the input ends up blank.
        recordButton.setVisibility(View.INVISIBLE);
        recordView.setVisibility(View.INVISIBLE);
        attachmentsView.setVisibility(View.GONE);
        if (!isEditing)
        {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        SendingStatus sendingStatus = SendingStatus.CANCELED_TEXTING;
        // Record and attachment controls return only when the text is blank, nothing is queued for
        // forwarding and no message is being edited. In every other case the peer is told that
        // text is being written.
        if (s.toString().trim().length() == 0 && (draftMessage == null || draftMessage.items.size() == 0) && !isEditing)
        {
            sendButton.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            attachmentsView.setVisibility(View.VISIBLE);
        }
        else
        {
            sendingStatus = SendingStatus.TEXT_SENDING;
        }
        updateSendingStatus(sendingStatus);
    }

    @Override
    public final void onStickerTabSelected()
    {
        a(StickerMarketFragment.newInstance(false, ""));
    }

    final void clearSelection()
    {
        if (layoutMode == 1)
        {
            scrollDownButton.setImageResource(R.drawable.ic_keyboard_small_keyboard);
            return;
        }
        scrollDownButton.setImageResource(R.drawable.ic_keyboard_sticker);
    }

    /**
     * With no focused view there is no window token to hide the keyboard from. Errors from the
     * input method manager are ignored.
     */
    private void hideKeyboard()
    {
        View focus = j().getCurrentFocus();
        if (focus == null)
        {
            return;
        }
        try
        {
            this.inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The current panel is popped first, so at most one panel sits on the back stack.
     */
    private void showFragment(Fragment fragment)
    {
        popBackStackSafely();
        FragmentTransaction transaction = l().a();
        transaction.b(R.id.container, fragment);
        transaction.addToBackStack((String) null);
        transaction.c();
    }

    /**
     * An IllegalStateException from popping is reported as a non-fatal event with the fragment's
     * state instead of crashing. isFragmentPopped is set only when the pop succeeds.
     */
    private void popBackStackSafely()
    {
        try
        {
            l().d();
            isFragmentPopped = true;
        }
        catch (IllegalStateException ex)
        {
            String crashMessage = "Activity isFinishing: " + j().isFinishing() + " - ChatFragment isAdded: " + m()
                    + " - ChatFragment isDetached: " + J + " - ChatFragment isResumed: " + n();
            Crashlytics.logException(new NonFatal(crashMessage));
        }
    }

    /**
     * Always returns false. The input panels are reset even when no panel was open (mode 0).
     */
    final boolean hideStickerPanel()
    {
        resetInputPanels();
        if (layoutMode == 0)
        {
            return false;
        }
        layoutMode = 0;
        clearSelection();
        // The height fix runs 500 ms later and only on API 24 and up. In multi-window mode the
        // container height is display height plus status bar; otherwise it is reset.
        messageInput.postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    if (m() && j().isInMultiWindowMode())
                    {
                        panelContainer.setCustomHeight(j().getResources().getDisplayMetrics().heightPixels + AppUtils.getStatusBarHeight(j()));
                        return;
                    }
                    panelContainer.resetHeight();
                }
            }
        }, 500);
        popBackStackSafely();
        j().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return false;
    }

    /**
     * Sets layoutMode to KeyboardState.LOADED (3). In multi-window mode on API 24 and up, the
     * container gets a custom height instead of being reset.
     */
    private void hideKeyboard2()
    {
        popBackStackSafely();
        layoutMode = KeyboardState.LOADED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (j().isInMultiWindowMode())
            {
                panelContainer.setCustomHeight(j().getResources().getDisplayMetrics().heightPixels + AppUtils.getStatusBarHeight(j()));
                return;
            }
        }
        panelContainer.resetHeight();
    }

    /**
     * Runs on the main thread, so visible rows are changed directly. Scans from newest to oldest
     * and does not stop at the first match, so every row whose sequence equals limit is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onTalkingRoomStateChange(OptionalFlags optionalFlags)
    {
        long sequence;
        for (int i = messages.size() - 1; i >= 0; i--)
        {
            if (messages.get(i).message.msgType != null)
            {
                sequence = messages.get(i).message.sequence;
                if (optionalFlags.limit.longValue() == sequence)
                {
                    final boolean speaking = optionalFlags.active;
                    if (i >= 0 && i <= messageAdapter.getItemCount())
                    {
                        final View v = layoutManager.findViewByPosition(i);
                        // An off-screen row has no view; notifyItemChanged makes it rebind when it
                        // scrolls into view.
                        if (v == null) {
                            Main.logger.d("Babak onTalkingRoomStateChange v is null");
                            messageAdapter.notifyItemChanged(i);
                        } else {
                            final BaseChatViewHolder holder = (BaseChatViewHolder) messageList.getChildViewHolder(v);
                            holder.setViewTags();
                            holder.setRow(new SortableMessage(messages.get(i).message));
                            holder.setTalking(speaking);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivered on a background thread. Events for other conversations, or arriving before the
     * toolbar exists, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onLastActivityEvent(TimestampedText timestampedText)
    {
        Long roomId = timestampedText.time;
        String status = timestampedText.text;
        if (conversation.getId() != roomId)
        {
            return;
        }
        if (!m())
        {
            return;
        }
        if (chatToolbar == null)
        {
            return;
        }
        chatToolbar.setStatus(status, SendQueueManager.getInstance().getEntries(this.conversation.getId()));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onContactInfoChangedEvent(ResultHolder resultHolder)
    {
        if (!m())
            return;
        if (resultHolder.result == null)
        {
            return;
        }
        ContactEntity info = resultHolder.result;

        // Only contacts already in the cache are refreshed. Others are not added here.
        ContactEntity current = this.contactCache.get(info.userId);

        //probably no user/ sender of a message is involved in this ChatFragment
        if (current == null)
            return;

        if (layoutManager == null || messages == null)
            return;

        //rewrite in new cache storage.
        this.contactCache.put(info.userId, info);

        // The visible range is clamped to valid indexes of messages, since the layout manager may
        // report -1 or positions past the list.
        int start = Math.max(0, layoutManager.findFirstVisibleItemPosition());
        int end = Math.min(messages.size() - 1, layoutManager.findLastVisibleItemPosition());

        for (int i = start; i <= end; i++) {
            if (!SortableMessage.isDisplayable(messages.get(i).rank)
                    //only rows sent by this contact
                    || messages.get(i).message.modifiedTime != info.userId ) {
                continue;
            }

            final View v = layoutManager.findViewByPosition(i);

            if (v == null)
                continue;

            // Events arrive on a background thread, so the row refresh is posted to the main
            // handler.
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseChatViewHolder) messageList.getChildViewHolder(v)).refreshSender();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onConversationBlockChangedEvent(NullableFlag eventArgs)
    {
        if (!m())
        {
            return;
        }
        Long roomId = eventArgs.id;
        boolean isBlock = eventArgs.flag;
        if (conversation.getId() != roomId)
        {
            return;
        }
        setBlockedState(isBlock);
    }

    /**
     * Only applies to one-to-one chats, and only after the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onConversationChangedEvent(IndexedTimestamp indexedTimestamp)
    {
        if (this.messageAdapter == null)
        {
            return;
        }
        if (this.conversation.type != Conversation2.ConversationType.CHAT)
        {
            return;
        }
        Long userId = indexedTimestamp.timestamp;
        if (this.conversation.getId() != userId)
        {
            return;
        }
        ConversationItem conversation = ChatManager.getInstance().getMessage(this.conversation.getId());
        if (conversation == null)
        {
            return;
        }

        // Computed before setConversation replaces the conversation data, so it compares the new
        // avatar with the one held before this update.
        boolean imageChanged  = !TextUtils.equals(conversation.contact.avatarUrl, this.conversation.getFirstMessage().avatarUrl);
        this.conversation.setConversation(null, conversation);
        this.messageAdapter.conversation = this.conversation;

        //put the user in new cache storage, so it won't be empty.
        contactCache.put(conversation.contact.userId, conversation.contact);

        if (!m())
        {
            return;
        }
        Main.mainHandler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                ChatFragment.this.chatToolbar.setTitleAndVerified(ChatFragment.this.conversation.getTitle(ChatFragment.this.i()), ChatFragment.this.conversation.isValid());
                ChatFragment.this.chatToolbar.setComboManagerModel(ChatFragment.this.conversation);
                // Reports three rows beyond each edge of the visible range.
                reportVisibleMessages(
                        ChatFragment.this.layoutManager.findFirstVisibleItemPosition() - 3,
                        ChatFragment.this.layoutManager.findLastVisibleItemPosition() + 3);

                handleConversationParams();
                if (imageChanged)
                {
                    ChatFragment.this.chatToolbar.loadAvatar(ChatFragment.this.conversation.getUsername(), ChatFragment.this.conversation.getUserId(), ChatFragment.this.conversation.getFirstMessageId());
                }
            }
        });
    }

    /**
     * Background-thread event. Whatever the key, it sets the status to Online together with the
     * queued send entries for this conversation.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onTypingStatusChangedEvent(KeyHolder keyHolder)
    {
        if (!m())
        {
            return;
        }
        long item = keyHolder.key;
        if (item != this.conversation.getId())
        {
            return;
        }
        if (chatToolbar == null)
            return;
        List<TimedSendEntry> sendEntryList = SendQueueManager.getInstance().getEntries(item);
        chatToolbar.setStatus(c(R
                .string.Online), sendEntryList);
    }
}
