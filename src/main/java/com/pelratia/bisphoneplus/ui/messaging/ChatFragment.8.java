package com.pelratia.bisphoneplus.ui.messaging;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.IndexedCounter;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.concurrent.ItemWithId;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.concurrent.SeqStats;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.TimelineLoadTask;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.ScrollPosition;
import com.pelratia.bisphoneplus.model.SendingIdGenerator;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.model.UnreadCounter;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.RecordCustomView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.EmojiStickerFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.google.android.gms.maps.model.LatLng;
import core.comn.type.MsgBody;
import core.comn.type.ReplyInfo;
import core.conv.type.SecurityInfo;
import core.stat.type.MessageStatBySeq;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ChatFragment extends FlaggedFragment implements TextWatcher,
        View.OnClickListener, Animation.AnimationListener,
        FilePickerFragment.FilePickerInteraction,
        MediaPickerFragment.PickerResultInteraction,
        SharedMediaFragment2.SharedMediaListener,
        LocationPickerFragment.OnLocationPickedListener,
        RecordCustomView.RecordListener,
        ChatRowHolder.Listener, ExtraOptionsFragment.ExtraOptionsListener,
        EmojiStickerFragment.EmojiStickerListener {

    WrapContentLinearLayoutManager layoutManager;
    ChatMessageAdapter messageAdapter;
    RecyclerView messageList;

    public android.support.v4.f.f<ContactEntity> contactCache;
    /**
     * Set when a reply is followed. Holds the replied-to message's sequence, with
     * replyOriginSequence holding the replying message's.
     */
    Long replyTargetSequence;
    Long replyOriginSequence;
    public boolean hasMore;
    UnreadCounter chatInfo;
    int lastCursorPosition;

    protected InputMethodManager inputMethodManager;

    public boolean fromSearch;


    private TextView blockedTextView;

    /**
     * Holds the sequences of rows in the list. An ack swaps a sending id for its server sequence.
     */
    Set<Long> loadedMessageIds;
    View emptyText;
    EditText messageInput;
    int chatMode;
    private TextView emptyStateView;
    FloatingActionButton fab;

    long conversationId;
    Conversation2.ConversationType conversationType;
    /**
     * Held by bus-thread handlers while they wait on conversationObserver and post updates to
     * messages.
     */
    final ReentrantLock chatLock;
    /**
     * Each handler acquires it, waits on sync, and must give it back exactly once, by release or
     * drain.
     */
    final CountingLatch conversationObserver;

    Conversation2 conversation;
    List<SortableMessage> messages;
    int displayMode;

    ReplyInfo replyInfo;

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageEditedEvent(ItemWithId item) {

        if (!m()) return;

        final MessageRepository messageRepository = MessageRepository.getInstance();

        if (messageRepository.userIid != item.item.ownerId) return;

        final Long conversationId = item.id;

        final ChatMessage editedMessage = item.item;

        if (conversationId.longValue() != this.conversation.getId()) return;

        try {

            chatLock.lock();

            // The counter is taken before waiting and given back on every path: directly on each
            // early return, and otherwise by the posted runnable once the list is updated. If the
            // wait is interrupted, drain is called instead of release.
            conversationObserver.acquire();

            conversationObserver.sync.await();

            if(conversationType != Conversation2.ConversationType.CHAT && editedMessage == null) {

                conversationObserver.release();

                return;

            }

            if(messages.size() == 0){

                conversationObserver.release();

                return;

            }

            // The update runs on the main thread without chatLock. The lock only covers the wait
            // and the post.
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (!m()) {
                        conversationObserver.release();

                        return;
                    }

                    // Search runs from the newest message backwards. Every row whose sequence
                    // matches is either re-rendered with the new text or removed.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).message.sequence == editedMessage.sequence) {

                            if (editedMessage.getChangeInfo() != null && editedMessage.getChangeInfo().editeInfo != null) {
                                messages.get(i).message.changeBytes = editedMessage.changeBytes;
                                messages.get(i).message.text = editedMessage.text;
                                updateMessageAt(i, editedMessage);
                            } else if(editedMessage.getChangeInfo() != null && editedMessage.getChangeInfo().deleteInfo != null) {
                                ArrayList<Long> seqList = new ArrayList<>();
                                seqList.add(editedMessage.sequence);
                                removeMessages(false, seqList);
                            }

                        }
                    }

                    conversationObserver.release();

                }
            });

        } catch (InterruptedException exc) {

            conversationObserver.drain();

        } finally {

            chatLock.unlock();

        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageReceivedEvent(ItemListWithId webMessages) {

        if (!m()) return;

        // Posted before any filtering, so the empty view is hidden even when this event is ignored
        // below.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                emptyText.setVisibility(View.GONE);
            }
        });


        // Gives back the counter that MessageLoadCallback takes. It runs on the main thread after
        // the adapter is notified.
        final Runnable doneRunnable = new Runnable() {
            @Override
            public void run() {

                conversationObserver.release();

            }
        };

        final Callback2 callback = new MessageLoadCallback(this, doneRunnable);

        // Incoming messages are not applied while in PHASE_TWO.
        if (displayMode == DisplayMode.PHASE_TWO) return;

        final List<ChatMessage> messageList = webMessages.items;
        if (messageList == null) return;

        if(conversation == null || webMessages.id != conversation.getId()) return;

        // Works on a copy of the event's list, so later changes to that list do not reach the
        // callback.
        final List<ChatMessage> logs = new ArrayList<>(messageList);

        if (logs.size() == 0) {
            Main.logger.d("size is 0");
            return;
        }

        if (conversationType == Conversation2.ConversationType.GROUP) {
            // May hold the same sender more than once. The result loop skips contacts cached in
            // the meantime, so duplicates are only extra lookups.
            final List<Long> loadIds = new ArrayList<>();

            for(final ChatMessage message : logs) {

                // The current user is never looked up.
                if(message.senderId == UserAccount.getInstance().myContact.userId.longValue()) continue;

                ContactEntity contact = contactCache.a(message.senderId);

                if (contact != null) continue;

                contact = contactCache.a(message.senderId);

                if(contact != null) continue;

                loadIds.add(message.senderId);

            }

            ContactManager.getInstance().loadContactsByIds(loadIds, new Callback2() {
                @Override
                public final void onResult(Object result) {


                    for(ContactEntity remoteContact : (List<ContactEntity>) result) {

                        if(contactCache.a(remoteContact.userId.longValue()) != null) continue;

                        contactCache.a(remoteContact.userId.longValue(), remoteContact);

                        ContactManager.getInstance().updateContact(remoteContact, true, null);

                    }

                    // Now all authors are cached, so just pass list to the main callback.
                    callback.onResult(logs);

                }
            }, true);
        } else {
            callback.onResult(logs);
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onFileMessageUploadCompleteEvent(NamedLong uploadCompleted) {

        final String oid = uploadCompleted.name;

        final Long seq = uploadCompleted.value;

        if (oid == null || seq == null) return;

        // Unlike the other handlers, release sits in finally. It therefore runs after the loop, on
        // interrupt as well, with no posted work.
        chatLock.lock();

        try {

            conversationObserver.acquire();

            conversationObserver.sync.await();

            for (int i = messages.size() - 1; i >= 0; i--) {

                if (messages.get(i).message.sequence == seq) {
                    try {

                        // The stored body is decoded, and the uploaded object id is written into
                        // the part matching the row type: 2 photo, 3 video, 7 file, 4 audio. It is
                        // then encoded back.
                        final MsgBody.Builder builder = MsgBody.ADAPTER.decode(messages.get(i).message.bodyBytes).newBuilder();

                        switch (messages.get(i).type) {

                            case 2:
                                builder.photoMsg = builder.photoMsg.newBuilder().OID(oid).build();
                                break;

                            case 3:
                                builder.videoMsg = builder.videoMsg.newBuilder().OID(oid).build();
                                break;

                            case 7:
                                builder.fileMsg = builder.fileMsg.newBuilder().OID(oid).build();
                                break;

                            case 4:
                                builder.audioMsg = builder.audioMsg.newBuilder().OID(oid).build();

                        }

                        // For any other type the body is re-encoded unchanged, yet the status
                        // below still moves to SENDING.
                        messages.get(i).message.bodyBytes = builder.build().encode();

                        messages.get(i).message.status = ChatMessage.Status.SENDING;

                        break;

                    } catch (Exception e) {

                        Main.logger.e(e);

                        break;

                    }
                }
            }
        } catch (InterruptedException ignore) {

        } finally {
            conversationObserver.release();

            chatLock.unlock();
        }


    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onGroupChangedEvent(IndexedCounter groupRefreshEvent) {

        // Only groups and channels react to board refreshes.
        if (conversation.type != Conversation2.ConversationType.GROUP &&
                conversation.type != Conversation2.ConversationType.CHANNEL) {

            return;
        }

        final long boardId = groupRefreshEvent.stamp;

        if (conversation.getConversationId() != boardId) return;

        if(messageAdapter == null) return;

        final SubscriberInfo info = BoardManager.getInstance().getBoard(conversationId);

        if (info == null ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DELETING ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE) {

            return;

        }

        conversation.setConversation(info, null);
        messageAdapter.conversation = conversation;

        // Refresh the rows around the visible range and the toolbar.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!m()) return;

                // The reported range reaches three rows past each edge of the visible range and is
                // passed on without clamping.
                reportVisibleMessages(
                        layoutManager.findFirstVisibleItemPosition() - 3,
                        layoutManager.findLastVisibleItemPosition() + 3);
                

                refreshToolbar();

                // A group becomes a placeholder only while invited and when defaults exist. For a
                // channel the invited state alone is enough.
                if(info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED && conversation.defaults != null) {

                    conversation.placeholder = true;

                } else {

                    conversation.placeholder = false;

                }

                updateInputState();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onChannelChangedEvent(IndexedValue channelChanged) {

        if (conversation.type != Conversation2.ConversationType.GROUP &&
                conversation.type != Conversation2.ConversationType.CHANNEL) {

            return;
        }

        final long boardId = channelChanged.value;

        if (conversation.getConversationId() != boardId) return;

        if(messageAdapter == null) return;

        final SubscriberInfo info = BoardManager.getInstance().getBoard(conversationId);

        if (info == null ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DELETING ||
                info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE) {

            return;

        }

        conversation.setConversation(info, null);
        messageAdapter.conversation = conversation;

        // Refresh the rows around the visible range and the toolbar.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!m()) return;

                reportVisibleMessages(
                        layoutManager.findFirstVisibleItemPosition() - 3,
                        layoutManager.findLastVisibleItemPosition() + 3);
                
           

                refreshToolbar();

                // The channel variant does not check defaults.
                if(info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED) {
                    conversation.placeholder = true;
                } else {
                    conversation.placeholder = false;
                }

                updateInputState();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageAckReceivedEvent(MessageEnvelope messageEnvelope) {

        if(Long.valueOf(messageEnvelope.conversationId).longValue() != conversation.getId()) return;

        try {

            chatLock.lock();

            conversationObserver.acquire();

            conversationObserver.sync.await();

            final long sequence;

            final long chatTime;

            final byte[] securitiesBytes;

            if (conversationType == Conversation2.ConversationType.CHAT) {

                if (messageEnvelope.convMessage == null) {
                    conversationObserver.release();
                    return;
                }

                sequence = messageEnvelope.convMessage.seq;
                chatTime = messageEnvelope.convMessage.timestamp;

                // Only one-to-one chats carry security info. Board messages keep their existing
                // securityBytes.
                securitiesBytes = (messageEnvelope.convMessage.securityInfo != null) ?
                        SecurityInfo.ADAPTER.encode(messageEnvelope.convMessage.securityInfo) : null;

            } else {

                if (messageEnvelope.bordMessage == null) {
                    conversationObserver.release();
                    return;
                }

                sequence = messageEnvelope.bordMessage.seq;
                chatTime = messageEnvelope.bordMessage.timestamp;

                securitiesBytes = null;

            }

            final Long sendingId = messageEnvelope.sequence;

            final byte[] payload = messageEnvelope.payload;

            if(messages.size() == 0) {

                conversationObserver.release();

                return;

            }

            Main.mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (!m()) {

                        conversationObserver.release();

                        return;

                    }

                    // A sent message is still keyed by its temporary sending id until this ack
                    // arrives. Only the first match from the end is rewritten, because the loop
                    // breaks after it.
                    for (int i = messages.size() - 1; i >= 0; i--) {

                        if (messages.get(i).message.sequence != sendingId.longValue()) continue;

                        messages.get(i).message.timestamp = chatTime;

                        // From here on the row carries the server sequence, so later edits, stats
                        // and replies can find it by that number.
                        messages.get(i).message.sequence = sequence;
                        messages.get(i).message.status = ChatMessage.Status.SENT;
                        messages.get(i).message.bodyBytes = payload;

                        if (securitiesBytes != null) {

                            messages.get(i).message.securityBytes = securitiesBytes;

                        }

                        // Selection is keyed by sequence, so a selected message is moved from its
                        // sending id to the new sequence to stay selected.
                        if (ChatRowHolder.selectedMessages.a(sendingId.longValue()) != null) {
                            ChatRowHolder.selectedMessages.b(sendingId.longValue());

                            ChatRowHolder.selectedMessages.a(sequence, messages.get(i).message);

                            updateSelection(false, true, sendingId.longValue(), messages.get(i).message.msgType);
                        }

                        // loadedMessageIds is re-keyed the same way. Otherwise the sequence would
                        // not count as loaded and the sending id would linger.
                        loadedMessageIds.remove(sendingId);
                        loadedMessageIds.add(sequence);

                        if (conversation != null) {
                            // The message is no longer pending in its chat or board.
                            Conversation2 current = conversation;
                            switch (current.type) {
                                case CHAT:
                                    if (current.chat != null) {
                                        current.chat.pendingSequences.remove(sendingId);
                                    }
                                    break;
                                case GROUP:
                                case CHANNEL:
                                    if (!current.placeholder) {
                                        current.board.pendingSequences.remove(sendingId);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Only the rewritten row is reported again.
                        reportVisibleMessages(i, i + 1);

                        break;

                    }

                    conversationObserver.release();

                }

            });

        } catch (InterruptedException exc) {
            conversationObserver.drain();
        } finally {
            chatLock.unlock();
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onMessageStatEventReceived(SeqStats seqStats) {

        final long statsConversationId = seqStats.conversationId;
        final List<MessageStatBySeq> stats = seqStats.stats;
        final int statsSize = stats.size();

        // Stats are matched on the board id (getConversationId), while the other handlers compare
        // getId.
        if (statsConversationId != conversation.getConversationId() || statsSize <= 0) return;

        int startIdx = layoutManager.findFirstVisibleItemPosition();
        int endIdx = layoutManager.findLastVisibleItemPosition();
        if (startIdx < 0) startIdx = 0;
        if (endIdx < 0) {
            endIdx = 0;
        } else if (endIdx >= messages.size()) {
            endIdx = messages.size() - 1;
        }

        // Any non-empty list replaces the visible range with the whole list. For example, 40
        // messages give 0..40, so every row is refreshed, not just the visible ones. The clamped
        // values above only survive for an empty list, and then found stays false.
        if (messages.size() > 0) {
            startIdx = 0;
            endIdx = messages.size();
        }

        int startIndex = startIdx;
        int endIndex = endIdx;

        boolean found = false;

        int i = 0;

        chatLock.lock();

        try {

            // Maps sequence to list index. If two rows share a sequence, the later index wins.
            Map<Long, Integer> map = new HashMap<>();

            for (int j = 0; j < messages.size(); j++) {

                ChatMessage message = messages.get(j).message;

                if (message != null) {
                    map.put(message.sequence, j);
                }
            }

            found = map.size() > 0;

            while (i < statsSize) {
                try {
                    Long key = stats.get(i).sequence;

                    if (map.containsKey(key)) {
                        Integer integer1 = map.get(key);

                        messages.get(integer1).message.viewCount = stats.get(i).stat.view;
                        messages.get(integer1).message.forwardCount = stats.get(i).stat.forward;
                        messages.get(integer1).message.statsLoaded = true;

                    }

                    i++;

                } catch (Exception e) {
                    Main.logger.log(e);
                    break;
                }
            }

        } catch (Exception e1) {
            Main.logger.log(e1);
        } finally {
            chatLock.unlock();
        }

        // The refresh is posted only when at least one row had a sequence. It does not check
        // whether any stat actually matched.
        if (found) {
            final int startIndex1 = startIndex;
            final int endIndex1 = endIndex;
            final Runnable refreshSignalsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!m()) return;
                    reportVisibleMessages(startIndex1, endIndex1);
                }
            };

            Main.mainHandler.post(refreshSignalsRunnable);

        }

    }

    private void setEmptyVisible(final boolean visible) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Hides first, then shows only when asked. All view work happens on the main
                // thread.
                emptyStateView.setVisibility(View.GONE);
                if (visible) {
                    emptyStateView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onEmojiClicked(String emoji) {
        // Inserts at the selection start, so a range selection is kept and the emoji goes before
        // it.
        messageInput.getText().insert(messageInput.getSelectionStart(), emoji);
    }

    @Override
    public final void onBackspaceClicked() {
        // A synthetic DEL key-down deletes like the soft keyboard would, including at the cursor
        // position.
        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public final void onStickerSelected(String stickerId, int packId, int width, int height, String packName) {
        try {
            // A sticker that is not available locally is not sent. If the check itself throws, the
            // sticker is still sent.
            if (!MediaStorage.isAvailable(stickerId, packId, true)) {
                return;
            }
        } catch (Exception e1) {}
        // Each send gets a fresh sending id and the current time. The reply is cleared only after
        // sending.
        conversation.service.sendSticker(conversationId, replyInfo, SendingIdGenerator.getInstance().nextId(),
                System.currentTimeMillis(), null, stickerId, packId, packName, width, height);
        clearReplyState();
    }

    @Override
    public final void onShowDialog(android.support.v4.app.g dialog) {
        // Hides the keyboard and clears the selection before the dialog takes focus.
        hideKeyboard();
        clearSelection();
        dialog.a(l(), "");
    }

    @Override
    public final void onMediaPicked(int mode, List<Photo> items, String caption, boolean keepOriginal, boolean sendDirectly) {
        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : items) {
            paths.add(photo.path);
        }
        // Mode 0 sends the picked items as files, mode 1 as gallery media.
        if (mode == 0) {
            addFiles(paths);
            return;
        }
        // Modes other than 0 and 1 are ignored. With sendDirectly the items go out at once;
        // otherwise they are added for the user to review.
        if (mode == 1) {
            if (sendDirectly) {
                sendGalleryItems(items, keepOriginal);
                return;
            }
            addGalleryItems(items, keepOriginal);
        }
    }

    @Override
    public final void onFilesPicked(ArrayList<String> paths) {
        addFiles(paths);
    }

    @Override
    public final void onLocationPicked(String title, LatLng location) {
        double latitude = location.latitude;
        double longitude = location.longitude;
        // Same pattern as stickers: new sending id, current time, then the reply is cleared.
        conversation.service.sendLocation(conversationId, title, latitude, longitude, replyInfo,
                SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
        clearReplyState();
    }

    @Override
    public final void onMessagesSelected(ArrayList<ChatMessage> selected, long chatId) {
        // Keyed by sequence, so duplicate sequences in the selection collapse into the last one.
        android.support.v4.f.f<ChatMessage> selection = new android.support.v4.f.f<>();
        for (ChatMessage message : selected) {
            selection.a(message.sequence, message);
        }
        forwardMessages(selection, false);
    }

    @Override
    public final void onReplyClicked(final SortableMessage item) {
        if (item != null && messages.size() != 0 && item.message.getReplyInfo() != null) {
            ScrollPosition position = locateMessage(messages, item.message.getReplyInfo().sequence.longValue());
            // For a placeholder conversation only a reply already in the list is followed. Loading
            // older history is skipped.
            if (!conversation.placeholder || position.state == 0) {
                switch (position.state) {
                    // The replied message is already in the list.
                    case 0:
                        replyTargetSequence = item.message.getReplyInfo().sequence;
                        replyOriginSequence = item.message.sequence;
                        messageAdapter.highlightItem(messageList, position.position);
                        // If the target is above the first visible row, the FAB is shown so the
                        // user can come back down, and the target row is redrawn.
                        if (layoutManager.findFirstVisibleItemPosition() > position.position) {
                            if (fab.getVisibility() != View.VISIBLE) {
                                fab.setVisibility(View.VISIBLE);
                            }
                            messageAdapter.notifyItemChanged(position.position);
                        }
                        scrollToMessage(Integer.valueOf(position.position), false, false);
                        return;
                    // The replied message has to be loaded in the background first.
                    case 1:
                        {
                            MessageRepository repository = MessageRepository.getInstance();
                            Long boardId = conversation.getConversationId();
                            long sequence = item.message.getReplyInfo().sequence;
                            // After the background load, the click is replayed on the main thread.
                            // The second pass is expected to find the message in the list or to
                            // load around it.
                            Callback2 onLoaded = new Callback2() {
                                @Override
                                public final void onResult(Object result) {
                                    Main.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m()) {
                                                onReplyClicked(item);
                                            }
                                        }
                                    });
                                }
                            };
                            BackgroundTaskExecutor.executor.submit(new TimelineLoadTask(repository, boardId, sequence, onLoaded));
                            return;
                        }
                    // Loads loadCount messages around the target. The target and origin are kept
                    // so the jump can finish when those rows arrive.
                    case 2:
                        conversation.loadAround(item.message.getReplyInfo().sequence.longValue(), position.loadCount,
                                core.conv.type.TLQuery.FLASHBACK);
                        replyTargetSequence = item.message.getReplyInfo().sequence;
                        replyOriginSequence = item.message.sequence;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final class MessageLoadCallback implements Callback2 {

        final ChatFragment fragment;
        private final Runnable mDoneRunnable;

        MessageLoadCallback(ChatFragment chatFragment, Runnable runnable) {
            fragment = chatFragment;
            mDoneRunnable = runnable;
        }

        @Override
        public final void onResult(Object result) {

            // Takes the counter before posting. On interrupt it drains and returns, and the done
            // runnable never runs.
            try {
                fragment.conversationObserver.acquire();
            } catch (InterruptedException e) {
                fragment.conversationObserver.drain();
                return;
            }

            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (fragment.m()) {
                        fragment.messageAdapter.notifyDataSetChanged();
                    }

                    // Runs whether or not the adapter was notified, so the counter is always given
                    // back once posted.
                    mDoneRunnable.run();

                }
            });

        }
    }

    static final class KeyboardState {

        public static final int ADD;
        public static final int KEYBOARD;
        public static final int LOADED;
        public static final int EXTRA;
        private static final int[] VALUES;

        /**
         * Returns a copy, so callers cannot change the constants' table. Values start at 1.
         */
        public static int[] getValues() {
            return (int[]) VALUES.clone();
        }

        static {
            VALUES = (new int[]{
                    ADD = 1,
                    KEYBOARD = 2,
                    LOADED = 3,
                    EXTRA = 4});
        }

        protected KeyboardState() {
        }

    }

    public static final class ChatMode {

        public static final int ONE;
        public static final int DOWN;
        private static final int[] VALUES;

        public static int[] getValues() {
            return (int[]) VALUES.clone();
        }

        static {
            VALUES = (new int[]{
                    ONE = 1,
                    DOWN = 2});
        }

        protected ChatMode() {
        }

    }

    /**
     * Values start at 1. Unlike the other constant holders, there is no getValues.
     */
    public static final class DisplayMode {

        public static final int ADD;
        public static final int PHASE_TWO;
        public static final int APPEND;
        private static final int[] VALUES;

        static {
            VALUES = (new int[]{
                    ADD = 1,
                    PHASE_TWO = 2,
                    APPEND = 3});
        }

        protected DisplayMode() {
        }

    }

    public interface ChatListener {

        void onActionSelected(ForwardData forwardData);

        void onConversationOpened(Long id, Conversation2.ConversationType type);

        void onContactSelected(Long conversationId, Long contactId);
    }

}
