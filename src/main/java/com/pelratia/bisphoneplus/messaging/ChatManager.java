/*
 * Caches one-to-one chat conversations in memory and keeps them in step with the server: convMap
 * holds one entry per peer, and convList holds a sorted copy for the history screen along with
 * unread counters. Readers wait on initLatch before using convMap, and methods that edit convList
 * also wait on msgLatch, which loadConvList opens. A sync runs from applySyncedConvs into
 * fetchConversations, which keeps at most five timeline fetches active and queues or defers the
 * rest; each reply is stored, then flushConversation frees the slot, replays buffered live
 * messages and starts the next fetch. Live messages enter through receiveMsg, which applies a
 * message at once when it directly follows the cached last sequence and buffers it otherwise.
 * Receipts, seen marks, deletions, typing status and peer settings all go out through the shared
 * NetworkManager request queue.
 */
package com.pelratia.bisphoneplus.messaging;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.event.UnreadCountChangedEvent;
import com.pelratia.bisphoneplus.concurrent.IndexedTimestamp;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.NullableFlag;
import com.pelratia.bisphoneplus.concurrent.TimestampedText;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.database.store.BlockListDao;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.DeleteChatRunnable;
import com.pelratia.bisphoneplus.database.store.ConvSettingDao;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.database.store.PendingChatStore;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.ChannelLoadMode;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ConversationRef;
import com.pelratia.bisphoneplus.model.ConversationTimes;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.MessageCursor;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.i.ExpiryCheckTask;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.ui.i.TimedSendEntry;
import com.pelratia.bisphoneplus.util.CryptoUtil;
import com.pelratia.bisphoneplus.util.TimeFormatter;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.MutePolicy;
import core.comn.type.SecretMsg;
import core.comn.type.SendingStatus;
import core.conv.func.DelConv;
import core.conv.func.GetConv;
import core.conv.func.GetMsgTL;
import core.conv.func.RecvMsg;
import core.conv.func.SeenMsg;
import core.conv.func.SendUserStatus;
import core.conv.func.SetPeerSetting;
import core.conv.type.Conv;
import core.conv.type.ConvRelation;
import core.conv.type.DFFieldParams;
import core.conv.type.DFState;
import core.conv.type.Msg;
import core.conv.type.MsgInfo;
import core.conv.type.Msgs;
import core.conv.type.Peer;
import core.conv.type.PeerSetting;
import core.conv.type.Recv;
import core.conv.type.SecurityInfo;
import core.conv.type.Seen;
import core.conv.type.TLQuery;
import core.conv.type.UserStatus;
import core.mems.func.GetLastActivity;
import core.mems.type.LastActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton. It listens for connection changes, so it can resume pending conversation
 * requests and reset sync state, and for executor deactivation, which drops the instance.
 */
public class ChatManager implements ConnectionListener, BackgroundTaskExecutor.DeactivationListener {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * onDeactivated sets it back to null so the next getInstance builds a new manager with fresh
     * latches and a new cache load.
     */
    private static volatile ChatManager instance;
    /**
     * Readers of convMap wait on this first, until the cached conversations are loaded.
     */
    final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Opened once loadConvList has built convList. Methods that edit convList wait on it first.
     */
    private final CountDownLatch msgLatch = new CountDownLatch(1);
    /**
     * Acquired in receiveMsg before a message is handled, and released through that call's
     * onComplete runnable on each path that finishes, or by the callback the runnable is handed
     * to; drained when the wait is interrupted.
     */
    protected CountingLatch pendingLatch = new CountingLatch();
    /**
     * Guards the fetch bookkeeping (activeFetches, queuedFetches, deferredFetches and convByCid)
     * in fetchConversations and flushConversation; fair mode hands the lock to waiting threads in
     * arrival order.
     */
    private final ReentrantLock fetchLock = new ReentrantLock(true);
    /**
     * Guards convMap, convList and the unread counters. It is reentrant, so addConversation can
     * call updateConversation, and deleteConversation can call findMessageByPeer and
     * removeConversation, while already holding it.
     */
    ReentrantLock convLock = new ReentrantLock(true);
    /**
     * Guards bufferedMsgs in receiveMsg and during the replay in flushConversation.
     */
    ReentrantLock msgLock = new ReentrantLock(true);
    /**
     * Serializes receiveMsg calls; the nested receiveMsg call made from inside receiveMsg takes it
     * again, which works only because the lock is reentrant.
     */
    protected ReentrantLock msgSyncLock = new ReentrantLock(true);
    /**
     * Serializes onRecv and onSeen so updates to recvStates and to the cached marks do not
     * interleave.
     */
    protected ReentrantLock recvLock = new ReentrantLock(true);
    /**
     * Conversations reported by the last sync; applySyncedConvs walks them and clears the list
     * when done.
     */
    List<Conv> pendingConvs;
    /**
     * Ceiling on activeFetches; once five requests are active, further ones go to queuedFetches or
     * deferredFetches.
     */
    private final int maxConcurrentFetches = 5;
    /**
     * Pending conversation records keyed by peer id; ensureLocalIID and updatePeerSetting read the
     * parentId from here when convMap has no entry yet.
     */
    public LongSparseArray<Message2> sendingInfos;
    /**
     * Cached conversations keyed by the peer's contact userId; the entry objects are shared with
     * the wrappers in convList.
     */
    LongSparseArray<ConversationItem> convMap;
    /**
     * Stays null until loadConvList first builds it from convMap; afterwards kept sorted and in
     * step with convMap by the add, update and remove methods.
     */
    private List<com.pelratia.bisphoneplus.ui.chathistory.ConversationItem> convList;
    /**
     * Sum of unread counts across listed conversations; updateConversation and removeConversation
     * skip muted ones when they recount.
     */
    public int unreadTotal;
    public int unreadConvCount;
    /**
     * Live messages held per CID while that conversation is being fetched, while the manager is
     * IDLE, or when they arrive out of order; flushConversation sorts and replays or refetches
     * them.
     */
    public LongSparseArray<List<Msg>> bufferedMsgs;
    /**
     * Receipt and seen marks per CID collected while the conversation is being fetched;
     * flushConversation merges them into the cache through applyRecvState and then drops them.
     */
    public LongSparseArray<ConversationTimes> recvStates;
    /**
     * Fetch requests per CID waiting for a free active slot; at most one per CID because the map
     * is keyed by CID.
     */
    private LongSparseArray<GetMsgTL> queuedFetches;
    /**
     * Fetch requests currently sent or about to be sent, one per CID, capped by
     * maxConcurrentFetches.
     */
    LongSparseArray<GetMsgTL> activeFetches;
    /**
     * Extra requests for a CID that already has both an active and a queued request;
     * flushConversation moves them forward as slots free.
     */
    private List<GetMsgTL> deferredFetches;
    /**
     * The server Conv per CID while that conversation is being synced; an entry here makes
     * isNotCached false, which sends live messages and receipts for that CID to the buffers
     * instead of the cache.
     */
    protected LongSparseArray<Conv> convByCid;
    /**
     * The last manual history request per CID from requestHistory; retryFetch clears it and uses
     * its presence to re-issue pending flashback requests.
     */
    public LongSparseArray<GetMsgTL> lastFetches;
    /**
     * Outstanding FLASHBACK history requests, each holding the range data and the seq they were
     * sent with.
     */
    public List<ConversationRef> flashbackRequests;
    /**
     * Passed to onSyncCompleted, which stores it under the convSyncTime preference.
     */
    public long ownerIID;
    /**
     * One of the SyncState constants; IDLE makes receiveMsg buffer live messages, PARTIAL is set
     * while changed conversations are fetched, SYNCED once onSyncCompleted runs.
     */
    public int syncState;

    /**
     * Registers for deactivation first, builds all the empty maps, releases pendingLatch once,
     * starts in IDLE and queues CacheLoadTask at priority 1 before listening for connection
     * events, so a connection callback always finds the maps in place.
     */
    private ChatManager() {
        BackgroundTaskExecutor.getInstance().addListener(this);
        sendingInfos = new LongSparseArray<>();
        convMap = new LongSparseArray<>();
        bufferedMsgs = new LongSparseArray<>();
        recvStates = new LongSparseArray<>();
        queuedFetches = new LongSparseArray<>();
        activeFetches = new LongSparseArray<>();
        deferredFetches = new ArrayList<>();
        convByCid = new LongSparseArray<>();
        lastFetches = new LongSparseArray<>();
        flashbackRequests = new ArrayList<>();
        pendingLatch.release();
        syncState = SyncState.IDLE;
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new CacheLoadTask(this));
        ConnectionManager.getInstance().addConnectionListener(this);
    }

    /**
     * On reconnect, walks every pending sendingInfos record and asks requestConvSync again for
     * those whose parentId is below the current time in milliseconds, using the record's seq as
     * the id.
     */
    @Override
    public final void onConnected() {
        int length = sendingInfos.size();
        for (int i = 0; i < length; i++) {
            long key = sendingInfos.keyAt(i);
            Message2 entry = sendingInfos.get(key);
            if (entry.parentId < System.currentTimeMillis()) {
                requestConvSync(entry.seq, ConvRelation.PNO, null);
            }
        }
    }

    /**
     * Going offline resets to IDLE, so receiveMsg buffers non-old messages until the next sync
     * sets the state again.
     */
    @Override
    public final void onDisconnected() {
        getInstance().syncState = SyncState.IDLE;
    }

    /**
     * Only drops the reference; the next getInstance call constructs a new manager, which queues
     * another cache load.
     */
    @Override
    public final void onDeactivated() {
        instance = null;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking on the common path, and the
     * second check inside the lock stops two threads from each building an instance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the background pool at priority 2. After the cache is loaded, it either returns the
     * existing list re-sorted, or builds convList once from convMap, counts unread totals and
     * opens msgLatch. The callback receives the live list object, not a copy, and may be null.
     */
    public final void loadConvList(final Callback2<List<com.pelratia.bisphoneplus.ui.chathistory.ConversationItem>> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ChatManager.this.initLatch.await();
                ChatManager.this.convLock.lock();
                try {
                    // A second call finds the list already built and only re-sorts it; msgLatch is
                    // already open from the first call.
                    if (ChatManager.this.convList != null) {
                        if (callback != null) {
                            ChatManager.this.sortConvList(ChatManager.this.convList);
                            callback.onResult(ChatManager.this.convList);
                        }
                        return null;
                    }
                    ChatManager.this.convList = new ArrayList<>();
                    ChatManager.this.unreadTotal = 0;
                    ChatManager.this.unreadConvCount = 0;
                    int length = ChatManager.this.convMap.size();
                    for (int i = 0; i < length; i++) {
                        long key = ChatManager.this.convMap.keyAt(i);
                        ConversationItem item = ChatManager.this.convMap.get(key);
                        // The user's own conversation stays in convMap but is left out of the list
                        // and the unread counts.
                        if (item.contact.userId.longValue() != UserAccount.getInstance().myContact.userId.longValue()) {
                            ChatManager.this.convList.add(toConvItem(item));
                            // This first count includes muted conversations; later recounts in
                            // updateConversation and removeConversation skip conversations whose
                            // mute policy is not UNMUTE.
                            ChatManager.this.unreadTotal += item.getUnreadCount();
                            if (item.getUnreadCount() > 0) {
                                ChatManager.this.unreadConvCount++;
                            }
                        }
                    }
                } finally {
                    ChatManager.this.convLock.unlock();
                }
                // Sorting happens after convLock is released; an empty list is left as is.
                if (ChatManager.this.convList.size() > 0) {
                    ChatManager.this.sortConvList(ChatManager.this.convList);
                }
                // Opened only after convList exists, so addConversation, updateConversation and
                // removeConversation never touch a null list.
                ChatManager.this.msgLatch.countDown();
                if (callback != null) {
                    callback.onResult(ChatManager.this.convList);
                }
                return null;
            }
        });
    }

    /**
     * Sorts in place: pinned conversations, whose ids appear as strings in the
     * pinnedConversationSets preference, come first, and each group is ordered by timestamp,
     * newest first. Example: pinned {"5"} with id 5 at 100, id 7 at 300 and id 9 at 200 gives 5,
     * 7, 9. With no pinned set stored, the order is by timestamp only.
     */
    public final void sortConvList(List<com.pelratia.bisphoneplus.ui.chathistory.ConversationItem> convList) {
        final Set<String> pinned = PreferenceScope.OTHER.getStringSet("pinnedConversationSets");
        Collections.sort(convList, new Comparator<com.pelratia.bisphoneplus.ui.chathistory.ConversationItem>() {
            public int compare(com.pelratia.bisphoneplus.ui.chathistory.ConversationItem o1, com.pelratia.bisphoneplus.ui.chathistory.ConversationItem o2) {
                if (pinned != null) {
                    if (pinned.contains(String.valueOf(o1.getId())) && pinned.contains(String.valueOf(o2.getId()))) {
                        if (o1.getTimestamp() > o2.getTimestamp())
                            return -1;
                        else if (o1.getTimestamp() < o2.getTimestamp())
                            return 1;
                        return 0;
                    } else if (pinned.contains(String.valueOf(o1.getId())) && !pinned.contains(String.valueOf(o2.getId()))) {
                        return -1;
                    } else if (!pinned.contains(String.valueOf(o1.getId())) && pinned.contains(String.valueOf(o2.getId()))) {
                        return 1;
                    } else {
                        if (o1.getTimestamp() > o2.getTimestamp())
                            return -1;
                        else if (o1.getTimestamp() < o2.getTimestamp())
                            return 1;
                        return 0;
                    }
                }
                if (o1.getTimestamp() > o2.getTimestamp())
                    return -1;
                else if (o1.getTimestamp() < o2.getTimestamp())
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Waits for the cache load, then reads convMap by peer id without taking convLock; an
     * interrupted wait returns null.
     */
    public final ConversationItem getMessage(long cid) {
        try {
            initLatch.await();
            return convMap.get(cid);
        } catch (InterruptedException interruptedException) {
        }
        return null;
    }

    /**
     * Linear search for the cached entry whose subscriber.parentId equals the argument; callers
     * pass a CID here, so this is the CID-to-conversation lookup. Null when nothing matches.
     */
    public final ConversationItem findMessageByPeer(long iid) {
        try {
            initLatch.await();
            convLock.lock();
            int length = convMap.size();
            for (int i = 0; i < length; i++) {
                long key = convMap.keyAt(i);
                ConversationItem item = convMap.get(key);
                if (item.subscriber.parentId == iid) {
                    return item;
                }
            }
        } catch (InterruptedException e) {
            Main.logger.error(e);
        } finally {
            convLock.unlock();
        }
        return null;
    }

    /**
     * When the peer already has an entry, the call turns into updateConversation with
     * notification. Otherwise the new entry is added to both convMap and convList, the list is
     * re-sorted and an ADD event carrying subscriber.seq is posted. It waits for both latches, so
     * it blocks until loadConvList has run once.
     */
    public final void addConversation(final ConversationItem conv) {
        try {
            initLatch.await();
            msgLatch.await();
            convLock.lock();
            try {
                ConversationItem entry = convMap.get(conv.contact.userId);
                if (entry != null) {
                    updateConversation(conv, true);
                    return;
                }
                // A parentId above the current time in milliseconds means the pending sendingInfos
                // record for this peer is no longer needed, so it is removed.
                if (conv.subscriber.parentId > System.currentTimeMillis()) {
                    sendingInfos.remove(conv.subscriber.seq);
                }
                convMap.put(conv.contact.userId, conv);
                convList.add(toConvItem(conv));
                sortConvList(convList);
                EventBus.getDefault().post(new IndexedTimestamp(ChannelLoadMode.ADD, conv.subscriber.seq));
            } finally {
                convLock.unlock();
            }
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Updates the cache first, then persists the conversation's security fields (retryCount,
     * senderPno, senderName and payload) keyed by parentId.
     */
    public final void saveConversation(final ConversationItem conv, boolean dispatch) {
        updateConversation(conv, dispatch);
        ChatStore.updateChatSecurity(conv.subscriber.parentId, conv.subscriber.retryCount, conv.subscriber.senderPno, conv.subscriber.senderName, conv.subscriber.payload);
    }

    /**
     * Stores the entry in convMap, swaps its wrapper into convList at the same index, recounts
     * unread totals over the whole list and re-sorts it. Example: unmuted unread 2, unmuted 0 and
     * muted 4 give unreadTotal 2 and unreadConvCount 1. An entry whose parentId matches no list
     * item is put in convMap only. An interrupted wait skips the update silently.
     */
    public final void updateConversation(ConversationItem conv, boolean notify) {
        try {
            initLatch.await();
            msgLatch.await();
            convLock.lock();
            try {
                convMap.put(conv.contact.userId, conv);
                com.pelratia.bisphoneplus.ui.chathistory.ConversationItem entry = toConvItem(conv);
                if (conv.subscriber.parentId > System.currentTimeMillis()) {
                    sendingInfos.remove(conv.subscriber.seq);
                }
                unreadTotal = 0;
                unreadConvCount = 0;
                // A list item is matched by subscriber.parentId, not by map key, so the new
                // wrapper replaces the old one in place before the sort moves it.
                for (int i = 0; i < convList.size(); i++) {
                    if (convList.get(i).conversation.subscriber.parentId.longValue() == entry.conversation.subscriber.parentId.longValue()) {
                        convList.remove(i);
                        convList.add(i, entry);
                        if (entry.conversation.mute == null ||
                                entry.conversation.mute.policy == MutePolicy.UNMUTE) {
                            unreadTotal += entry.conversation.getUnreadCount();
                            if (entry.conversation.getUnreadCount() > 0) {
                                unreadConvCount++;
                            }
                        }
                    } else {
                        if (convList.get(i).conversation.mute == null ||
                                convList.get(i).conversation.mute.policy == MutePolicy.UNMUTE) {
                            unreadTotal += convList.get(i).conversation.getUnreadCount();
                            if (convList.get(i).conversation.getUnreadCount() > 0) {
                                unreadConvCount++;
                            }
                        }
                    }
                }
                sortConvList(convList);
                if (notify) {
                    // The UPDATE event is optional, but the unread-count event below is always
                    // posted because the totals were recomputed.
                    EventBus.getDefault().post(new IndexedTimestamp(ChannelLoadMode.UPDATE, conv.subscriber.seq));
                }
                EventBus.getDefault().post(new UnreadCountChangedEvent());
            } finally {
                convLock.unlock();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * The map is keyed by userId (cid here) and the list is matched by parentId (iid). The list is
     * walked backwards so removals do not shift unvisited items. The list hears of the removal by
     * the peer's id.
     */
    public final void removeConversation(long iid, long cid) {
        try {
            initLatch.await();
            msgLatch.await();
            convLock.lock();
            try {
                convMap.remove(cid);
                unreadTotal = 0;
                unreadConvCount = 0;
                // The same walk recounts the unread totals over the remaining items, skipping
                // muted ones.
                for (int i = convList.size() - 1; i >= 0; i--) {
                    if (convList.get(i).conversation.subscriber.parentId == iid) {
                        convList.remove(i);
                    } else {
                        if (convList.get(i).conversation.mute == null ||
                                convList.get(i).conversation.mute.policy == MutePolicy.UNMUTE) {
                            unreadTotal += convList.get(i).conversation.getUnreadCount();
                            if (convList.get(i).conversation.getUnreadCount() > 0) {
                                unreadConvCount++;
                            }
                        }
                    }
                }

                // Removal is announced with the cid argument, while addConversation and
                // updateConversation announce subscriber.seq.
                EventBus.getDefault().post(new IndexedTimestamp(ChannelLoadMode.REMOVE, cid));
                EventBus.getDefault().post(new UnreadCountChangedEvent());
            } finally {
                convLock.unlock();
            }
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Wraps a cache entry for the history list; conversation and chatInfo both point at the same
     * entry, so later edits to the entry show through the wrapper.
     */
    private static com.pelratia.bisphoneplus.ui.chathistory.ConversationItem toConvItem(ConversationItem entry) {
        com.pelratia.bisphoneplus.ui.chathistory.ConversationItem item = new com.pelratia.bisphoneplus.ui.chathistory.ConversationItem();
        item.conversation = entry;
        item.chatInfo = entry;
        item.type = 0;
        return item;
    }

    /**
     * Builds a local conversation record: tempNum becomes parentId, tempIid becomes seq, seed
     * becomes the preview text, the sequence marks start at zero and fileSize takes the current
     * time in milliseconds. It is saved to the store and added to the cache, then mute settings
     * are loaded asynchronously and applied with a second update if found. onSuccess runs right
     * away without waiting for the settings, and must not be null.
     */
    public final void createConversation(final long tempNum, final long tempIid, final String seed, final MsgType state, final ChatMessage.Status status, final ContactEntity contact, final Callback2<Void> onSuccess) {
        final ConversationItem item = new ConversationItem();
        Message2.MessageBuilder conv = new Message2.MessageBuilder();
        conv.parentId = tempNum;
        conv.deliveredAt = 0L;
        conv.readAt = 0L;
        conv.expiresAt = 0L;
        conv.sentAt = 0L;
        conv.editedAt = 0L;
        conv.pinnedAt = 0L;
        conv.text = seed;
        conv.type = state;
        conv.fileSize = System.currentTimeMillis();
        conv.state = status;
        conv.seq = tempIid;
        item.subscriber = conv.build();
        MuteSetting mute = new MuteSetting(tempIid);
        item.mute = mute;
        MessageCursor data = new MessageCursor(0L);
        item.board = data;
        item.contact = contact;
        ChatStore.saveChat(conv.build(), null);
        addConversation(item);
        // A null result from the settings load keeps the default MuteSetting created above.
        NotifSettingsManager.getInstance().loadSettings(tempIid, new Callback2<MuteSetting>() {
            public void onResult(MuteSetting data) {
                if (data != null) {
                    item.mute = data;
                    updateConversation(item, true);
                }
            }
        });
        onSuccess.onResult(null);
    }

    /**
     * True when convByCid holds nothing for this CID, meaning no sync fetch is currently running
     * for that conversation; fetchConversations adds the entry and flushConversation removes it.
     */
    private static boolean isNotCached(Long cid) {
        return getInstance().convByCid.get(cid) == null;
    }

    /**
     * For an unknown iid with no sendingInfos record, the NewConv request is made on this thread,
     * which stores the pending record before queuing the request.
     */
    protected final long ensureLocalIID(final long iid) {
        // convLock is held across the synchronous NewConvTask call, so other conversation edits
        // wait until the request has been recorded.
        convLock.lock();
        try {
            ConversationItem item = convMap.get(iid);
            if (item == null) {
                if (sendingInfos.get(iid) != null) {
                    return sendingInfos.get(iid).parentId;
                }
                try {
                    new NewConvTask(this, iid, ConvRelation.PNO, null).call();
                } catch (Exception e) {
                    Main.logger.error(e);
                }
                // Relies on NewConvTask having stored a sendingInfos record under this iid before
                // returning.
                return sendingInfos.get(iid).parentId;
            }
            return item.subscriber.parentId;
        } finally {
            convLock.unlock();
        }
    }

    public final Message2 getSendingInfo(long id) {
        return sendingInfos.get(id);
    }

    /**
     * Sends the user's typing or upload status to the peer and keeps SendQueueManager's expiry
     * timer in step. It does nothing when there is no cached conversation, when its parentId is
     * below the current time in milliseconds, or when SendQueueManager reports the slot for this
     * status as not free.
     */
    public final void updateSendingStatus(final long iid, final SendingStatus sendingStatus) {
        ConversationItem entry = getMessage(iid);
        if (entry == null || entry.subscriber.parentId < System.currentTimeMillis()) {
            return;
        }
        if (!SendQueueManager.getInstance().isSlotFree(sendingStatus)) {
            return;
        }
        UserStatus status = new UserStatus(entry.subscriber.parentId, UserAccount.getInstance().myContact.userId, entry.contact.userId, sendingStatus, null);
        final SendUserStatus msg = new SendUserStatus(status);
        final SendQueueManager qm = SendQueueManager.getInstance();
        Long userId = entry.contact.userId;
        ContactEntity contact = entry.contact;
        switch (sendingStatus) {
            case TEXT_SENDING:
            case AUDIO_SENDING:
                // Text and audio share one entry: the first call creates it, later calls only mark
                // it active again; the media statuses replace the media entry outright.
                if (qm.textEntry == null) {
                    qm.textEntry = new TimedSendEntry(userId.longValue(), contact);
                } else {
                    qm.textEntry.active = true;
                }
                break;
            case PHOTO_SENDING:
                qm.mediaEntry = new TimedSendEntry(userId.longValue(), contact, SendingStatus.PHOTO_SENDING);
                break;
            case VIDEO_SENDING:
                qm.mediaEntry = new TimedSendEntry(userId.longValue(), contact, SendingStatus.VIDEO_SENDING);
                break;
            case FILE_SENDING:
                qm.mediaEntry = new TimedSendEntry(userId.longValue(), contact, SendingStatus.FILE_SENDING);
                break;
            case CANCELED_TEXTING:
            case CANCELED_AUDIO:
                qm.textEntry = null;
                break;
            case CANCELED_UPLOADING:
                qm.mediaEntry = null;
                break;
            default:
                break;
        }
        // java.util.Timer cannot schedule again after cancel, so each cancel is followed by a new
        // Timer.
        if (qm.textEntry == null && qm.mediaEntry == null) {
            qm.expiryCheckTask.cancel();
            qm.expiryTimer.cancel();
            qm.expiryTimer = new Timer();
        } else {
            // A delay is picked only when exactly one entry exists. Example: no text entry and a
            // media entry with 3000 ms left reschedules the check in 3000 ms; with both entries
            // present the delay stays -1 and the running timer is kept.
            long delay = -1L;
            if (qm.textEntry == null) {
                delay = qm.mediaEntry.remainingTime();
            } else if (qm.mediaEntry == null) {
                delay = qm.textEntry.remainingTime();
            }
            if (delay > 0) {
                qm.expiryTimer.cancel();
                qm.expiryTimer.purge();
                qm.expiryTimer = new Timer();
                qm.expiryCheckTask.cancel();
                qm.expiryCheckTask = new ExpiryCheckTask(qm);
                qm.expiryTimer.schedule(qm.expiryCheckTask, delay);
            }
        }
        try {
            // The response handler only completes the request; no reply from the server is
            // examined.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(SendUserStatus.class).shortValue(), false, new MessageSender() {
                public void send(Message response, Runnable onComplete) {
                    onComplete.run();
                }
            }));
        } catch (InterruptedException interruptedException) {
            Main.logger.error(interruptedException);
        }
    }

    /**
     * Resets to IDLE so live messages are buffered during the sync, then queues ChatManager$2 at
     * priority 2 with both arguments.
     */
    public final void startSync(Long since, Long msgSince) {
        syncState = SyncState.IDLE;
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ChatManager$2(this, since, msgSince));
    }

    /**
     * Builds one timeline request per Conv with a page size of 30 and places it in activeFetches
     * or queuedFetches, then sends every request now held in activeFetches. convByCid is filled
     * here, which makes receiveMsg and the receipt handlers buffer for these conversations until
     * flushConversation.
     */
    public final void fetchConversations(List<Conv> msgs) {
        fetchLock.lock();
        try {
            for (Conv info : msgs) {
                GetMsgTL.Builder event = new GetMsgTL.Builder();
                event.CID = info.CID;
                event.limit = 30;
                Peer selfPeerInfo = ConvUtils.getSelfPeer(info);
                // Checked before the put below, so a second sync of the same CID is known and its
                // earlier active or queued request is replaced.
                boolean refetch = convByCid.get(info.CID) != null;
                convByCid.put(info.CID, info);
                ConversationItem entry = getInstance().findMessageByPeer(info.CID);
                long start;
                // count is the number of messages after the user's seen mark; zero means
                // everything was seen.
                int count = (int) (info.lastSeq - selfPeerInfo.seq.seen);
                long lastRead;
                if (entry == null) {
                    lastRead = 0;
                } else {
                    lastRead = entry.subscriber.readAt;
                }
                // Everything seen: fetch forward from readAt when it is within a page of lastSeq,
                // else backward from lastSeq. Example: lastSeq 100 and readAt 80 give FORWARD from
                // 80 to 100; readAt 50 gives BACKWARD from 100 with top bound 50.
                if (count == 0) {
                    if (lastRead + 30 >= info.lastSeq) {
                        start = lastRead;
                        event.query = TLQuery.FORWARD;
                        event.seq = start;
                        event.downBoundSeq = info.lastSeq;
                    } else {
                        start = info.lastSeq;
                        event.seq = start;
                        event.query = TLQuery.BACKWARD;
                        event.topBoundSeq = lastRead;
                    }
                } else {
                    // Unseen messages exist: start at the latest of first, readAt and ten before
                    // seen. Example: first 1, readAt 85, seen 90 give max(1, max(85, 80)) = 85.
                    start = Math.max(selfPeerInfo.seq.first, Math.max(lastRead, selfPeerInfo.seq.seen - 10L));
                    event.query = TLQuery.FORWARD;
                    event.seq = start;
                    event.downBoundSeq = info.lastSeq;
                }
                if (refetch) {
                    activeFetches.remove(info.CID);
                    queuedFetches.remove(info.CID);
                }
                if (activeFetches.size() < maxConcurrentFetches) {
                    activeFetches.put(info.CID, event.build());
                } else {
                    queuedFetches.put(info.CID, event.build());
                }
            }
            int length = activeFetches.size();
            for (int i = 0; i < length; i++) {
                long key = activeFetches.keyAt(i);
                sendFetch(activeFetches.get(key), false);
            }
        } finally {
            fetchLock.unlock();
        }
    }

    /**
     * Runs after a manual or failed history request for cid. It drops lastFetches for that CID and
     * matching flashback records, asks the hole table for the next gap of another pending
     * flashback on the same CID and requests its first range, then re-issues flashbacks whose CID
     * still has a lastFetches entry.
     */
    public final void retryFetch(long cid, GetMsgTL last) {
        lastFetches.remove(cid);
        for (int i = 0; i < flashbackRequests.size(); i++) {
            if (flashbackRequests.get(i).conversation.cid == cid) {
                flashbackRequests.remove(i);
                // Stepping back keeps the element that shifted into this slot from being skipped.
                i--;
            }
            // Iterating a copy lets the loop remove records from flashbackRequests without a
            // ConcurrentModificationException.
            for (final ConversationRef entry : new ArrayList<>(flashbackRequests)) {
                if (entry.conversation.cid == cid) {
                    // conversationId holds the value requestHistory sent as the FLASHBACK seq, so
                    // equality with last.seq marks the request that just finished, which is
                    // dropped instead of re-queried.
                    if (last == null || entry.conversationId != last.seq) {
                        HoleTable.queryHoles(cid, entry.conversationId, entry.conversationId, new CursorCallback() {
                            public void onResult(final Cursor cursor) {
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    public Void call() throws Exception {
                                        MessageRepository.getInstance();
                                        List<ConversationData> data = MessageRepository.readSeqRanges(cursor);
                                        // An empty range list means the hole is already filled, so
                                        // nothing is requested.
                                        if (data.size() == 0) {
                                            return null;
                                        }
                                        requestHistory(entry.conversationId, data.get(0), TLQuery.FLASHBACK);
                                        return null;
                                    }
                                });
                            }
                        });
                        break;
                    } else {
                        flashbackRequests.remove(entry);
                    }
                }
            }
            for (ConversationRef entry : new ArrayList<>(flashbackRequests)) {
                if (lastFetches.get(entry.conversation.cid) != null) {
                    flashbackRequests.remove(entry);
                    requestHistory(entry.conversationId, entry.conversation, TLQuery.FLASHBACK);
                }
            }
        }
    }

    /**
     * Called when a conversation's sync fetch ends. Under fetchLock it frees the slot, ends the
     * buffering for the CID, merges saved receipts and starts the next queued or deferred request,
     * or completes the sync when nothing is left. Then, under msgLock, it replays buffered live
     * messages if they continue from sentAt without gaps, otherwise it asks for a forward fetch.
     * Last, it asks MessageSender2 to resend for this CID.
     */
    final void flushConversation(final long cid) {
        fetchLock.lock();
        try {
            GetMsgTL nextFetch;
            activeFetches.remove(cid);
            // Removing the Conv makes isNotCached true for this CID, so later live messages and
            // receipts go straight to the cache.
            convByCid.remove(cid);
            ConversationItem recvItem = findMessageByPeer(cid);
            if (recvItem != null) {
                // Receipts seen during the fetch are merged into the cached entry, found by CID
                // and applied by peer userId.
                applyRecvState(recvItem.contact.userId, ChatManager.getInstance().recvStates.get(cid));
            }
            ChatManager.getInstance().recvStates.remove(cid);
            if (queuedFetches.size() > 0) {
                nextFetch = null;
                int length = queuedFetches.size();
                // LongSparseArray keys run in ascending order, so this keeps the last queued
                // request in key order whose CID is not already active.
                for (int j = 0; j < length; j++) {
                    long key = queuedFetches.keyAt(j);
                    GetMsgTL subMsg = queuedFetches.get(key);
                    if (activeFetches.get(key) == null) {
                        nextFetch = subMsg;
                    }
                }
                if (nextFetch == null) {
                    // When every queued CID is also active, the method ends here, so the deferred
                    // list, buffer replay and resend below wait for a later flush.
                    return;
                }
                activeFetches.put(nextFetch.CID, nextFetch);
                queuedFetches.remove(nextFetch.CID);
                sendFetch(nextFetch, false);
            } else if (activeFetches.size() == 0) {
                onSyncCompleted(getInstance().ownerIID);
            }
            if (deferredFetches.size() > 0) {
                // An iterator is used so entries can be removed while walking the list; a request
                // stays deferred when its CID is busy and already has a queued request.
                for (Iterator<GetMsgTL> it = deferredFetches.iterator(); it.hasNext(); ) {
                    GetMsgTL item = it.next();
                    if (activeFetches.size() >= maxConcurrentFetches || activeFetches.get(item.CID) != null) {
                        if (queuedFetches.get(item.CID) == null) {
                            queuedFetches.put(item.CID, item);
                            it.remove();
                        }
                    } else {
                        activeFetches.put(item.CID, item);
                        sendFetch(item, false);
                        it.remove();
                    }
                }
            }
        } finally {
            fetchLock.unlock();
        }
        msgLock.lock();
        try {
            List<Msg> buffer = getInstance().bufferedMsgs.get(cid);
            getInstance().bufferedMsgs.remove(cid);
            if (buffer != null) {
                boolean inOrder = true;
                // Sorted by seq so the gap check below can compare neighbours. Example: sentAt 40
                // with buffered 41, 42, 43 replays all three through receiveMsg; 41 and 43 leave a
                // gap and trigger a fetch instead.
                Collections.sort(buffer, new Comparator<Msg>() {
                    @Override
                    public int compare(Msg m1, Msg m2) {
                        return m1.msgInfo.seq.compareTo(m2.msgInfo.seq);
                    }
                });
                ConversationItem item = ChatManager.getInstance().findMessageByPeer(cid);
                for (int i = 0; i < buffer.size(); i++) {
                    if ((i == 0 && buffer.get(0).msgInfo.seq - 1 != item.subscriber.sentAt) || (i > 0 && buffer.get(i).msgInfo.seq - 1 != buffer.get(i - 1).msgInfo.seq)) {
                        inOrder = false;
                        break;
                    }
                }
                if (inOrder) {
                    for (Msg msg : buffer) {
                        getInstance().receiveMsg(msg, false);
                    }
                } else {
                    long startAt = item.subscriber.sentAt;
                    // Forward fetch from the cached sentAt with no top bound and Long.MAX_VALUE as
                    // the down bound, in pages of 30.
                    GetMsgTL thisMsg = new GetMsgTL(cid, TLQuery.FORWARD, startAt, null, Long.MAX_VALUE, 30);
                    fetchLock.lock();
                    try {
                        // The request is sent at once if the CID has no active fetch, queued if it
                        // has only an active one, and deferred if it has both.
                        if (activeFetches.get(cid) != null) {
                            if (queuedFetches.get(cid) != null) {
                                // inOrder is reused here as the add flag; it turns false when an
                                // equal request with the same CID, query and bounds (null counted
                                // as 0) is already deferred.
                                inOrder = true;
                                for (GetMsgTL subMsg : deferredFetches) {
                                    if (subMsg.CID.equals(thisMsg.CID) && subMsg.query.equals(thisMsg.query) && (subMsg.downBoundSeq == null ? 0 : subMsg.downBoundSeq) == (thisMsg.downBoundSeq == null ? 0 : thisMsg.downBoundSeq) && (subMsg.topBoundSeq == null ? 0 : subMsg.topBoundSeq) == (thisMsg.topBoundSeq == null ? 0 : thisMsg.topBoundSeq)) {
                                        inOrder = false;
                                        break;
                                    }
                                }
                                // queue the request only if an equal one is not deferred already
                                if (inOrder) {
                                    deferredFetches.add(thisMsg);
                                }
                            } else {
                                queuedFetches.put(cid, thisMsg);
                            }
                        } else {
                            activeFetches.put(cid, thisMsg);
                            sendFetch(thisMsg, false);
                        }
                    } finally {
                        fetchLock.unlock();
                    }
                }
            }
        } finally {
            msgLock.unlock();
        }
        MessageSender2.getInstance().resendMessages(true, cid);
    }

    /**
     * Queues a timeline request whose handler runs on the reply. A reply other than Msgs, or an
     * empty Msgs, ends the fetch: BACKWARD requests always go to retryFetch, and FORWARD requests
     * do when they started below the cached sentAt. A non-empty reply is unwrapped and converted
     * message by message, then stored through saveFetchedMessages. isManual is passed through to
     * tell history requests from sync fetches.
     */
    private void sendFetch(final GetMsgTL msg, final boolean isManual) {
        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(GetMsgTL.class).shortValue(), new MessageSender() {
                @Override
                public void send(Message response, Runnable onComplete) {
                    onComplete.run();
                    if (!(response instanceof Msgs)) {
                        if (msg.query == TLQuery.BACKWARD) {
                            ChatManager.this.retryFetch(msg.CID, msg);
                            return;
                        }
                        ConversationItem item = ChatManager.this.findMessageByPeer(msg.CID);
                        if (item == null) {
                            return;
                        }
                        if (msg.query == TLQuery.FORWARD && msg.seq < item.subscriber.sentAt) {
                            ChatManager.this.retryFetch(msg.CID, msg);
                        }
                        return;
                    }
                    final Msgs convHistoryFarTime = (Msgs) response;
                    final long cid = msg.CID;
                    if (convHistoryFarTime.msgs.size() == 0) {
                        // An empty page is still saved (with a null list), so the completion path
                        // runs, and the conversation is flushed to free its fetch slot.
                        ChatManager.this.saveFetchedMessages(null, convHistoryFarTime, msg, isManual);
                        ChatManager.this.flushConversation(cid);
                        if (msg.query == TLQuery.BACKWARD) {
                            ChatManager.this.retryFetch(msg.CID, msg);
                            return;
                        }
                        ConversationItem item = ChatManager.this.findMessageByPeer(msg.CID);
                        if (item == null) {
                            return;
                        }
                        if (msg.query == TLQuery.FORWARD && msg.seq < item.subscriber.sentAt) {
                            ChatManager.this.retryFetch(msg.CID, msg);
                        }
                        return;
                    }
                    final List<ChatMessage> messages = new ArrayList<>();
                    for (final Msg message : convHistoryFarTime.msgs) {
                        final Msg msgQ = unwrapMsg(message);
                        MessageSender2.getInstance();
                        // Conversion is asynchronous; each result is appended to the shared list.
                        MessageSender2.buildStoredMessage(cid, msgQ, ChatMessage.getDirection(msgQ.msgInfo.senderIID), new Callback2<ChatMessage>() {
                            public void onResult(ChatMessage chatMessage) {
                                messages.add(chatMessage);
                                // The save runs once, from whichever callback brings the list up
                                // to the reply's size; if one conversion never calls back, the
                                // page is not saved.
                                if (messages.size() == convHistoryFarTime.msgs.size()) {
                                    ChatManager.this.saveFetchedMessages(messages, convHistoryFarTime, msg, isManual);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFlush() {
                    if (msg.query == TLQuery.BACKWARD) {
                        ChatManager.this.retryFetch(msg.CID, msg);
                        return;
                    }
                    ConversationItem item = ChatManager.this.findMessageByPeer(msg.CID);
                    if (item == null) {
                        return;
                    }
                    if (msg.query == TLQuery.FORWARD && msg.seq < item.subscriber.sentAt) {
                        ChatManager.this.retryFetch(msg.CID, msg);
                    }
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Marks the manager SYNCED and stores ownerIID under convSyncTime. It pops the head of
     * NetworkManager's pendingSyncTasks only when that head equals 1, retries pending outgoing
     * messages, and reloads the pending seen, receipt and delete requests stored under KIND_ONE so
     * they are sent again.
     */
    public final void onSyncCompleted(Long ownerIID) {
        Main.logger.debug("chat sync completed");
        syncState = SyncState.SYNCED;
        PreferenceScope.OTHER.putLong("convSyncTime", ownerIID.longValue());
        if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0).intValue() == 1) {
            NetworkManager.getInstance().pendingSyncTasks.remove(0);
        }
        MessageSender2.getInstance().retryPendingMessages();
        MessageSender2 sender = MessageSender2.getInstance();
        PendingChatStore.loadPendingRequests(Notification2.NotificationKind.KIND_ONE, new ConversationCursorCallback(sender));
    }

    /**
     * Returns a Msg whose body can be decoded. Encrypted bodies are decrypted with the shared key
     * when the sender's key exchange is KEY_PART_EXCHANGED and the message targets this app id; a
     * failure, or a message meant for another app id, becomes a SECRET placeholder. With no key
     * exchange params or another state, the body is passed on unchanged to the decode check.
     */
    static Msg unwrapMsg(Msg msg) {
        ByteString msgBody = msg.msgBody;
        MsgInfo info = msg.msgInfo;
        SecurityInfo senderInfo = msg.msgInfo.securityInfo;
        if (senderInfo != null) {
            DFFieldParams params = KeyExchangeManager.getInstance().getFieldParams(msg.msgInfo.senderIID.longValue());
            if (params != null && params.state == DFState.KEY_PART_EXCHANGED) {
                if (senderInfo.recipientAppID != null && senderInfo.recipientAppID.equals(UserAccount.getInstance().appId)) {
                    String key = KeyExchangeManager.getInstance().getSharedKey(msg.msgInfo.senderIID.longValue());
                    try {
                        byte[] decryptedMsg = CryptoUtil.decrypt(msgBody.toByteArray(), key);
                        msgBody = ByteString.of(decryptedMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        info = toSecretInfo(info);
                        msgBody = secretPlaceholder();
                    }
                } else {
                    info = toSecretInfo(info);
                    msgBody = secretPlaceholder();
                }
            }
        }
        try {
            // The decoded result is discarded; decoding only checks that the body parses.
            MsgBody.ADAPTER.decode(msgBody);
        } catch (Exception e) {
            // bodies that cannot be decoded are shown as secret messages
            info = toSecretInfo(info);
            msgBody = secretPlaceholder();
        }
        return new Msg(info, msgBody);
    }

    /**
     * Encodes a MsgBody whose only set field is an empty SecretMsg, in the last constructor
     * position.
     */
    private static ByteString secretPlaceholder() {
        SecretMsg secretMsg = new SecretMsg();
        MsgBody body = new MsgBody(null, null, null, null, null, null, null, null, null, null, null, secretMsg);
        byte[] secretBody = MsgBody.ADAPTER.encode(body);
        return ByteString.of(secretBody);
    }

    /**
     * Copies every field, including unknown ones, and changes only the type to SECRET.
     */
    private static MsgInfo toSecretInfo(MsgInfo msgInfo) {
        msgInfo = new MsgInfo(msgInfo.CID, msgInfo.senderIID, msgInfo.recipientIID, msgInfo.timestamp, msgInfo.seq, MsgType.SECRET, msgInfo.appScopeID, msgInfo.forwardInfo, msgInfo.securityInfo, msgInfo.unknownFields());
        return msgInfo;
    }

    /**
     * Handles one live message. It drops messages older than the cached readAt and buffers them
     * while the manager is IDLE or the CID is being fetched. It reports a socket disconnection on
     * a gap beyond board.maxId + 1 and applies the message when it directly follows sentAt; other
     * in-range messages are buffered. Each exit releases pendingLatch through onComplete or hands
     * it to IncomingMessageCallback.
     */
    public final void receiveMsg(Msg msg, boolean isOld) {
        msg = unwrapMsg(msg);

        final Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                pendingLatch.release();
            }
        };
        msgSyncLock.lock();
        try {
            Long iid = ConvUtils.getOtherIID(msg);
            initLatch.await();
            pendingLatch.acquire();
            ConversationItem item = convMap.get(iid);
            if (item != null) {
                // Example: readAt 50 and seq 48 drop the message; seq 50 goes on to the checks
                // below.
                if (item.subscriber.readAt > msg.msgInfo.seq) {
                    onComplete.run();
                    return;
                }
            }
            // isOld messages skip the IDLE buffering, but any message is buffered while its CID is
            // in convByCid.
            if ((!isOld && syncState == SyncState.IDLE) || !isNotCached(msg.msgInfo.CID)) {
                msgLock.lock();
                try {
                    // If the sync finished meanwhile and nothing is fetching this CID, the message
                    // is handled again directly; onComplete runs first so the nested call's
                    // acquire is balanced.
                    if (syncState == SyncState.SYNCED && isNotCached(msg.msgInfo.CID)) {
                        onComplete.run();
                        receiveMsg(msg, false);
                        return;
                    }
                    List<Msg> buffer = bufferedMsgs.get(msg.msgInfo.CID);
                    if (buffer == null) {
                        buffer = new ArrayList<>();
                    }
                    if (item != null) {
                        item.board.setMaxId(msg.msgInfo.seq);
                    }
                    buffer.add(msg);
                    bufferedMsgs.put(msg.msgInfo.CID, buffer);
                    onComplete.run();
                } finally {
                    msgLock.unlock();
                }
                return;
            }
            // Example: maxId 10 and seq 12 mean a message was missed, so ConnectionManager is told
            // of a socket disconnection and this message is dropped.
            if (item != null && item.board.maxId + 1 < msg.msgInfo.seq) {
                ConnectionManager.getInstance().notifySocketDisconnection();
                onComplete.run();
                return;
            }
            // Applies the message directly when the peer is unknown or the seq is exactly sentAt +
            // 1, for example sentAt 41 and seq 42.
            if (item == null || item.subscriber.sentAt + 1 == msg.msgInfo.seq.longValue()) {
                if (item != null) {
                    item.board.setMaxId(msg.msgInfo.seq);
                }
                if (item == null) {
                    final Callback2<ContactEntity> callback = new Callback2<ContactEntity>() {
                        public void onResult(ContactEntity contact) {
                            if (contact == null || contact.userId.longValue() != UserAccount.getInstance().myContact.userId.longValue()) {
                                ContactManager.getInstance().updateContact(contact, false, null);
                            }
                        }
                    };
                    // An unknown peer's contact is loaded first; IncomingMessageCallback continues
                    // with the message and owns the onComplete call from here.
                    ContactManager.getInstance().loadContact(iid, new IncomingMessageCallback(this, iid, msg, callback, onComplete));
                    return;
                }
                MessageSender2.getInstance().resendMsg(msg);
                item.board.setMaxId(msg.msgInfo.seq);
                item.subscriber.sentAt = msg.msgInfo.seq;
                item.subscriber.readAt = msg.msgInfo.seq;
                item.subscriber.fileSize = msg.msgInfo.timestamp;
                // A draft keeps its own preview text, type and state; only the sequence marks and
                // timestamp move.
                if (item.subscriber.state != ChatMessage.Status.DRAFT) {
                    item.subscriber.state = ConvUtils.getDirection(msg);
                    item.subscriber.text = ConvUtils.getPreviewText(msg);
                    item.subscriber.type = msg.msgInfo.type;
                }
                if (msg.msgInfo.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                    item.subscriber.deliveredAt = msg.msgInfo.seq;
                }
                // Messages from the peer are marked seen when that chat is open in
                // MessageRepository, otherwise only as received.
                if (msg.msgInfo.senderIID.longValue() != UserAccount.getInstance().myContact.userId.longValue()) {
                    if (MessageRepository.getInstance().userIid == iid) {
                        sendSeen(msg.msgInfo.CID, iid, false);
                    } else {
                        sendRecv(msg.msgInfo.CID, iid, false);
                    }
                }
                // Pulls any directly following ids out of board.ids before the update is published
                // and saved.
                advanceReadSeq(item);
                updateConversation(item, true);
                ChatStore.saveChat(item.subscriber, null);
                onComplete.run();
                return;
            }
            // Reached for a seq above sentAt + 1 but no more than maxId + 1, for example sentAt
            // 41, maxId 43 and seq 44; it waits in the buffer for flushConversation.
            msgLock.lock();
            try {
                List<Msg> buffer = bufferedMsgs.get(msg.msgInfo.CID);
                if (buffer == null) {
                    buffer = new ArrayList<>();
                }
                item.board.setMaxId(msg.msgInfo.seq);
                buffer.add(msg);
                bufferedMsgs.put(msg.msgInfo.CID, buffer);
            } finally {
                item.board.setMaxId(msg.msgInfo.seq);
                msgLock.unlock();
                onComplete.run();
            }
        } catch (InterruptedException e) {
            Main.logger.warn(e);
            // An interrupted wait drains pendingLatch so no later waiter stays blocked on this
            // message.
            pendingLatch.drain();
        } finally {
            msgSyncLock.unlock();
        }
    }

    /**
     * Loads the contact for msg.seq; OutgoingTextCallback resolves the conversation and calls
     * onSuccess.
     */
    public final void resolveConversation(final Message2 msg, final Callback2<ConversationItem> onSuccess) {
        Callback2<ContactEntity> callback = new OutgoingTextCallback(this, msg, onSuccess);
        ContactManager.getInstance().loadContact(msg.seq, callback);
    }

    /**
     * A key part arrived for a conversation that is not known here yet: the peer's contact is
     * loaded, then the conversation is fetched and built with the key exchange state.
     */
    public final void generateMessage(Long cid, Long iid, DFFieldParams fieldParams) {
        ContactManager.getInstance().loadContact(iid, new ConvFetchCallback(this, iid, cid, fieldParams, new Callback2<ContactEntity>() {
            @Override
            public void onResult(ContactEntity contact) {
            }
        }));
    }

    /**
     * Asks the server to create or fetch a conversation for cid through NewConvTask on the
     * background pool. It does nothing when a pending record exists, calling onSuccess only if
     * that record's parentId is above the current time in milliseconds. It also does nothing,
     * without calling onSuccess, when the cached entry's parentId is above the current time.
     */
    public final void requestConvSync(final long cid, ConvRelation relation, final Callback2<Void> onSuccess) {
        if (sendingInfos.get(cid) != null) {
            if (sendingInfos.get(cid).parentId > System.currentTimeMillis() && onSuccess != null) {
                onSuccess.onResult(null);
            }
            return;
        }
        ConversationItem item = convMap.get(cid);
        if (item != null && item.subscriber.parentId > System.currentTimeMillis()) {
            return;
        }
        BackgroundTaskExecutor.backgroundPool.submit(new NewConvTask(this, cid, relation, onSuccess));
    }

    public final void setFocused(long cid, boolean focused) {
        // Queues ChatManager$20 at priority 1 with both arguments.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new ChatManager$20(this, focused, cid));
    }

    /**
     * Sends the user's settings for one peer. A Done reply calls onSuccess; any other reply or a
     * flush posts a failure alert. Without a cached conversation whose parentId is at or above the
     * current time in milliseconds, it first goes through requestConvSync and sends with the
     * pending record's parentId once that completes.
     */
    public final void updatePeerSetting(final long iid, final PeerSetting peerSetting, final Callback2<Void> onSuccess) {
        final MessageSender callback = new MessageSender() {
            public void send(Message message, Runnable onComplete) {
                onComplete.run();
                if (!(message instanceof Done)) {
                    AlertMessage.postConversationSettingFailure(iid);
                    return;
                }
                onSuccess.onResult(null);
            }

            public void onFlush() {
                AlertMessage.postConversationSettingFailure(iid);
            }
        };
        ConversationItem item = getMessage(iid);
        if (item == null || item.subscriber.parentId < System.currentTimeMillis()) {
            Callback2<Void> completion = new Callback2<Void>() {
                public void onResult(Void ignore) {
                    // No request is sent when the sync completes without a pending record for the
                    // peer.
                    if (sendingInfos.get(iid) != null) {
                        Message2 info = sendingInfos.get(iid);
                        SetPeerSetting peerSettingMsg = new SetPeerSetting(info.parentId, peerSetting);
                        try {
                            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(peerSettingMsg, MessageTypeRegistry.getTypeCode(SetPeerSetting.class).shortValue(), callback));
                        } catch (InterruptedException e) {
                            Main.logger.error(e);
                        }
                    }
                }
            };
            requestConvSync(iid, ConvRelation.PNO, completion);
        } else {
            SetPeerSetting peerSettingMsg = new SetPeerSetting(item.subscriber.parentId, peerSetting);
            try {
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(peerSettingMsg, MessageTypeRegistry.getTypeCode(SetPeerSetting.class).shortValue(), callback));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Runs on the background pool. Under convLock it moves deliveredAt and readAt up to sentAt,
     * builds a SeenMsg up to sentAt and stores a pending record unless this is a retry. It then
     * updates and saves the chat and sends the message; a Done reply deletes the pending record,
     * and other replies leave it for onSyncCompleted to reload.
     */
    public final void sendSeen(final long cid, final long iid, final boolean retry) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            public Void call() throws Exception {
                final ArrayList<Notification2> pendingSeens = new ArrayList<>();
                convLock.lock();
                final ConversationItem entry;
                final SeenMsg msg;
                try {
                    entry = ChatManager.this.convMap.get(iid);
                    if (entry == null) {
                        return null;
                    }
                    entry.subscriber.deliveredAt = entry.subscriber.sentAt;
                    entry.subscriber.readAt = entry.subscriber.sentAt;
                    msg = new SeenMsg(cid, entry.subscriber.sentAt);
                    pendingSeens.add(new Notification2(null, String.valueOf(entry.subscriber.sentAt), cid, Notification2.NotificationKind.KIND_ONE, 0));
                    if (!retry) {
                        PendingChatStore.savePendingRequests(pendingSeens);
                    }
                } finally {
                    ChatManager.this.convLock.unlock();
                }
                updateConversation(entry, true);
                ChatStore.saveChat(entry.subscriber, null);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(SeenMsg.class).shortValue(), new MessageSender() {
                    public void send(Message response, Runnable onComplete) {
                        onComplete.run();
                        if (!(response instanceof Done)) {
                            return;
                        }
                        PendingChatStore.deletePendingRequests(pendingSeens);
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Same flow as sendSeen, at priority 0, but with RecvMsg: only readAt moves, a different
     * pending record is stored, and the chat is saved only on the first attempt.
     */
    protected final void sendRecv(final long cid, final long iid, final boolean retry) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(0, new Callable<Void>() {
            public Void call() throws Exception {
                final ArrayList<Notification2> pendingSeens = new ArrayList<>();
                convLock.lock();
                final ConversationItem entry;
                final RecvMsg msg;
                try {
                    entry = ChatManager.this.convMap.get(iid);
                    if (entry == null) {
                        return null;
                    }
                    entry.subscriber.readAt = entry.subscriber.sentAt;
                    msg = new RecvMsg(cid, entry.subscriber.sentAt);
                    pendingSeens.add(new Notification2(null, String.valueOf(entry.subscriber.sentAt), cid, Notification2.NotificationKind.KIND_ONE, 1));
                    if (!retry) {
                        PendingChatStore.savePendingRequests(pendingSeens);
                    }
                } finally {
                    ChatManager.this.convLock.unlock();
                }
                updateConversation(entry, true);
                if (!retry) {
                    ChatStore.saveChat(entry.subscriber, null);
                }
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(RecvMsg.class).shortValue(), new MessageSender() {
                    public void send(Message response, Runnable onComplete) {
                        onComplete.run();
                        if (!(response instanceof Done)) {
                            return;
                        }
                        PendingChatStore.deletePendingRequests(pendingSeens);
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Deletes history for a conversation found by CID up to sentAt. Under convLock it drops
     * key-exchange data when a payload exists and stores a pending DelConv record, clearing
     * notifications on the first attempt. It removes the conversation completely when sentAt
     * equals the cached last seq, then deletes stored messages and holes up to sentAt. The DelConv
     * request follows, and a Done reply deletes the pending record.
     */
    public final void deleteConversation(final long conversationId, final Long sentAt, final boolean retry) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            public Void call() throws Exception {
                final ConversationItem item;
                final ArrayList<Notification2> pendingDeletions = new ArrayList<>();
                convLock.lock();
                final DelConv msg;
                try {
                    item = findMessageByPeer(conversationId);
                    if (item == null) {
                        return null;
                    }
                    if (item.subscriber != null) {
                        if (item.subscriber.payload != null) {
                            KeyExchangeManager.getInstance().clean(item.subscriber.seq, null);
                        }
                    }
                    msg = new DelConv(conversationId, sentAt);
                    pendingDeletions.add(new Notification2(null, String.valueOf(sentAt), conversationId, Notification2.NotificationKind.KIND_ONE, 3));
                    if (!retry) {
                        PendingChatStore.savePendingRequests(pendingDeletions);
                        NotificationGenerator.getInstance().clearByComponent(item.subscriber.seq, Conversation2.ConversationType.CHAT);
                    }
                    // Example: cached sentAt 90 and a delete up to 90 remove the whole
                    // conversation; a delete up to 60 keeps it and trims only older messages.
                    if (item.subscriber.sentAt == sentAt.longValue()) {
                        removeConversation(conversationId, item.contact.userId);
                        WriteQueue.queue.putSafely(new DeleteChatRunnable(conversationId));
                    }
                    MessageDao.deleteMessagesUpToSeq(conversationId, sentAt);
                    HoleTable.trimBefore(conversationId, sentAt);
                } finally {
                    convLock.unlock();
                }
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(DelConv.class).shortValue(), new MessageSender() {
                    public void send(Message response, Runnable onComplete) {
                        onComplete.run();
                        if (!(response instanceof Done)) {
                            return;
                        }
                        PendingChatStore.deletePendingRequests(pendingDeletions);
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Fetches a peer's last activity; iid 0 returns without calling the callback. On a
     * LastActivity reply the text is the online string when the peer is in the foreground, else a
     * formatted last-seen time, and it goes both to the callback and to an EventBus event. Other
     * replies are ignored.
     */
    public final void fetchLastOnline(final Context context, final long iid, final Callback2<String> callback) {
        if (iid == 0) {
            return;
        }
        GetLastActivity msg = new GetLastActivity(iid);
        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(GetLastActivity.class).shortValue(), new MessageSender() {
                public void send(Message response, Runnable onComplete) {
                    onComplete.run();
                    if (!(response instanceof LastActivity)) {
                        return;
                    }
                    LastActivity activity = (LastActivity) response;
                    String status;
                    if (activity.isForeground) {
                        status = context.getString(R.string.time_online);
                    } else {
                        status = TimeFormatter.formatLastSeen(context, activity.currentTimestamp, activity.lastTimestamp);
                    }
                    callback.onResult(status);
                    EventBus.getDefault().post(new TimestampedText(iid, status));
                }
            }));
        } catch (InterruptedException e2) {
            Main.logger.error(e2);
        }
    }

    /**
     * Applies the server's mute and block settings for one conversation. It saves the mute
     * setting, updates the block list and posts a block-state event even when the peer has no
     * cached entry; a cached entry also gets the new mute setting and an update. A null Conv does
     * nothing.
     */
    public final void applyConvSettings(Conv info) {
        if (info == null) {
            return;
        }
        Long iid = ConvUtils.getOtherPeer(info).IID;
        ConversationItem entry = convMap.get(iid);
        convLock.lock();
        try {
            PeerSetting peerSetting = ConvUtils.getSelfPeer(info).setting;
            MuteSetting muteSetting = new MuteSetting(iid);
            muteSetting.policy = peerSetting.muteState.policy;
            // Seconds are rounded up to whole hours, and no duration gives -1. Example: 5400 s
            // gives 1 + 1 = 2 hours, 7200 s gives exactly 2.
            muteSetting.muteHours = peerSetting.muteState.muteSecs == null ? -1 : peerSetting.muteState.muteSecs.intValue() / 3600 + (peerSetting.muteState.muteSecs.intValue() % 3600 == 0 ? 0 : 1);
            ConvSettingDao.saveConvSetting(muteSetting);
            if (peerSetting.blockState) {
                BlockListDao.insertBlocked(new Long[]{iid});
            } else {
                BlockListDao.removeBlocked(iid, new Callback2<Void>() {
                    public void onResult(Void result) {

                    }
                });
            }
            EventBus.getDefault().post(new NullableFlag(iid, peerSetting.blockState));
            if (entry == null) {
                return;
            }
            entry.mute = muteSetting;
        } finally {
            convLock.unlock();
        }
        updateConversation(entry, true);
    }

    /**
     * Stores the key exchange parameters, encoded, on the cached entry, or clears them when the
     * Conv has none; peers without a cached entry are skipped.
     */
    private void applyDfParams(Conv info) {
        convLock.lock();
        try {
            Peer otherPeer = ConvUtils.getOtherPeer(info);
            ConversationItem entry = convMap.get(otherPeer.IID);
            if (entry == null) {
                return;
            }
            entry.subscriber.payload = info.dfFieldParams == null ? null : DFFieldParams.ADAPTER.encode(info.dfFieldParams);
        } finally {
            convLock.unlock();
        }
    }

    /**
     * Copies the server's sequence marks onto the cached entry for the peer: lastSeq into sentAt
     * and board.maxId, the user's seen, received and first into deliveredAt, readAt and expiresAt,
     * and the peer's received and seen into editedAt and pinnedAt.
     */
    private void applyConvState(Conv info) {
        convLock.lock();
        try {
            Peer otherPeer = ConvUtils.getOtherPeer(info);
            Peer selfPeer = ConvUtils.getSelfPeer(info);
            ConversationItem entry = convMap.get(otherPeer.IID);
            if (entry == null) {
                return;
            }
            entry.subscriber.sentAt = info.lastSeq;
            entry.subscriber.deliveredAt = selfPeer.seq.seen;
            entry.subscriber.readAt = selfPeer.seq.received;
            // Stored holes before the new first seq are trimmed only when first has changed.
            if (entry.subscriber.expiresAt != selfPeer.seq.first.longValue()) {
                HoleTable.trimBefore(entry.subscriber.parentId, selfPeer.seq.first);
            }
            entry.subscriber.expiresAt = selfPeer.seq.first;
            entry.board.setMaxId(info.lastSeq);
            entry.subscriber.editedAt = otherPeer.seq.received;
            entry.subscriber.pinnedAt = otherPeer.seq.seen;
        } finally {
            convLock.unlock();
        }
    }

    /**
     * Moves sentAt and readAt forward through board.ids while the head id is exactly the next seq.
     * Example: sentAt 10 and ids [11, 12, 14] end with sentAt 12 and ids [14], leaving the state
     * alone. State becomes SENT only when the loop consumes the last id.
     */
    private static void advanceReadSeq(ConversationItem entry) {
        do {
            if (entry == null) {
                return;
            }
            if (entry.board.ids.size() == 0) {
                return;
            }
            if (entry.subscriber.sentAt + 1 != entry.board.ids.get(0)) {
                return;
            }
            long nextId = entry.board.ids.get(0);
            entry.subscriber.sentAt = nextId;
            entry.subscriber.readAt = nextId;
            entry.board.ids.remove(0);
        } while (entry.board.ids.size() != 0);
        entry.subscriber.state = ChatMessage.Status.SENT;
    }

    /**
     * Handles the peer's delivery receipt; the user's own receipts are ignored. Outside a fetch it
     * sets editedAt on the cached entry found by sender id and saves it; during a fetch the seq is
     * stored in recvStates for flushConversation to merge.
     */
    public final void onRecv(Recv msg) {
        recvLock.lock();
        try {
            if (msg.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                return;
            }
            if (isNotCached(msg.CID)) {
                ConversationItem item = ChatManager.getInstance().getMessage(msg.senderIID);
                if (item == null) {
                    return;
                }
                item.subscriber.editedAt = msg.seq;
                updateConversation(item, true);
                ChatStore.saveChat(item.subscriber, null);
            } else {
                ConversationTimes state = recvStates.get(msg.CID);
                if (state == null) {
                    state = new ConversationTimes();
                }
                state.lastRead = msg.seq;
                recvStates.put(msg.CID, state);
            }
        } finally {
            recvLock.unlock();
        }
    }

    /**
     * Handles seen marks from either side. The user's own seen goes to deliveredAt or
     * lastActivity, the peer's to pinnedAt or lastSent, applied directly outside a fetch or kept
     * in recvStates during one. Notifications for the peer are cleared in every case.
     */
    public final void onSeen(Seen msg) {
        recvLock.lock();
        try {
            if (isNotCached(msg.CID)) {
                long iid = ConvUtils.getOtherIID(msg);
                ConversationItem item = ChatManager.getInstance().getMessage(iid);
                if (item == null) {
                    return;
                }
                if (msg.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                    item.subscriber.deliveredAt = msg.seq;
                } else {
                    item.subscriber.pinnedAt = msg.seq;
                }
                updateConversation(item, true);
                ChatStore.saveChat(item.subscriber, null);
            } else {
                ConversationTimes state = recvStates.get(msg.CID);
                if (state == null) {
                    state = new ConversationTimes();
                }
                if (msg.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                    state.lastActivity = msg.seq;
                } else {
                    state.lastSent = msg.seq;
                }
                recvStates.put(msg.CID, state);
            }
            NotificationGenerator.getInstance().clearByComponent(ConvUtils.getOtherIID(msg), Conversation2.ConversationType.CHAT);
        } finally {
            recvLock.unlock();
        }
    }

    /**
     * Merges receipts saved during a fetch, never moving a mark backwards. deliveredAt is also
     * capped at readAt. Example: readAt 50, deliveredAt 40 and lastActivity 60 give min(50,
     * max(40, 60)) = 50.
     */
    protected static void applyRecvState(Long iid, ConversationTimes state) {
        if (state == null) {
            return;
        }
        ConversationItem item = ChatManager.getInstance().getMessage(iid);
        if (item == null) {
            return;
        }
        item.subscriber.deliveredAt = Math.min(item.subscriber.readAt, Math.max(item.subscriber.deliveredAt, state.lastActivity));
        item.subscriber.pinnedAt = Math.max(item.subscriber.pinnedAt, state.lastSent);
        item.subscriber.editedAt = Math.max(item.subscriber.editedAt, state.lastRead);
        ChatManager.getInstance().updateConversation(item, true);
        ChatStore.saveChat(item.subscriber, null);
    }

    /**
     * Sends a manual history request of 20 messages for the range in data: FORWARD from startSeq,
     * BACKWARD from endSeq up to startSeq, or FLASHBACK from ownerIID within the range. FLASHBACK
     * requests are also kept in flashbackRequests for retryFetch.
     */
    public final void requestHistory(final Long ownerIID, final ConversationData data, final TLQuery type) {
        GetMsgTL msg = null;
        switch (type) {
            case FORWARD:
                msg = new GetMsgTL(data.cid, type, data.startSeq, null, data.endSeq, 20);
                break;
            case BACKWARD:
                msg = new GetMsgTL(data.cid, type, data.endSeq, data.startSeq, null, 20);
                break;
            case FLASHBACK:
                msg = new GetMsgTL(data.cid, type, ownerIID, data.startSeq, data.endSeq, 20);
                flashbackRequests.add(new ConversationRef(data, ownerIID));
                break;
            default:
                break;
        }
        lastFetches.put(data.cid, msg);
        getInstance().sendFetch(msg, true);
    }

    /**
     * Processes the conversations from the last sync after the cache is loaded. Conversations with
     * no history to fetch, or whose cached sentAt already equals lastSeq, get their params, marks
     * and settings applied and saved right away. New conversations, and ones whose sentAt differs,
     * are collected for fetching. The sync completes at once when nothing needs fetching;
     * otherwise the state becomes PARTIAL and the collected conversations are fetched.
     */
    final void applySyncedConvs() {
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
        List<Conv> changedConvs = new ArrayList<>();
        for (Conv info : pendingConvs) {
            Long iid = ConvUtils.getOtherPeer(info).IID;
            // a conversation whose first sequence is its last one has no history to fetch
            if (ConvUtils.getSelfPeer(info).seq.first.intValue() == info.lastSeq.longValue()) {
                // A conversation not cached yet that has no history only gets its mute and block
                // settings.
                if (convMap.get(iid) == null) {
                    applyConvSettings(info);
                    continue;
                }
                applyDfParams(info);
                applyConvState(info);
                applyConvSettings(info);
                ChatStore.saveChats(new ChatManager$3(this, iid), null);
                updateConversation(convMap.get(iid), true);
                // Confirms the key part only when the user started the exchange from this app id
                // and the exchange waits for that confirmation.
                if (info.dfFieldParams != null && info.dfFieldParams.starter.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()
                        && info.dfFieldParams.starter.appId.intValue() == UserAccount.getInstance().appId
                        && info.dfFieldParams.state == DFState.WAITING_FOR_STARTER_KEY_PART_CONFIRMATION) {
                    KeyExchangeManager.getInstance().confirmKeyPart(info.CID.longValue(), info.dfFieldParams);
                }
                continue;
            }
            if (convMap.get(iid) == null) {
                changedConvs.add(info);
                continue;
            }
            if (convMap.get(iid).subscriber.sentAt != info.lastSeq.longValue()) {
                changedConvs.add(info);
                continue;
            }
            applyDfParams(info);
            applyConvState(info);
            applyConvSettings(info);
            ChatStore.saveChats(new ChatManager$4(this, iid), null);
            updateConversation(convMap.get(iid), true);
            if (info.dfFieldParams != null && info.dfFieldParams.starter.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()
                    && info.dfFieldParams.starter.appId.intValue() == UserAccount.getInstance().appId
                    && info.dfFieldParams.state == DFState.WAITING_FOR_STARTER_KEY_PART_CONFIRMATION) {
                KeyExchangeManager.getInstance().confirmKeyPart(info.CID.longValue(), info.dfFieldParams);
            }
        }
        pendingConvs.clear();
        Main.logger.debug("syncState is synced");
        if (changedConvs.size() == 0) {
            onSyncCompleted(getInstance().ownerIID);
            return;
        }
        syncState = SyncState.PARTIAL;
        fetchConversations(changedConvs);
    }

    /**
     * Stores the converted page, or nothing for a null list; MessageSyncCallback continues with
     * the state update and the next step.
     */
    final void saveFetchedMessages(List<ChatMessage> messages, Msgs msgs, GetMsgTL request, boolean isManual) {
        MessageDao.insertMessages(messages, new MessageSyncCallback(this, messages, request, msgs, isManual));
    }

    /**
     * Requests one conversation by CID; ConvNetworkCallback handles the reply and passes the
     * result to callback.
     */
    final void fetchConv(Long cid, Callback2 callback) {
        GetConv request = new GetConv(cid);
        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry.getTypeCode(GetConv.class).shortValue(), new ConvNetworkCallback(this, callback)));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Runs after a fetched page is stored, only when the peer has a cached entry. It posts list
     * events, reapplies the synced settings and picks the next step. That step is another forward
     * page while the cache is behind lastSeq, else a flush for a sync fetch, else a retry for a
     * manual fetch of a chat that is not open. Example: lastSeq 100 and a page ending at 60 with
     * sentAt 60 request 61 to 100 next.
     */
    final void onMessagesSaved(long iid, long cid, Msg lastMsg, GetMsgTL request, boolean isManual, List<ChatMessage> messages) {
        ConversationItem entry = getMessage(iid);
        if (entry != null) {
            if (MessageRepository.getInstance().userIid == iid) {
                // The per-chat event is posted only when this chat is the one MessageRepository
                // has open.
                EventBus.getDefault().post(new ItemListWithId(messages, iid));
            }
            EventBus.getDefault().post(new ItemListWithCount(messages, Conversation2.ConversationType.CHAT.ordinal()));
            Conv info = convByCid.get(cid);
            getInstance().applyConvSettings(info);
            if (lastMsg != null && info != null && request.query == TLQuery.FORWARD && entry.subscriber.sentAt < info.lastSeq) {
                GetMsgTL next = new GetMsgTL(cid, TLQuery.FORWARD, lastMsg.msgInfo.seq.longValue() + 1L, null, info.lastSeq, 30);
                // The follow-up page takes over the CID's active slot, so the fetch count does not
                // change.
                activeFetches.put(cid, next);
                sendFetch(next, isManual);
            } else if (!isManual) {
                flushConversation(cid);
            } else if (isManual && MessageRepository.getInstance().userIid != iid) {
                retryFetch(cid, request);
            }
            NotificationGenerator.getInstance().notifyNewMessages(messages == null ? new ArrayList<ChatMessage>() : new ArrayList<>(messages), Conversation2.ConversationType.CHAT);
        }
    }

    /**
     * Copies the result of a fetched page onto the cached entry. The last message's seq becomes
     * maxId, sentAt and readAt, and deliveredAt is capped at that seq. Example: seen 70 and last
     * seq 60 give deliveredAt 60. The Conv's peer marks and first seq are applied when present.
     * Absent key params leave the stored payload unchanged, unlike applyDfParams, which clears it.
     */
    static void applyFetchedState(ConversationItem entry, Msg lastMsg, Conv info) {
        if (lastMsg != null) {
            entry.board.setMaxId(lastMsg.msgInfo.seq);
            entry.subscriber.sentAt = lastMsg.msgInfo.seq;
            entry.subscriber.readAt = lastMsg.msgInfo.seq;
            if (info != null) {
                Peer selfPeer = ConvUtils.getSelfPeer(info);
                if (entry.subscriber.expiresAt != selfPeer.seq.first.longValue()) {
                    HoleTable.trimBefore(entry.subscriber.parentId, selfPeer.seq.first);
                }
                entry.subscriber.expiresAt = selfPeer.seq.first;
                entry.subscriber.deliveredAt = Math.min(selfPeer.seq.seen.longValue(), lastMsg.msgInfo.seq.longValue());
            }
        }
        if (info != null) {
            Peer otherPeer = ConvUtils.getOtherPeer(info);
            entry.subscriber.editedAt = otherPeer.seq.received;
            entry.subscriber.pinnedAt = otherPeer.seq.seen;
            if (info.dfFieldParams != null) {
                entry.subscriber.payload = DFFieldParams.ADAPTER.encode(info.dfFieldParams);
            }
        }
        if (lastMsg != null) {
            entry.subscriber.fileSize = lastMsg.msgInfo.timestamp;
            // Drafts keep their own preview text, type and state; only the timestamp moves.
            if (entry.subscriber.state != ChatMessage.Status.DRAFT) {
                entry.subscriber.text = ConvUtils.getPreviewText(lastMsg);
                entry.subscriber.type = lastMsg.msgInfo.type;
                entry.subscriber.state = ConvUtils.getDirection(lastMsg);
            }
        }
    }

    /**
     * Integer constants for syncState. IDLE buffers non-old live messages, PARTIAL is set while
     * changed conversations are fetched, and SYNCED is set by onSyncCompleted.
     */
    public static final class SyncState {
        public static final int IDLE = 1;
        public static final int PARTIAL = 2;
        public static final int SYNCED = 3;
        private static final int[] values = {IDLE, PARTIAL, SYNCED};

        protected SyncState() {
        }
    }
}
