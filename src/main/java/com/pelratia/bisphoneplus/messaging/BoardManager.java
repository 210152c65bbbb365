/*
 * Keeps the client's cache of boards (groups and channels) and drives each board request to the
 * server: creating, editing info and images, settings, closing, reopening, deleting, joining,
 * leaving, ignoring invites, muting and the read sequence. One instance holds boardCache plus the
 * sorted groupBoards and channelBoards lists and their unread counters, all under cacheLock. Most
 * actions take a SubscriberInfo from getBoard, change it, pass it back through updateBoard and
 * save it through the DAOs, then queue a request whose reply handler moves the board to its final
 * state. Sync runs from syncBoards through the subscription and lapsed-subscription tasks into
 * processSubscriptions, which hands timelines to queueMessageSync; finishBoardSync fills the freed
 * slots and calls onBoardSyncCompleted once none are left. Gap filling goes through
 * requestTimeline and fetchTimeline, where timelineRequests lets one request per board run and
 * resumePendingFlashback starts the next parked flashback.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.event.UnreadCountChangedEvent;
import com.pelratia.bisphoneplus.concurrent.IndexedCounter;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.concurrent.ItemFlag;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.database.store.QueryActiveBoardInfosTask;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore$3;
import com.pelratia.bisphoneplus.database.store.BoardQuery;
import com.pelratia.bisphoneplus.database.store.BoardsByStateQuery;
import com.pelratia.bisphoneplus.database.store.ConvSettingDao;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.database.store.DeleteByChannelTask;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.database.store.PendingChatStore;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.BitUtils;
import com.pelratia.bisphoneplus.model.BoardSubscription;
import com.pelratia.bisphoneplus.model.ChannelLoadMode;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.MemberPermissionFlags;
import com.pelratia.bisphoneplus.model.MessageData;
import com.pelratia.bisphoneplus.model.MessageQuery;
import com.pelratia.bisphoneplus.model.MessageRetriever;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.squareup.wire.Message;

import core.bord.func.Accept;
import core.bord.func.CloseBoard;
import core.bord.func.CreateBoard;
import core.bord.func.Delete;
import core.bord.func.DoBoardInfo;
import core.bord.func.FlashbackMsgTL;
import core.bord.func.Ignore;
import core.bord.func.Leave;
import core.bord.func.ReopenBoard;
import core.bord.func.RetrieveBoard;
import core.bord.func.RetrieveChangedMessages;
import core.bord.func.RetrieveInvitedBoards;
import core.bord.func.RetrieveMsgTL;
import core.bord.func.SetBoardConf;
import core.bord.func.SetMembersPermissions;
import core.bord.func.SetSubscriberSeq;
import core.bord.func.SetSubscriberSetting;
import core.bord.func.Subscribe;
import core.bord.func.UnSubscribe;
import core.bord.type.Board;
import core.bord.type.BoardConf;
import core.bord.type.BoardInfo;
import core.bord.type.BoardInfoChanges;
import core.bord.type.BoardMeta;
import core.bord.type.BoardSeq;
import core.bord.type.BoardState;
import core.bord.type.BoardType;
import core.bord.type.GroupLink;
import core.bord.type.Invited;
import core.bord.type.InvitedBoards;
import core.bord.type.LapsedSubscription;
import core.bord.type.LapsedSubscriptions;
import core.bord.type.MembersPermissions;
import core.bord.type.Msg;
import core.bord.type.Msgs;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.bord.type.SubscriberSetting;
import core.bord.type.SubscriberState;
import core.bord.type.Subscription;
import core.bord.type.SubscriptionType;
import core.comn.type.ActionType;
import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.comn.type.Done;
import core.comn.type.Failure;
import core.comn.type.FailureCode;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.MutePolicy;
import core.comn.type.MuteState;
import core.comn.type.SendingStatus;
import core.conv.type.TLQuery;
import core.misc.func.ReportSpam;
import core.misc.type.SpamType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. It registers itself with BackgroundTaskExecutor as a deactivation
 * listener, and onDeactivated drops the instance, so the next getInstance builds a fresh manager
 * with empty caches and a new load task.
 */
public class BoardManager implements BackgroundTaskExecutor.DeactivationListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile BoardManager instance;

    private final int retryLimit;

    /**
     * Cap on how many boards may have a timeline sync running at once; queueMessageSync and
     * finishBoardSync keep activeSyncIds at or below it and park the rest in queuedSyncIds.
     */
    private final int batchSize;
    /**
     * Starts at one. getBoard, getBoardType, findBoardByPid, loadBoardList and
     * processSubscriptions all block on it, so nothing reads the cache before the count reaches
     * zero.
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Subscriptions collected for the current sync and walked by processSubscriptions. syncBoards
     * clears it only when a sync starts without a cursor, so pages of one run add up. Clearing
     * synchronizes on the list itself.
     */
    final List<Subscription> subscriptions;
    /**
     * Set to IDLE by syncBoards and to SYNCED by onBoardSyncCompleted.
     */
    public int syncStatus;
    /**
     * Time that processSubscriptions and finishBoardSync pass to onBoardSyncCompleted, which
     * stores it under "boardSyncTime".
     */
    public long syncTime;
    /**
     * Guards boardCache, the two board lists and the four counters. It must be reentrant:
     * removeBoard holds it while getBoardType locks it again, and updateBoard can run inside other
     * locked sections.
     */
    final ReentrantLock cacheLock = new ReentrantLock();
    /**
     * Every known board keyed by board id, whatever its lifecycle. removeBoard does not touch it;
     * only a Done reply to deleteBoard removes an entry.
     */
    android.support.v4.util.LongSparseArray<SubscriberInfo> boardCache;
    /**
     * Group boards shown in the list, kept sorted by SubscriberInfo's own ordering after each
     * change. Channel boards live in channelBoards the same way.
     */
    List<SubscriberInfo> groupBoards;
    List<SubscriberInfo> channelBoards;
    /**
     * Invitations collected across the pages of retrieveInvitedBoards before they go to
     * notifyInvitedBoards. It is created on first use, so it starts out null.
     */
    List<Invited> invitedBoards;
    /**
     * Lapsed subscriptions with a positive lapsedAt, gathered by onLapsedSubscriptionsResponse and
     * read by processSubscriptions while the executor is deactivating.
     */
    List<LapsedSubscription> lapsedSubscriptions;
    /**
     * Unread totals for the list badges. The Total fields sum unreadCount over the list, and the
     * Boards fields count the boards whose unreadCount is above zero. updateBoard and removeBoard
     * keep them current.
     */
    public int groupUnreadTotal;
    public int groupUnreadBoards;
    public int channelUnreadTotal;
    public int channelUnreadBoards;
    /**
     * Info edits sent and not yet confirmed, keyed by board id. updateBoardInfo sets status bit 1
     * for the title, 2 for the description, 4 for the avatar and 0x10 for the cover. The reply
     * handler in sendBoardInfo clears those bits and drops the entry once title, content, sender
     * and msgType are all null.
     */
    public android.support.v4.util.LongSparseArray<MessageData> pendingInfos;
    /**
     * One MessageRetriever per board whose timeline is being synced. isNotSynced reports a board
     * as not syncing when it has no entry, and finishBoardSync removes the entry.
     */
    android.support.v4.util.LongSparseArray<MessageRetriever> syncQueue;
    /**
     * Boards whose timeline request is running now, at most batchSize of them.
     */
    private Set<Long> activeSyncIds;
    /**
     * Boards waiting for a free active slot. finishBoardSync promotes one of them each time an
     * active board finishes.
     */
    private Set<Long> queuedSyncIds;
    /**
     * Holds the running timeline request for each board. queueTimelineRequest drops a new request
     * while one is present, requestTimeline parks flashbacks in pendingFlashbacks instead, and
     * resumePendingFlashback removes the entry to free the board.
     */
    private android.support.v4.util.LongSparseArray<Object> timelineRequests;
    /**
     * All three locks are fair, so waiting threads get them in arrival order.
     */
    private final ReentrantLock syncLock;
    private final ReentrantLock messageLock;
    public final ReentrantLock flashbackLock;
    /**
     * Flashback requests parked because their board already had a timeline request running.
     * resumePendingFlashback starts the first one for the board and removes it. Guarded by
     * flashbackLock.
     */
    public List<FlashbackMsgTL> pendingFlashbacks;

    /**
     * Builds the empty cache and lists, then submits BoardLoadTask. Reads from other threads block
     * on initLatch until its count is released.
     */
    private BoardManager() {
        retryLimit = 4;
        batchSize = 5;
        subscriptions = new ArrayList<>();
        syncLock = new ReentrantLock(true);
        messageLock = new ReentrantLock(true);
        flashbackLock = new ReentrantLock(true);

        // Registration lets onDeactivated clear the singleton.
        BackgroundTaskExecutor.getInstance().addListener(this);
        boardCache = new android.support.v4.util.LongSparseArray<>();
        groupBoards = new ArrayList<>();
        channelBoards = new ArrayList<>();
        pendingInfos = new android.support.v4.util.LongSparseArray<>();
        syncQueue = new android.support.v4.util.LongSparseArray<>();
        activeSyncIds = new HashSet<>();
        queuedSyncIds = new HashSet<>();
        timelineRequests = new android.support.v4.util.LongSparseArray<>();
        pendingFlashbacks = new ArrayList<>();

        // Submitted at priority 3 with this manager, after every collection above exists, because
        // the task works on them.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new BoardLoadTask(this));
    }

    /**
     * Double-checked locking on the class object: the unsynchronized check avoids locking once the
     * instance exists, and the second check inside the lock stops two threads from each building a
     * manager.
     */
    public static BoardManager getInstance() {
        if (instance == null) {
            synchronized (BoardManager.class) {
                if (instance == null) {
                    instance = new BoardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unread weight of one board for the badges: 0 for null input or a missing entry, 1 for a
     * board in STATE_INVITED whatever its counters say, 0 when a mute setting with any policy
     * other than UNMUTE is present, and getUnreadCount otherwise. For example, a board muted with
     * 12 unread adds nothing to the totals.
     */
    static int unreadCount(SubscriberInfo info) {
        if (info == null || info.subscriber == null) {
            return 0;
        }

        if (info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED) {
            return 1;
        }

        return info.mute != null && info.mute.policy != MutePolicy.UNMUTE ? 0 : info.getUnreadCount();
    }

    /**
     * Runs on the background pool, waits for initLatch, and gives the callback a new ArrayList
     * holding the current groupBoards entries. Only group boards are returned. Later edits to
     * groupBoards do not change the list the callback got.
     */
    public final void loadBoardList(final Callback2<List<SubscriberInfo>> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public final Object call() throws Exception {
                initLatch.await();

                callback.onResult(new ArrayList<>(groupBoards));

                return null;
            }
        });
    }

    /**
     * Type of a cached board, or null when the id is not cached. An interrupted wait is logged and
     * the lookup goes on without the latch.
     */
    private BoardType getBoardType(long boardId) {
        try {
            initLatch.await();
        } catch (InterruptedException e1) {
            Main.logger.error(e1);
        }
        cacheLock.lock();
        try {
            SubscriberInfo board = boardCache.get(boardId);
            if (board == null)
                return null;
            return board.subscriber.boardType;
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Returns a new SubscriberInfo built from the cached entry's subscriber, status, mute,
     * contact, board and member ids, or null when the id is unknown. Callers that change it hand
     * it back through updateBoard so the lists, counters and events follow the change.
     */
    public final SubscriberInfo getBoard(long boardId) {
        try {
            initLatch.await();
        } catch (InterruptedException e1) {
            Main.logger.error(e1);
        }
        try {
            cacheLock.lock();
            SubscriberInfo board = boardCache.get(boardId);
            if (board == null) {
                return null;
            } else {
                return new SubscriberInfo(board.subscriber, board.subscriberStatus, board.mute,
                        board.contact, board.board, board.memberIds);
            }
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Linear scan of the cache for the board whose subscriber.title equals groupPid; title holds
     * the board's PID, as toBoardEntry shows. TextUtils.equals lets two nulls match. The result is
     * built without the board and member ids.
     */
    final SubscriberInfo findBoardByPid(String groupPid) {
        try {
            initLatch.await();
        } catch (InterruptedException e1) {
            Main.logger.error(e1);
        }
        try {
            cacheLock.lock();
            for (int i = 0; i < boardCache.size(); i++) {
                SubscriberInfo board = boardCache.get(boardCache.keyAt(i));
                if (TextUtils.equals(board.subscriber.title, groupPid)) {
                    return new SubscriberInfo(board.subscriber, board.subscriberStatus, board.mute, board.contact);
                }
            }
            return null;
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Stores the entry in boardCache and then re-places it in the list for its type, keeping the
     * unread counters in step. Boards of a type other than GROUP or CHANNEL are cached but appear
     * in neither list and post no event. A null argument is ignored.
     */
    public final void updateBoard(SubscriberInfo subscriber, boolean publish) {
        if (subscriber == null) {
            return;
        }

        cacheLock.lock();
        try {
            // Whether the board was known before the put decides the mode: UPDATED for an id
            // already in the cache, ADDED otherwise. The mode is sent with the list event so the
            // UI can tell an inserted row from a changed one.
            final int loadMode = boardCache.get(subscriber.subscriberStatus.boardId) != null ?
                    ChannelLoadMode.UPDATED : ChannelLoadMode.ADDED;

            boardCache.put(subscriber.subscriberStatus.boardId, subscriber);

            switch (subscriber.subscriber.boardType) {
                case GROUP:
                    // For a known board the counters are rebuilt from scratch: each old copy of
                    // this board is removed, and every other board is added back in. This drops
                    // the old copy's stale unread count. Walking from the end means a removal
                    // never shifts the index of an item that has not been visited yet.
                    if (loadMode == ChannelLoadMode.UPDATED) {
                        groupUnreadBoards = 0;
                        groupUnreadTotal = 0;

                        for (int i = groupBoards.size() - 1; i >= 0; i--) {
                            if (groupBoards.get(i).subscriberStatus.boardId == subscriber.subscriberStatus.boardId) {
                                groupBoards.remove(i);
                                continue;
                            }

                            groupUnreadTotal += unreadCount(groupBoards.get(i));

                            if (unreadCount(groupBoards.get(i)) > 0) {
                                groupUnreadBoards++;
                            }
                        }
                    }

                    // The new entry is counted in either mode. Example: two other groups with 3
                    // and 0 unread plus this one with 5 gives groupUnreadTotal 8 and
                    // groupUnreadBoards 2.
                    groupUnreadTotal += unreadCount(subscriber);

                    if (unreadCount(subscriber) > 0) {
                        groupUnreadBoards++;
                    }

                    groupBoards.add(subscriber);
                    // Sorting after each insert keeps the list in SubscriberInfo's natural order
                    // for the UI.
                    Collections.sort(groupBoards);

                    // The row event (IndexedCounter for groups, IndexedValue for channels) goes
                    // out only when publish is true. The unread event below goes out in both
                    // cases.
                    if (publish) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new IndexedCounter(loadMode,
                                subscriber.subscriberStatus.boardId));
                    }

                    org.greenrobot.eventbus.EventBus.getDefault().post(new UnreadCountChangedEvent());
                    break;
                case CHANNEL:
                    if (loadMode == ChannelLoadMode.UPDATED) {
                        channelUnreadTotal = 0;
                        channelUnreadBoards = 0;

                        for (int i = channelBoards.size() - 1; i >= 0; i--) {
                            if (channelBoards.get(i).subscriberStatus.boardId == subscriber.subscriberStatus.boardId) {
                                channelBoards.remove(i);
                                continue;
                            }

                            channelUnreadTotal += unreadCount(channelBoards.get(i));

                            if (unreadCount(channelBoards.get(i)) > 0) {
                                channelUnreadBoards++;
                            }
                        }
                    }

                    channelUnreadTotal += unreadCount(subscriber);

                    if (unreadCount(subscriber) > 0) {
                        channelUnreadBoards++;
                    }

                    channelBoards.add(subscriber);
                    Collections.sort(channelBoards);

                    if (publish) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new IndexedValue(loadMode,
                                subscriber.subscriberStatus.boardId));
                    }

                    org.greenrobot.eventbus.EventBus.getDefault().post(new UnreadCountChangedEvent());
                    break;
                default:
                    break;
            }
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Takes a board out of the group or channel list and rebuilds that list's counters, then posts
     * a REMOVED row event and an unread event. The boardCache entry stays, so getBoard still finds
     * the board afterwards.
     */
    public final void removeBoard(long boardId) {
        cacheLock.lock();
        try {
            // Reads the type from boardCache. This is why callers must run removeBoard while the
            // cache entry still exists: with the entry gone it returns here and the list keeps the
            // row.
            final BoardType boardType = getBoardType(boardId);
            if (boardType == null) {
                return;
            }

            switch (boardType) {
                case GROUP:
                    groupUnreadTotal = 0;
                    groupUnreadBoards = 0;

                    for (int i = groupBoards.size() - 1; i >= 0; i--) {
                        if (groupBoards.get(i).subscriberStatus.boardId == boardId) {
                            groupBoards.remove(i);
                            continue;
                        }

                        groupUnreadTotal += unreadCount(groupBoards.get(i));

                        if (unreadCount(groupBoards.get(i)) > 0) {
                            groupUnreadBoards++;
                        }
                    }

                    org.greenrobot.eventbus.EventBus.getDefault().post(new IndexedCounter(ChannelLoadMode.REMOVED, boardId));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UnreadCountChangedEvent());
                    break;
                case CHANNEL:
                    channelUnreadTotal = 0;
                    channelUnreadBoards = 0;

                    for (int i = channelBoards.size() - 1; i >= 0; i--) {
                        if (channelBoards.get(i).subscriberStatus.boardId == boardId) {
                            channelBoards.remove(i);
                            continue;
                        }

                        channelUnreadTotal += unreadCount(channelBoards.get(i));

                        if (unreadCount(channelBoards.get(i)) > 0) {
                            channelUnreadBoards++;
                        }
                    }

                    org.greenrobot.eventbus.EventBus.getDefault().post(new IndexedValue(ChannelLoadMode.REMOVED, boardId));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UnreadCountChangedEvent());
                    break;
                default:
                    break;
            }
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Uploads a new avatar and then a new cover one at a time. The avatar's returned pid goes to
     * sendBoardInfo as the link argument with flag 4; only after that reply starts does the cover
     * go up. With no avatar, the cover is uploaded directly. Null for both does nothing.
     */
    void updateImages(final long boardId, final String avatar, final Boolean avatarImage,
                              final String cover, final Boolean coverImage) {

        if (avatar != null) {
            downloadImage(boardId, avatar, avatarImage, new Callback2<String>() {
                @Override
                public final void onResult(String pid) {
                    // Flag 4 is bit 2, the link slot. In the sendBoardInfo reply that value lands
                    // in subscriber.topic, the field toBoardEntry fills from info.avatar.
                    sendBoardInfo(boardId, null, null,
                            pid, null, null, null, 4);

                    if (cover != null) {
                        // The recursive call has a null avatar, so it goes straight to the cover
                        // branch.
                        updateImages(boardId, null, null, cover, coverImage);
                    }
                }
            });
            return;
        }

        if (cover != null) {
            downloadImage(boardId, cover, coverImage, new Callback2<String>() {
                @Override
                public final void onResult(String pid) {
                    // Flag 16 is bit 4, the image slot. The reply stores it in subscriber.link,
                    // the field toBoardEntry fills from info.cover.
                    sendBoardInfo(boardId, null, null, null,
                            pid, null, null, 16);
                }
            });
        }
    }

    /**
     * Caches the local file under the directory with code 9, named identity plus ".jpg", keyed by
     * the board id followed by the identity. It then uploads it with downloadSecureFile under that
     * key. On success the callback gets the identity read from the JSON reply. Failures from the
     * upload's callback are ignored, and exceptions are logged with no callback.
     */
    private void downloadImage(final long boardId, final String identity, final boolean updated, final Callback2<String> callback) {
        try {
            MediaDownloader.cacheImage(MediaStorage.getDirectoryPath(9) +
                    File.separator + identity + ".jpg", boardId + identity, 0, updated);

            MediaDownloader.downloadSecureFile(0L, boardId + identity, "jpg", null,
                    0L, 0, true, null, updated, new JsonCallback() {
                        @Override
                        public final void handleJson(JSONObject result) throws IOException,
                                PermissionException, StorageException, JSONException {

                            callback.onResult(MessageRepository.getIdentity(result));
                        }

                        @Override
                        public final void handleFailure() {
                        }
                    });
        } catch (PermissionException | StorageException | IOException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Fresh MuteSetting for the board, used as the default mute state for boards first seen.
     */
    public static MuteSetting newBoardSeq(long boardId) {
        return new MuteSetting(boardId);
    }

    /**
     * Maps the server's sequences onto the local status record: updatedAt is the board's last seq,
     * endedAt its received seq, startedAt its seen seq; changeSeq, sequence and sentAt take the
     * subscriber's received, first and seen. version starts at 0, so processSubscriptions asks for
     * changed messages whenever the board's lastChange is above 0.
     */
    public static BoardEvent toBoardRecord(Board board, SubscriberSeq subscriberSeq) {
        BoardEvent boardStatus = new BoardEvent();
        boardStatus.boardId = board.BID;

        boardStatus.updatedAt = board.seq.last;
        boardStatus.endedAt = board.seq.received;
        boardStatus.startedAt = board.seq.seen;

        boardStatus.verification = board.verification;

        boardStatus.changeSeq = subscriberSeq.received;
        boardStatus.sequence = subscriberSeq.first;
        boardStatus.sentAt = subscriberSeq.seen;

        boardStatus.version = 0L;

        return boardStatus;
    }

    /**
     * Maps a server Board onto the local entry under field names that differ from the protocol:
     * description takes info.name, ownerName info.description, topic the avatar, link the cover,
     * title the PID, tagsText the category, archived isDiscoverable, open lockedContent, and
     * maxSubscribers the permission bits from MemberPermissionFlags. readBoardInfos and the
     * rebuild in processSubscriptions use the same mapping.
     */
    public final BoardInfo2 toBoardEntry(Board subscribedBoard) {
        BoardInfo2 boardInfo = new BoardInfo2();

        boardInfo.boardType = subscribedBoard.conf.type;
        boardInfo.boardId = subscribedBoard.BID;
        boardInfo.subscriberCount = subscribedBoard.conf.capacity;
        boardInfo.unreadCount = subscribedBoard.meta.inviteds;
        boardInfo.pendingCount = subscribedBoard.meta.members;
        boardInfo.maxSubscribers = MemberPermissionFlags.toFlags(subscribedBoard.membersPermissions);
        boardInfo.archived = subscribedBoard.conf.isDiscoverable;
        boardInfo.open = subscribedBoard.conf.lockedContent;
        boardInfo.subscriptionType = subscribedBoard.conf.subscriptionType;
        boardInfo.description = subscribedBoard.info.name;
        boardInfo.ownerName = subscribedBoard.info.description;
        boardInfo.topic = subscribedBoard.info.avatar;
        boardInfo.link = subscribedBoard.info.cover;
        boardInfo.title = subscribedBoard.PID;
        boardInfo.tagsText = subscribedBoard.info.category;
        boardInfo.tags = subscribedBoard.info.tags;

        // A cached entry with a non-null expiresAt keeps its own priority and expiresAt. Otherwise
        // priority starts from the server's membersChangeSeq, which processSubscriptions compares
        // against to decide whether to fetch member changes.
        final SubscriberInfo entry = getBoard(subscribedBoard.BID);
        if (entry != null && entry.subscriber.expiresAt != null) {
            boardInfo.priority = entry.subscriber.priority;
            boardInfo.expiresAt = entry.subscriber.expiresAt;
        } else {
            boardInfo.priority = subscribedBoard.meta.membersChangeSeq;
        }

        // Only CLOSE and DESTROYED map to a lifecycle. Every other state leaves it null, and
        // callers fill it from their own context, for example STATE_SUBSCRIBE for a new
        // subscription or STATE_INVITED in fetchBoard.
        boardInfo.lifecycle = subscribedBoard.conf.state == BoardState.CLOSE ?
                BoardInfo2.BoardLifecycle.STATE_CLOSED : subscribedBoard.conf.state == BoardState.DESTROYED ?
                BoardInfo2.BoardLifecycle.STATE_DESTROYED : null;

        return boardInfo;
    }

    /**
     * Sends CreateBoard and reports through the network callback. A Board reply goes to onSuccess.
     * A Failure goes to onFailure with its code, and INVALID_REQUEST and BOARD_LIMIT_REACHED are
     * also logged. Any other reply is dropped. Null tags are sent as an empty list.
     */
    public final void createBoard(final long localId, String boardName, String boardDescription, final BoardType boardType,
                                  final boolean archived, String category, String topic, boolean open, List<String> tags,
                                  final com.pelratia.bisphoneplus.core.networkManager.Callback2<Board> callback) {

        if (tags == null) {
            tags = new ArrayList<>();
        }

        final BoardInfo info = new BoardInfo(boardName, boardDescription, null,
                null, topic, tags);

        final CreateBoard request = new CreateBoard(localId, boardType, info, archived,
                category, open);

        try {
            // put can be interrupted; the request is then not queued and only the error is logged,
            // so the callback never fires.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(CreateBoard.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, final Runnable notifyFlushed) {
                            // Each reply handler in this class runs notifyFlushed before it looks
                            // at the reply, whatever its type.
                            notifyFlushed.run();

                            if (msg instanceof Board || msg instanceof Failure) {
                                if (msg instanceof Failure) {
                                    Failure f = (Failure) msg;

                                    switch (f.code) {
                                        case INVALID_REQUEST:
                                        case BOARD_LIMIT_REACHED:
                                            callback.onFailure(f.code);

                                            Main.logger.warn("Error happened " + f.code);
                                            return;
                                        default:
                                            break;
                                    }

                                    callback.onFailure(f.code);

                                    return;
                                }

                                callback.onSuccess((Board) msg);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Applies info edits in at most two passes. The first pass sends the text fields (title,
     * description, category, tags) in one DoBoardInfo. It then nulls them and loops, so the second
     * pass reads the board again and handles only the avatar and cover. If no text field is given,
     * the images are handled in the first pass. A board not in the cache ends the call.
     */
    public final void updateBoardInfo(final long boardId, String title, String description,
                                      final String avatar, final Boolean avatarImage,
                                      final String cover, final Boolean coverImage, String category, List<String> tags) {
        while (true) {
            final SubscriberInfo subscriberInfo = getBoard(boardId);
            if (subscriberInfo == null) {
                return;
            }

            // Builds on an edit already pending for this board, so a second edit keeps the status
            // bits of the first until its reply clears them.
            MessageData conv = pendingInfos.get(boardId);
            if (conv == null) {
                conv = new MessageData();
            }

            int state = conv.status;

            // Image-only pass. Empty strings remove an image and non-empty strings are identities
            // to upload. Either way the pending entry is stored before any upload starts.
            if (title == null && description == null && category == null && tags == null) {
                if (cover != null || avatar != null) {
                    if (cover != null) {
                        // Removing the cover: the pending cover is cleared, bit 0x10 is set, and
                        // flag 16 is sent with a null image at once, so nothing is uploaded.
                        if ("".equals(cover)) {
                            conv.msgType = null;
                            conv.isDeleted = false;
                            conv.status = state | 0x10;

                            sendBoardInfo(boardId, null, null, null, null, null,
                                    null, 16);
                        } else {
                            // A new cover is remembered in msgType until its upload and reply
                            // arrive; the upload itself starts in updateImages below.
                            conv.msgType = cover;
                            conv.isDeleted = true;
                        }
                    }

                    if (avatar != null) {
                        // Same scheme for the avatar, with sender, isRead, status bit 4 and flag
                        // 4. conv.status is read fresh here, so a cover bit set just above is
                        // kept.
                        if ("".equals(avatar)) {
                            conv.sender = null;
                            conv.isRead = false;
                            conv.status = conv.status | 4;

                            sendBoardInfo(boardId, null, null, null, null, null,
                                    null, 4);
                        } else {
                            conv.sender = avatar;
                            conv.isRead = true;
                        }
                    }

                    pendingInfos.put(boardId, conv);

                    // Empty strings reach updateImages too. The removal requests have already been
                    // sent above, so the pending entry is stored before the upload path starts.
                    updateImages(boardId, avatar, avatarImage, cover, coverImage);
                }

                return;
            }

            // disable becomes true when the title or description is the empty string or the tag
            // list is empty. Example: title "Chess", description null, tags ["x"] sets flags to 1
            // | 0x80 = 0x81 and state bit 1, and disable stays false.
            boolean disable = false;
            int flags = 0;

            if (title != null) {
                disable = "".equals(title);

                conv.title = title;

                state |= 1;

                flags = 1;
            }

            if (description != null) {
                disable = disable || "".equals(description);

                conv.content = description;

                flags |= 2;

                state |= 2;
            }

            // Category and tags set only request flags, not pending bits. They are not tracked in
            // the pending entry, which is why the reply handler accepts a missing entry when bit 6
            // or 7 is set.
            if (category != null) {
                flags |= 0x40;
            }

            if (tags != null) {
                disable = disable || tags.size() == 0;

                flags |= 0x80;
            }

            // Cleared info makes the board non-discoverable
            if (disable && subscriberInfo.subscriber.archived) {
                // archived holds isDiscoverable and open holds lockedContent, so this call keeps
                // the lock setting and only turns discovery off.
                setBoardConf(boardId, subscriberInfo.subscriber.open, false);
            }

            conv.status = state;

            pendingInfos.put(boardId, conv);

            sendBoardInfo(boardId, title, description, null, null,
                    category, tags, flags);

            // Clearing the text fields makes the next loop pass take the image-only branch, which
            // returns after handling the avatar and cover, or at once if there are none.
            title = null;
            description = null;
            category = null;
            tags = null;
        }
    }

    /**
     * Sends one DoBoardInfo for the fields whose flag bits are set: bit 0 title, 1 description, 2
     * link (the avatar), 4 image (the cover), 6 category, 7 tags. Each set field carries
     * DoVerb.SET and a null value clears it. Example: flags 0x10 with image null clears the cover.
     * A board no longer cached sends nothing.
     */
    private void sendBoardInfo(final long boardId, final String title, final String description, final String link,
                               final String image, final String category, final List<String> tags, final int flags) {

        final SubscriberInfo current = getBoard(boardId);
        if (current == null) {
            return;
        }

        String newTitle = null;
        String newDescription = null;
        String newLink = null;
        String newImage = null;
        String newCategory = null;
        // Unflagged tags go out as an empty list rather than null. With bit 7 set, the caller's
        // list goes as given.
        List<String> newTags = new ArrayList<>();
        DoVerb titleVerb = null;
        DoVerb descriptionVerb = null;
        DoVerb linkVerb = null;
        DoVerb imageVerb = null;
        DoVerb categoryVerb = null;
        DoVerb tagsVerb = null;

        if (BitUtils.isBitSet(flags, 0)) {
            titleVerb = DoVerb.SET;
            newTitle = title;
        }

        if (BitUtils.isBitSet(flags, 1)) {
            descriptionVerb = DoVerb.SET;
            newDescription = description;
        }

        if (BitUtils.isBitSet(flags, 2)) {
            linkVerb = DoVerb.SET;
            newLink = link;
        }

        if (BitUtils.isBitSet(flags, 4)) {
            imageVerb = DoVerb.SET;
            newImage = image;
        }

        if (BitUtils.isBitSet(flags, 6)) {
            categoryVerb = DoVerb.SET;
            newCategory = category;
        }

        if (BitUtils.isBitSet(flags, 7)) {
            tagsVerb = DoVerb.SET;
            newTags = tags;
        }

        // The same six bits are sent again as a change mask, so a SET with a null value can be
        // told apart from a field that is left alone.
        BoardInfoChanges changes = new BoardInfoChanges(
                BitUtils.isBitSet(flags, 0),
                BitUtils.isBitSet(flags, 1),
                BitUtils.isBitSet(flags, 2),
                BitUtils.isBitSet(flags, 4),
                BitUtils.isBitSet(flags, 6),
                BitUtils.isBitSet(flags, 7));

        final DoBoardInfo request = new DoBoardInfo(boardId, DoType.CMD, titleVerb, newTitle,
                descriptionVerb, newDescription, imageVerb, newImage, linkVerb,
                newLink, changes, categoryVerb, newCategory, tagsVerb, newTags);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(DoBoardInfo.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, Runnable notifyFlushed) {
                            notifyFlushed.run();

                            // For every Failure the info-update alert is shown, and the listed
                            // codes are also logged. The pending entry is left as it was.
                            if (msg instanceof Failure) {
                                Failure failure = (Failure) msg;

                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    default:
                                        break;
                                }

                                AlertMessage.showInfoUpdateFailed(boardId);
                                return;
                            } else if (msg instanceof BoardInfo) {
                                final SubscriberInfo updated = getBoard(boardId);

                                if (updated == null) {
                                    return;
                                }

                                MessageData pendingInfo = pendingInfos.get(boardId);

                                // A reply for a title, description or image change needs the
                                // pending entry that updateBoardInfo stored; only category- or
                                // tag-only replies may arrive without one. Any other case throws.
                                if (pendingInfo == null &&
                                        !BitUtils.isBitSet(flags, 6) &&
                                        !BitUtils.isBitSet(flags, 7)) {
                                    throw new IllegalStateException("WTF?! pending is null?? so where you set info");
                                }

                                if (BitUtils.isBitSet(flags, 0) && pendingInfo != null) {
                                    // A pending title is cleared only when it equals the value
                                    // this reply confirms. If a newer title was sent in the
                                    // meantime, it stays pending for its own reply.
                                    if (TextUtils.equals(pendingInfo.title, title)) {
                                        pendingInfo.title = null;
                                        pendingInfo.status &= ~1;
                                    }

                                    updated.subscriber.description = title;
                                }

                                if (BitUtils.isBitSet(flags, 1) && pendingInfo != null) {
                                    if (TextUtils.equals(pendingInfo.content, description)) {
                                        pendingInfo.content = null;
                                        pendingInfo.status &= ~2;
                                    }

                                    updated.subscriber.ownerName = description;
                                }

                                // Image bits are cleared whatever the pending value is, because
                                // the sent value here is the uploaded pid, not the identity kept
                                // in the pending entry.
                                if (BitUtils.isBitSet(flags, 2) && pendingInfo != null) {
                                    pendingInfo.sender = null;
                                    pendingInfo.status &= ~4;

                                    updated.subscriber.topic = link;
                                }

                                if (BitUtils.isBitSet(flags, 4) && pendingInfo != null) {
                                    pendingInfo.msgType = null;
                                    pendingInfo.status &= ~0x10;

                                    updated.subscriber.link = image;
                                }

                                if (BitUtils.isBitSet(flags, 6)) {
                                    updated.subscriber.tagsText = category;
                                }

                                if (BitUtils.isBitSet(flags, 7)) {
                                    updated.subscriber.tags = tags;
                                }

                                // Once title, content, sender and msgType are all null the board
                                // has no edit left in flight and the entry goes. Otherwise the
                                // trimmed entry is put back.
                                if (pendingInfo != null && (pendingInfo.msgType == null &&
                                        pendingInfo.title == null && pendingInfo.sender == null &&
                                        pendingInfo.content == null)) {
                                    pendingInfos.remove(boardId);
                                } else if (pendingInfo != null) {
                                    pendingInfos.put(boardId, pendingInfo);
                                }

                                // Publishing the row event lets an open board screen redraw, and
                                // the save keeps the database in step with the cache.
                                updateBoard(updated, true);

                                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                    add(updated.subscriber);
                                }}, null);
                            }
                        }

                        // onFlush shows the same alert as a Failure reply.
                        @Override
                        public final void onFlush() {
                            AlertMessage.showInfoUpdateFailed(boardId);
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Sends the content-lock and discoverable flags together. Only ADMIN and LEADER members send
     * anything. The cached flags change only on a Done reply, which sets open and archived and
     * then publishes and saves the board.
     */
    public final void setBoardConf(final long boardId, final boolean lockedContent, final boolean discoverable) {
        final SubscriberInfo subscriberInfo = getBoard(boardId);
        if (subscriberInfo == null) {
            return;
        }

        if (subscriberInfo.subscriber.role != SubscriberRole.ADMIN &&
                subscriberInfo.subscriber.role != SubscriberRole.LEADER) {
            return;
        }

        final SetBoardConf request = new SetBoardConf(boardId, lockedContent, discoverable);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(SetBoardConf.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, final Runnable notifyFlushed) {
                            notifyFlushed.run();

                            if (msg instanceof Failure) {
                                Failure failure = (Failure) msg;

                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    default:
                                        break;
                                }

                                AlertMessage.showSettingsUpdateFailed(boardId);
                                return;
                            } else if (msg instanceof Done) {
                                final SubscriberInfo current = getBoard(boardId);

                                if (current == null) {
                                    return;
                                }

                                current.subscriber.open = lockedContent;
                                current.subscriber.archived = discoverable;

                                updateBoard(current, true);

                                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                    add(current.subscriber);
                                }}, null);
                            }
                        }

                        @Override
                        public final void onFlush() {
                            AlertMessage.showSettingsUpdateFailed(boardId);
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Sends a new member-permission set when it differs from the cached one. The first bit is
     * always on, messaging adds 2 and permissions adds 4. Example: messaging true and permissions
     * false gives mask 3, sent as (true, true, false, false). Bit 3 never gets set here, so the
     * last value is false. Only LEADER and ADMIN members send anything.
     */
    public final void reopenBoardPermissions(final long boardId, boolean messaging, boolean permissions) {
        final SubscriberInfo subscriberInfo = getBoard(boardId);
        if (subscriberInfo == null) {
            return;
        }

        if (subscriberInfo.subscriber.role != SubscriberRole.LEADER &&
                subscriberInfo.subscriber.role != SubscriberRole.ADMIN) {
            return;
        }

        int mask = 1;

        if (messaging) {
            mask |= 2;
        }

        if (permissions) {
            mask |= 4;
        }

        // maxSubscribers holds the board's permission bits (toBoardEntry fills it from
        // MemberPermissionFlags), so an unchanged mask sends nothing.
        if (subscriberInfo.subscriber.maxSubscribers == mask) {
            return;
        }

        final MembersPermissions permissionsBit = new MembersPermissions(true,
                BitUtils.isBitSet(mask, 1),
                BitUtils.isBitSet(mask, 2),
                BitUtils.isBitSet(mask, 3));

        final SetMembersPermissions request = new SetMembersPermissions(boardId, permissionsBit);

        try {
            final int permissionsMask = mask;
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(SetMembersPermissions.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, final Runnable notifyFlushed) {
                            notifyFlushed.run();

                            if (msg instanceof Failure) {
                                Failure f = (Failure) msg;
                                switch (f.code.ordinal()) {
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + f.code);
                                        break;
                                    default:
                                        break;
                                }

                                AlertMessage.showSettingsUpdateFailed(boardId);
                                return;
                            } else if (msg instanceof Done) {
                                final SubscriberInfo current = getBoard(boardId);

                                if (current == null) {
                                    return;
                                }

                                // The mask is stored only after Done, so the cache shows the old
                                // permissions until the server confirms.
                                current.subscriber.maxSubscribers = permissionsMask;

                                updateBoard(current, true);

                                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                    add(current.subscriber);
                                }}, null);
                            }
                        }

                        @Override
                        public final void onFlush() {
                            AlertMessage.showSettingsUpdateFailed(boardId);
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Closes a board in two steps. With flushOnFail false, the board is first marked STATE_CLOSING
     * locally after a role check, stamped with the current time, published and saved. The
     * CloseBoard request is then queued. With flushOnFail true the local step and role check are
     * skipped and only the request goes out.
     */
    public final void closeBoard(final long boardId, boolean flushOnFail) {
        SubscriberInfo subscriberInfo;

        if (!flushOnFail) {
            subscriberInfo = getBoard(boardId);
            if (subscriberInfo == null) {
                return;
            }

            if (subscriberInfo.subscriber.role != SubscriberRole.ADMIN &&
                    subscriberInfo.subscriber.role != SubscriberRole.LEADER) {
                return;
            }

            subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_CLOSING;

            subscriberInfo.subscriberStatus.createdAt = System.currentTimeMillis();

            updateBoard(subscriberInfo, true);

            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(subscriberInfo.subscriber);
            }}, null);

            BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                add(subscriberInfo.subscriberStatus);
            }}, null);
        }

        final CloseBoard closeBoard = new CloseBoard(boardId);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(closeBoard,
                    MessageTypeRegistry.getTypeCode(CloseBoard.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, Runnable notifyFlushed) {
                            notifyFlushed.run();

                            if (msg instanceof Failure) {
                                Failure failure = (Failure) msg;

                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    default:
                                        break;
                                }
                                // A Failure only logs, so the local state stays at STATE_CLOSING.
                                return;
                            } else if (msg instanceof Done) {
                                SubscriberInfo current = getBoard(boardId);

                                if (current == null) {
                                    return;
                                }

                                // Done moves a fresh copy to STATE_CLOSED and saves only the
                                // entry; the status record saved in the first step keeps its
                                // timestamp.
                                current.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_CLOSED;

                                updateBoard(current, true);

                                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                    add(current.subscriber);
                                }}, null);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Same two-step pattern as closeBoard through STATE_OPENING. Here the cache lookup happens in
     * both modes, so an unknown board sends nothing even when flushOnFail is true. Done returns
     * the board to STATE_SUBSCRIBE.
     */
    public final void reopenBoard(final long boardId, boolean flushOnFail) {
        SubscriberInfo subscriberInfo = getBoard(boardId);

        if (subscriberInfo == null) {
            return;
        }

        if (!flushOnFail) {
            if (subscriberInfo.subscriber.role != SubscriberRole.ADMIN &&
                    subscriberInfo.subscriber.role != SubscriberRole.LEADER) {
                return;
            }

            subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_OPENING;

            subscriberInfo.subscriberStatus.createdAt = System.currentTimeMillis();

            updateBoard(subscriberInfo, true);


            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(subscriberInfo.subscriber);
            }}, null);

            BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                add(subscriberInfo.subscriberStatus);
            }}, null);
        }

        final ReopenBoard reopenBoard = new ReopenBoard(boardId);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(reopenBoard,
                    MessageTypeRegistry.getTypeCode(ReopenBoard.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, Runnable notifyFlushed) {
                            notifyFlushed.run();

                            if (msg instanceof Failure) {
                                Failure failure = (Failure) msg;

                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            } else if (msg instanceof Done) {
                                final SubscriberInfo current = getBoard(boardId);

                                if (current == null) {
                                    return;
                                }

                                current.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;

                                updateBoard(current, true);

                                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                    add(current.subscriber);
                                }}, null);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Deletes a board locally and on the server. Its id is first dropped from the "shakeItSets"
     * preference, where onSubscribeResponse adds it. With flushOnFail false, the board is marked
     * STATE_DELETING and its messages, channel data, the user's membership, pending requests and
     * notifications are cleared. In both modes the board then leaves the visible list before
     * Delete is queued.
     */
    public final void deleteBoard(final long boardId, boolean flushOnFail) {
        final Set<String> boardIds = PreferenceScope.OTHER.getStringSet("shakeItSets");

        if (boardIds != null && boardIds.size() > 0 && boardIds.contains(String.valueOf(boardId))) {
            boardIds.remove(String.valueOf(boardId));

            PreferenceScope.OTHER.putStringSet("shakeItSets", boardIds);
        }

        if (!flushOnFail) {
            final SubscriberInfo subscriberInfo = getBoard(boardId);
            if (subscriberInfo == null) {
                return;
            }

            subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_DELETING;

            // publish is false, so no row event fires for the DELETING state; the REMOVED event
            // from removeBoard below follows right after.
            updateBoard(subscriberInfo, false);

            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(subscriberInfo.subscriber);
            }}, null);

            MessageDao.deleteMessagesUpToSeq(boardId, (Long) null);

            WriteQueue.queue.putSafely(new DeleteByChannelTask(boardId));

            BoardMemberStore.deleteMembers(boardId, new ArrayList<Long>() {{
                add(UserAccount.getInstance().myContact.userId);
            }}, null);

            PendingChatStore.deletePendingRequestsByChat(subscriberInfo.subscriberStatus.boardId);

            NotificationGenerator.getInstance().clearByComponent(boardId,
                    subscriberInfo.subscriber.boardType == BoardType.GROUP
                            ? Conversation2.ConversationType.GROUP : Conversation2.ConversationType.CHANNEL);
        }

        // removeBoard takes the row out of the list but leaves the boardCache entry, so the reply
        // handler and later getBoard calls can still find the board.
        removeBoard(boardId);

        final Delete delete = new Delete(boardId);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(delete,
                    MessageTypeRegistry.getTypeCode(Delete.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message msg, final Runnable notifyFlushed) {
                            notifyFlushed.run();

                            if (msg instanceof Failure) {
                                Failure failure = (Failure) msg;

                                switch (failure.code) {
                                    case INVALID_REQUEST:
                                    case BOARD_NOT_EXISTS:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            } else if (msg instanceof Done) {
                                // Done clears the stored board data. removeBoard runs again before
                                // the cache entry is dropped, because it looks up the board's type
                                // in the cache and would return early once the entry was gone.
                                BoardQuery.clearBoardData(boardId);

                                removeBoard(boardId);

                                cacheLock.lock();
                                try {
                                    boardCache.remove(boardId);
                                } finally {
                                    cacheLock.unlock();
                                }
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    public final void retrieveGroupLink(final long boardId, final com.pelratia.bisphoneplus.core.networkManager.Callback2<GroupLink> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new GetGroupLinkTask(this, boardId, callback));
    }

    public final void regenerateGroupLink(final long boardId, final com.pelratia.bisphoneplus.core.networkManager.Callback2<GroupLink> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new CreateGroupLinkTask(this, boardId, callback));
    }

    /**
     * Asks for the group link matching the shake. The callback gets the link, or null when the
     * server has none or answers with a failure.
     */
    public final void fetchBoardLinkByShakeIt(Integer shakeCode, final Callback2<String> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new GetGroupLinkByShakeTask(this, shakeCode,
                new com.pelratia.bisphoneplus.core.networkManager.Callback2<GroupLink>() {
                    @Override
                    public void onSuccess(GroupLink link) {
                        callback.onResult(link == null ? null : link.groupLink);
                    }

                    @Override
                    public void onFailure(FailureCode errorCode) {
                        callback.onResult(null);
                    }
                }));
    }

    /**
     * Joins by board type. A group accepts its invitation with Accept: with flushOnFail false the
     * notification is cancelled and the board goes to STATE_JOINING, is stamped, published and
     * saved first, and SubscriptionHandler handles the reply. A channel sends Subscribe with no
     * local step, and onSubscribeResponse builds the entry with no alert and no shake flag. Other
     * types do nothing.
     */
    public final void joinBoard(final long boardId, BoardType boardType, boolean flushOnFail) {
        if (boardType == BoardType.GROUP) {
            if (!flushOnFail) {
                // The notification is cancelled before the cache lookup, so it goes even for a
                // board that is not cached.
                NotificationGenerator.getInstance().cancelNotification(boardId);

                final SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(boardId);
                if (subscriberInfo == null) {
                    return;
                }

                subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_JOINING;

                subscriberInfo.subscriberStatus.createdAt = System.currentTimeMillis();

                BoardManager.getInstance().updateBoard(subscriberInfo, true);

                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                    add(subscriberInfo.subscriber);
                }}, null);

                BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                    add(subscriberInfo.subscriberStatus);
                }}, null);
            }

            final Accept accept = new Accept(boardId);

            try {
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(accept,
                        MessageTypeRegistry.getTypeCode(Accept.class),
                        new SubscriptionHandler(this, boardId)));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }

            return;
        }

        if (boardType == BoardType.CHANNEL) {
            final Subscribe subscribe = new Subscribe(boardId);

            try {
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(subscribe,
                        MessageTypeRegistry.getTypeCode(Subscribe.class),
                        new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                            @Override
                            public final void send(Message msg, Runnable notifyFlushed) {
                                notifyFlushed.run();

                                onSubscribeResponse(BoardManager.this, msg, boardId, false, false);
                            }
                        }));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Leaves a group with Leave or unsubscribes from a channel with UnSubscribe. Unless
     * flushOnFail is set or the board is already STATE_LEFT_DELETE, the board is first marked
     * STATE_LEAVING with role MEMBER, stamped, its member count lowered by one, saved, and the
     * user's own membership and invitations are cleared locally. Boards of any other type get the
     * local step but no request.
     */
    public final void leaveBoard(final long boardId, boolean flushOnFail) {
        final SubscriberInfo subscriberInfo = getInstance().getBoard(boardId);
        if (subscriberInfo == null) {
            return;
        }

        if (subscriberInfo.subscriber.lifecycle != BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE && !flushOnFail) {
            subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_LEAVING;

            subscriberInfo.subscriber.role = SubscriberRole.MEMBER;

            subscriberInfo.subscriberStatus.createdAt = System.currentTimeMillis();

            // pendingCount holds the member count (toBoardEntry fills it from meta.members), so
            // this takes the user off it ahead of the reply. Example: 10 members become 9.
            subscriberInfo.subscriber.pendingCount = subscriberInfo.subscriber.pendingCount - 1;

            getInstance().updateBoard(subscriberInfo, true);

            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(subscriberInfo.subscriber);
            }}, null);

            BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                add(subscriberInfo.subscriberStatus);
            }}, null);

            BoardMemberStore.deleteMembers(boardId, new ArrayList<Long>() {{
                add(UserAccount.getInstance().myContact.userId);
            }}, null);

            BoardSubscriberManager.getInstance().removeSubscriberLocally(boardId, UserAccount.getInstance().myContact.userId);
            BoardSubscriberManager.getInstance();
            BoardSubscriberManager.resetInvitations(boardId);
        }

        if (subscriberInfo.subscriber.boardType == BoardType.GROUP) {
            final Leave leave = new Leave(boardId);

            try {
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(leave,
                        MessageTypeRegistry.getTypeCode(Leave.class),
                        new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                            @Override
                            public final void send(Message msg, Runnable notifyFlushed) {
                                // Marks the board STATE_LEFT using the copy taken at the start of
                                // the call, not a fresh one, and saves it. Both the Done reply and
                                // failure ordinal 7 use it.
                                final Runnable leaveDelivered = new Runnable() {
                                    @Override
                                    public final void run() {
                                        subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_LEFT;

                                        getInstance().updateBoard(subscriberInfo, true);

                                        BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                            add(subscriberInfo.subscriber);
                                        }}, null);
                                    }
                                };

                                notifyFlushed.run();

                                if (msg instanceof Failure) {
                                    Failure failure = (Failure) msg;

                                    // Failure ordinal 7 is handled as if the leave went through.
                                    // The other listed codes only log, and the board stays in
                                    // STATE_LEAVING.
                                    switch (failure.code.ordinal()) {
                                        case 5:
                                        case 22:
                                        case 23:
                                            Main.logger.warn("Error happened " + failure.code);
                                            break;
                                        case 7:
                                            leaveDelivered.run();
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                } else if (msg instanceof Done) {
                                    final SubscriberInfo current = getInstance().getBoard(boardId);

                                    if (current == null) {
                                        return;
                                    }

                                    // A board flagged STATE_LEFT_DELETE is deleted fully once the
                                    // server confirms the leave, instead of being kept as left.
                                    if (current.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE) {
                                        deleteBoard(boardId, false);
                                    } else {
                                        leaveDelivered.run();
                                    }
                                }
                            }
                        }));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }

            return;
        }

        // Channels follow the same Done handling, but every Failure only logs; no code counts as a
        // completed unsubscribe.
        if (subscriberInfo.subscriber.boardType == BoardType.CHANNEL) {
            final UnSubscribe unSubscribe = new UnSubscribe(boardId);

            try {
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(unSubscribe,
                        MessageTypeRegistry.getTypeCode(UnSubscribe.class),
                        new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                            @Override
                            public final void send(Message msg, Runnable notifyFlushed) {
                                notifyFlushed.run();

                                if (msg instanceof Failure) {
                                    Failure failure = (Failure) msg;

                                    switch (failure.code.ordinal()) {
                                        case 5:
                                        case 7:
                                        case 22:
                                        case 23:
                                            Main.logger.warn("Error happened " + failure.code);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                } else if (msg instanceof Done) {
                                    final SubscriberInfo current = getInstance().getBoard(boardId);

                                    if (current == null) {
                                        return;
                                    }

                                    if (current.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE) {
                                        deleteBoard(boardId, false);
                                    } else {

                                        current.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_LEFT;

                                        getInstance().updateBoard(current, true);

                                        BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                            add(current.subscriber);
                                        }}, null);
                                    }
                                }
                            }
                        }));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Declines a group invitation. With flushOnFail false the notification is cancelled, and a
     * board not in STATE_INVITED stops here; otherwise the board is marked STATE_REJECTING, saved
     * and taken out of the list. The Ignore request is sent in both modes. Only an uncached board
     * stops the call before the request.
     */
    public final void ignoreInvite(final long boardId, boolean flushOnFail) {
        final SubscriberInfo subscriberInfo = getInstance().getBoard(boardId);
        if (subscriberInfo == null) {
            return;
        }

        if (!flushOnFail) {
            NotificationGenerator.getInstance().cancelNotification(boardId);
            if (subscriberInfo.subscriber.lifecycle != BoardInfo2.BoardLifecycle.STATE_INVITED) {
                return;
            }

            subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_REJECTING;

            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(subscriberInfo.subscriber);
            }}, null);

            removeBoard(boardId);
        }

        final Ignore request = new Ignore(boardId);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(Ignore.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message message, Runnable flushed) {
                            flushed.run();

                            // Done, or failure ordinal 7, removes the list row again and clears
                            // the board's stored data. The other listed codes only log.
                            final Runnable onInviteRejected = new Runnable() {
                                @Override
                                public final void run() {
                                    removeBoard(boardId);

                                    BoardQuery.clearBoardData(boardId);
                                }
                            };

                            if (message instanceof Failure) {
                                Failure failure = (Failure) message;
                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 8:
                                    case 22:
                                    case 23:
                                    case 25:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    case 7:
                                        onInviteRejected.run();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            } else if (message instanceof Done) {
                                onInviteRejected.run();
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Reports the board's read position to the server, for active boards only. With flushOnFail
     * false a KIND_TWO pending-request record for the board is saved first. Done or failure
     * ordinal 2 deletes that record; any other failure keeps it, and onBoardSyncCompleted loads
     * KIND_TWO records again through loadPendingRequests.
     */
    public final void updateSubscriberSeq(final long boardId, boolean flushOnFail) {
        final SubscriberInfo subscriberInfo = getBoard(boardId);
        if (subscriberInfo == null) {
            return;
        }

        if (!subscriberInfo.isActive()) {
            return;
        }

        if (!flushOnFail) {
            PendingChatStore.savePendingRequests(new ArrayList<Notification2>() {{
                add(new Notification2(null, "", boardId,
                        Notification2.NotificationKind.KIND_TWO, 1));
            }});
        }

        // The three values go out in the order first, received, seen, the reverse of how
        // toBoardRecord filled sequence, changeSeq and sentAt.
        SubscriberSeq subscriberSeq = new SubscriberSeq(subscriberInfo.subscriberStatus.sequence,
                subscriberInfo.subscriberStatus.changeSeq, subscriberInfo.subscriberStatus.sentAt);

        final SetSubscriberSeq seq = new SetSubscriberSeq(boardId, subscriberSeq);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(seq,
                    MessageTypeRegistry.getTypeCode(SetSubscriberSeq.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message message, Runnable notifyFlushed) {
                            notifyFlushed.run();

                            if (message instanceof Failure) {
                                Failure failure = (Failure) message;

                                switch (failure.code.ordinal()) {
                                    case 2:
                                        PendingChatStore.deletePendingRequests(new ArrayList<Notification2>() {{
                                            add(new Notification2(null, "", boardId,
                                                    Notification2.NotificationKind.KIND_TWO, 1));
                                        }});
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            } else if (message instanceof Done) {
                                PendingChatStore.deletePendingRequests(new ArrayList<Notification2>() {{
                                    add(new Notification2(null, "", boardId,
                                            Notification2.NotificationKind.KIND_TWO, 1));
                                }});
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    public static void notifySendingStatus(SendingStatus status) {
        if (!SendQueueManager.getInstance().isSlotFree(status)) {
            return;
        }
    }

    /**
     * Sends only the mute policy, with the rest of the mute state and setting left null.
     * MuteSubscriptionTask handles the reply. Boards not in the cache send nothing.
     */
    public final void setMutePolicy(final long boardId, final MutePolicy muteMode) {
        SubscriberInfo entry = getBoard(boardId);

        if (entry == null) {
            return;
        }

        MuteState muteSetting = new MuteState(muteMode, null);

        SubscriberSetting subscriberSetting = new SubscriberSetting(muteSetting, null);

        final SetSubscriberSetting request = new SetSubscriberSetting(boardId, subscriberSetting);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(SetSubscriberSetting.class),
                    new MuteSubscriptionTask(this, boardId, muteMode)));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Fetches one board by id or by URL. The callback gets the Board, or null on any Failure and
     * from onFlush. A reply of any other type is dropped with no callback.
     */
    public final void retrieveBoard(Long vid, String boardUrl, final Callback2<Board> callback) {
        final RetrieveBoard request = new RetrieveBoard(vid, boardUrl, null);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(RetrieveBoard.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void onFlush() {
                            callback.onResult(null);
                        }

                        @Override
                        public final void send(Message message, Runnable runnable) {
                            runnable.run();

                            if (message instanceof Failure) {
                                Failure failure = (Failure) message;

                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;
                                    default:
                                        break;
                                }

                                callback.onResult(null);
                                return;
                            } else if (message instanceof Board) {
                                if (callback == null) {
                                    return;
                                }

                                callback.onResult((Board) message);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Builds a preview for a channel that may not be joined yet. It passes null when the board is
     * missing or is a group, and the cached entry when the board is known. Otherwise it makes an
     * uncached SubscriberInfo with zero subscriber sequences, role MEMBER, a default mute setting
     * and STATE_INVITED unless the board is closed or destroyed. Nothing is stored here.
     */
    public final void fetchBoard(Long boardId, String url, final Callback2<SubscriberInfo> callback) {

        retrieveBoard(boardId, url, new Callback2<Board>() {
            @Override
            public final void onResult(Board board) {
                if (board == null) {
                    callback.onResult(null);

                    return;
                }

                if (board.conf.type == BoardType.GROUP) {
                    callback.onResult(null);
                    return;
                }

                if (getBoard(board.BID) != null) {
                    callback.onResult(getBoard(board.BID));
                    return;
                }

                // Zero sequences make the new status look fully unread: sequence, changeSeq and
                // sentAt are 0 while updatedAt is the board's last seq.
                SubscriberSeq subscriberSeq = new SubscriberSeq(0L, 0L, 0L);

                BoardEvent subscriberStatus = toBoardRecord(board, subscriberSeq);
                BoardInfo2 subscriber = toBoardEntry(board);

                subscriber.role = SubscriberRole.MEMBER;

                if (subscriber.lifecycle == null) {
                    subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_INVITED;
                }

                SubscriberInfo subscriberInfo = new SubscriberInfo(subscriber, subscriberStatus,
                        newBoardSeq(board.BID), null);

                callback.onResult(subscriberInfo);
            }
        });
    }

    /**
     * Reports the board as spam under the document path "channel/v1/" followed by the board id.
     */
    public final void reportSpam(long boardBID, SpamType type, String owner) {
        String doc = "channel/v1/" + boardBID;

        final ReportSpam request = new ReportSpam(type, doc, owner);

        // enqueue, unlike put elsewhere, declares no InterruptedException. The reply is only
        // acknowledged through flushed.
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(request,
                MessageTypeRegistry.getTypeCode(ReportSpam.class),
                new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                    @Override
                    public final void send(Message message, Runnable flushed) {
                        flushed.run();
                    }
                }));
    }

    /**
     * True when the board has no retriever in syncQueue, so no timeline sync is running or queued
     * for it.
     */
    public final boolean isNotSynced(long boardId) {
        return syncQueue == null || syncQueue.get(boardId) == null;
    }

    /**
     * Starts or continues a subscription sync. A null cursor means a fresh run, so subscriptions
     * gathered earlier are dropped first; a cursor continues the run and adds to them. The page
     * work runs on the background pool.
     */
    public final void syncBoards(Long cursor, Long timeStamp) {
        if (this.subscriptions.size() > 0 && cursor == null) {
            synchronized (this.subscriptions) {
                this.subscriptions.clear();
            }
        }

        syncStatus = ChatManager.SyncState.IDLE;

        BackgroundTaskExecutor.backgroundPool.submit(new SubscriptionsPageTask(this,
                cursor, timeStamp));
    }

    /**
     * Reconciles the gathered subscriptions with the cache, then starts the follow-up work. New
     * boards are created as joined with zero sequences. Known boards that are not left take the
     * server's entry while keeping their local read sequences. Boards with messages to fetch go to
     * queueMessageSync, boards with changed messages to requestChangedMessages, and stale member
     * lists to BoardSubscriberManager. With nothing to sync, onBoardSyncCompleted runs here;
     * otherwise finishBoardSync calls it once the queue drains.
     */
    final void processSubscriptions() {
        try {
            initLatch.await();
        } catch (InterruptedException e1) {
            Main.logger.error(e1);
        }

        List<BoardSubscription> subscribedBoards = new ArrayList<>();
        List<RetrieveChangedMessages> changedBoards = new ArrayList<>();

        for (Subscription subscription : subscriptions) {
            SubscriberInfo subscriberInfo = getBoard(subscription.board.BID);
            BoardInfo2 boardInfo = toBoardEntry(subscription.board);
            BoardEvent boardStatus = toBoardRecord(subscription.board, subscription.seq);

            boardInfo.role = subscription.role;

            // First sighting of the board: the status looks like a joined action by the user, read
            // sequences start at zero, and the entry, status and mute setting are cached,
            // published and saved.
            if (subscriberInfo == null) {
                boardStatus.sentAt = 0L;

                boardStatus.changeSeq = 0L;
                boardStatus.sequence = 0L;
                boardStatus.type = MsgType.ACTION;
                boardStatus.kind = ChatMessage.Status.RECEIVED;
                boardStatus.readAt = UserAccount.getInstance().myContact.userId;
                boardStatus.createdAt = System.currentTimeMillis();
                boardStatus.setSubscriberState(SubscriberState.JOINED);

                subscriberInfo = new SubscriberInfo(boardStatus.changeSeq);
                subscriberInfo.mute = newBoardSeq(boardInfo.boardId);
                subscriberInfo.subscriberStatus = boardStatus;
                subscriberInfo.subscriber = boardInfo;

                if (boardInfo.lifecycle == null) {
                    boardInfo.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
                }

                subscriberInfo.applyMuteSetting(subscription.setting);

                subscriberInfo.updateState(subscription.state, UserAccount.getInstance().myContact.userId,
                        null, subscription.board.lastUpdate);

                updateBoard(subscriberInfo, true);

                final SubscriberInfo finalSubscriberInfo = subscriberInfo;
                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                    add(finalSubscriberInfo.subscriber);
                }}, null);

                final SubscriberInfo finalSubscriberInfo1 = subscriberInfo;
                BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                    add(finalSubscriberInfo1.subscriberStatus);
                }}, null);

                ConvSettingDao.saveConvSetting(subscriberInfo.mute);

                // sequence was just set to 0, so this queues any board whose last seq is not 0,
                // unless it is destroyed. Example: last 42 and first 0 queues a timeline sync.
                if (boardStatus.updatedAt != boardStatus.sequence && subscription.board.conf.state != BoardState.DESTROYED) {
                    subscribedBoards.add(new BoardSubscription(subscription.board, subscription.seq));
                }

                continue;
            }

            // Boards the user has left are not refreshed from the subscription list.
            if (subscriberInfo.isLeft()) {
                continue;
            }

            // The server's record is kept except for the local read sequences, so unread counts
            // depend on what this device has seen.
            boardStatus.sentAt = subscriberInfo.subscriberStatus.sentAt;

            boardStatus.changeSeq = subscriberInfo.subscriberStatus.changeSeq;
            boardStatus.sequence = subscriberInfo.subscriberStatus.sequence;

            if (boardInfo.lifecycle == null) {
                boardInfo.lifecycle = subscriberInfo.subscriber.lifecycle;
            }

            subscriberInfo.subscriber = boardInfo;

            final SubscriberInfo finalSubscriberInfo = subscriberInfo;
            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(finalSubscriberInfo.subscriber);
            }}, null);

            // copyStateFrom moves the server's sequences onto the cached status; verification is
            // copied separately.
            subscriberInfo.copyStateFrom(boardStatus);
            subscriberInfo.subscriberStatus.verification = boardStatus.verification;

            updateBoard(subscriberInfo, true);

            final SubscriberInfo finalSubscriberInfo1 = subscriberInfo;
            BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                add(finalSubscriberInfo1.subscriberStatus);
            }}, null);

            // Queued when the cached updatedAt, after the copy, is above the local changeSeq, last
            // and first differ, and the board is not destroyed.
            if (subscriberInfo.subscriberStatus.updatedAt > boardStatus.changeSeq &&
                    boardStatus.updatedAt != boardStatus.sequence && subscription.board.conf.state != BoardState.DESTROYED) {
                subscribedBoards.add(new BoardSubscription(subscription.board, subscription.seq));
            }

            // priority holds the member-change sequence this client has reached (see
            // toBoardEntry). A lower value than the server's membersChangeSeq fetches member
            // changes from that point.
            if (subscriberInfo.subscriber.priority < subscription.board.meta.membersChangeSeq) {
                BoardSubscriberManager.getInstance().fetchSubscribersChanges(subscriberInfo.subscriberStatus.boardId, subscriberInfo.subscriber.priority);
            }

            // version is the changed-message marker. With toBoardRecord starting it at 0, any
            // lastChange above the cached version asks for changed messages from updatedAt.
            if (subscriberInfo.subscriberStatus.version < subscription.board.lastChange
                    && subscription.board.conf.state != BoardState.DESTROYED) {
                changedBoards.add(new RetrieveChangedMessages(subscriberInfo.subscriberStatus.boardId,
                        subscriberInfo.subscriberStatus.updatedAt, subscriberInfo.subscriberStatus.version));
            }

            // A different mute policy on the server replaces the local setting, which is then
            // published and saved.
            if (subscriberInfo.mute.policy != subscription.setting.muteState.policy) {
                subscriberInfo.applyMuteSetting(subscription.setting);

                updateBoard(subscriberInfo, true);

                ConvSettingDao.saveConvSetting(subscriberInfo.mute);
            }
        }

        // While deactivating, lapsed subscriptions are merged and those that report unsynced
        // messages are queued. Otherwise the cache is searched instead for boards that are being
        // removed and still have messages past changeSeq.
        if (BackgroundTaskExecutor.deactivating) {
            for (LapsedSubscription lapse : lapsedSubscriptions) {
                if (processLapsedSubscription(lapse)) {
                    if (lapse.board.conf.state != BoardState.DESTROYED) {
                        subscribedBoards.add(new BoardSubscription(lapse.board, lapse.seq));
                    }
                }
            }
        } else {
            for (int i = 0, j = boardCache.size(); i < j; i++) {
                SubscriberInfo ledger = boardCache.get(boardCache.keyAt(i));
                if (!ledger.isRemoving()) {
                    continue;
                }

                if (ledger.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DESTROYED) {
                    continue;
                }

                // Boards already read up to their last seq (updatedAt not above changeSeq) have
                // nothing to fetch.
                if (ledger.subscriberStatus.updatedAt <= ledger.subscriberStatus.changeSeq) {
                    continue;
                }

                BoardSeq boardSeq = new BoardSeq(ledger.subscriberStatus.updatedAt,
                        ledger.subscriberStatus.endedAt, ledger.subscriberStatus.startedAt);
                BoardInfo boardInfo = new BoardInfo(ledger.getTitle(), ledger.getSubtext(), ledger.getStatus(),
                        ledger.getAvatar(), ledger.subscriber.tagsText, ledger.subscriber.tags);
                BoardMeta boardMeta = new BoardMeta(ledger.subscriber.pendingCount, ledger.subscriber.pendingCount,
                        ledger.subscriber.unreadCount, 0);
                BoardConf boardConf = new BoardConf(ledger.subscriber.archived, ledger.subscriber.subscriptionType,
                        ledger.subscriber.open, ledger.subscriber.subscriberCount, BoardState.OPEN,
                        ledger.subscriber.boardType);
                MembersPermissions membersPermissions = new MembersPermissions(BitUtils.isBitSet(ledger.subscriber.maxSubscribers, 0),
                        BitUtils.isBitSet(ledger.subscriber.maxSubscribers, 1), BitUtils.isBitSet(ledger.subscriber.maxSubscribers, 2),
                        BitUtils.isBitSet(ledger.subscriber.maxSubscribers, 3));

                // A Board is rebuilt from cached fields with the reverse of toBoardEntry's mapping
                // and state OPEN, because queueMessageSync needs a Board and SubscriberSeq and no
                // server copy is at hand.
                Board board = new Board(ledger.subscriberStatus.boardId, ledger.subscriber.title, null, boardSeq,
                        boardInfo, boardMeta, boardConf, membersPermissions, null, null);
                SubscriberSeq subscriberSeq = new SubscriberSeq(ledger.subscriberStatus.sequence,
                        ledger.subscriberStatus.changeSeq, ledger.subscriberStatus.sentAt);

                subscribedBoards.add(new BoardSubscription(board, subscriberSeq));
            }
        }

        // With nothing to sync the run completes here. Otherwise the last finishBoardSync call
        // reports completion.
        if (subscribedBoards.size() == 0) {
            onBoardSyncCompleted(syncTime);
        }

        requestChangedMessages(changedBoards);
        queueMessageSync(subscribedBoards);
    }

    /**
     * Sends one changed-messages request per board through MessageSender.
     */
    private static void requestChangedMessages(List<RetrieveChangedMessages> boards) {
        for (RetrieveChangedMessages boardsCount : boards) {
            MessageSender.getInstance().retrieveChanged(boardsCount);
        }
    }

    /**
     * Merges one lapsed subscription and returns whether its timeline should be synced. JOINED,
     * KICKED and LEFT set the lifecycle; other states leave it as toBoardEntry set it. An unknown
     * board that was deleted is skipped and returns false. Any other unknown board is created like
     * in processSubscriptions, with the kicker recorded for KICKED. A known board takes the new
     * entry and state but keeps its local read sequences.
     */
    private boolean processLapsedSubscription(LapsedSubscription lapse) {
        SubscriberInfo subscriberInfo = getBoard(lapse.board.BID);
        BoardInfo2 entry = toBoardEntry(lapse.board);
        BoardEvent subscriberStatus = toBoardRecord(lapse.board, lapse.seq);

        entry.role = lapse.role;

        switch (lapse.state) {
            case JOINED:
                entry.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
                break;

            case KICKED:
                entry.lifecycle = BoardInfo2.BoardLifecycle.STATE_KICKED;
                break;

            case LEFT:
                entry.lifecycle = BoardInfo2.BoardLifecycle.STATE_LEFT;
                break;

            default:
                break;
        }

        if (subscriberInfo == null) {
            if (lapse.deletedAt != null) {
                return false;
            }

            subscriberStatus.sentAt = 0L;

            subscriberStatus.changeSeq = 0L;
            subscriberStatus.sequence = 0L;
            subscriberStatus.type = MsgType.ACTION;
            subscriberStatus.kind = ChatMessage.Status.RECEIVED;
            subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;

            subscriberStatus.createdAt = System.currentTimeMillis();
            subscriberStatus.setSubscriberState(SubscriberState.JOINED);

            final SubscriberInfo subscriberInfo1 = new SubscriberInfo(subscriberStatus.changeSeq);
            subscriberInfo1.mute = newBoardSeq(entry.boardId);
            subscriberInfo1.subscriberStatus = subscriberStatus;
            subscriberInfo1.subscriber = entry;
            subscriberInfo1.applyMuteSetting(lapse.setting);
            subscriberInfo1.updateState(lapse.state, UserAccount.getInstance().myContact.userId,
                    (lapse.state == SubscriberState.KICKED) ?
                            lapse.kicker : null, lapse.lapsedAt);

            updateBoard(subscriberInfo1, true);

            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(subscriberInfo1.subscriber);
            }}, null);

            BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                add(subscriberInfo1.subscriberStatus);
            }}, null);

            ConvSettingDao.saveConvSetting(subscriberInfo1.mute);

            // For a new board, sequence is 0 here, so this is true whenever the board's last seq
            // is not 0.
            return subscriberStatus.updatedAt != subscriberStatus.sequence;
        }

        // As in processSubscriptions, the local read sequences overwrite the server's before the
        // copy.
        subscriberStatus.sentAt = subscriberInfo.subscriberStatus.sentAt;

        subscriberStatus.changeSeq = subscriberInfo.subscriberStatus.changeSeq;
        subscriberStatus.sequence = subscriberInfo.subscriberStatus.sequence;

        subscriberInfo.subscriber = entry;

        BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
            add(subscriberInfo.subscriber);
        }}, null);

        subscriberInfo.copyStateFrom(subscriberStatus);

        updateBoard(subscriberInfo, true);

        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
            add(subscriberInfo.subscriberStatus);
        }}, null);

        if (subscriberInfo.subscriber.priority < lapse.board.meta.membersChangeSeq) {
            BoardSubscriberManager.getInstance().fetchSubscribersChanges(subscriberInfo.subscriberStatus.boardId,
                    subscriberInfo.subscriber.priority);
        }

        // True when the cached updatedAt, after copyStateFrom, differs from the server's last seq,
        // while that last seq equals the local sequence.
        return subscriberInfo.subscriberStatus.updatedAt != subscriberStatus.updatedAt &&
                subscriberStatus.updatedAt == subscriberStatus.sequence;
    }

    // At most five boards sync their timelines at once, the rest wait in the queue
    private void queueMessageSync(List<BoardSubscription> boardSubscriptions) {
        // syncLock is taken before messageLock, the same order finishBoardSync uses, so the two
        // cannot block each other in reverse.
        syncLock.lock();
        messageLock.lock();
        try {
            for (BoardSubscription subscription : boardSubscriptions) {
                SubscriberInfo subscriberInfo = getBoard(subscription.board.BID);
                if (subscriberInfo == null) {
                    Main.logger.info("Board not exists but messages need to sync???");
                    continue;
                }

                // A board already in the queue gets a fresh retriever. Its id is taken out of both
                // sets first so it is placed again by the same rule as a new board.
                boolean exists = syncQueue.get(subscription.board.BID) != null;

                MessageRetriever retriever = new MessageRetriever(subscriberInfo, subscription);

                syncQueue.put(subscription.board.BID, retriever);

                if (exists) {
                    activeSyncIds.remove(subscription.board.BID);
                    queuedSyncIds.remove(subscription.board.BID);
                }

                // Example: seven new boards with both sets empty put the first five in
                // activeSyncIds and the other two in queuedSyncIds.
                if (activeSyncIds.size() < batchSize) {
                    activeSyncIds.add(subscription.board.BID);
                } else {
                    queuedSyncIds.add(subscription.board.BID);
                }
            }

            // Every active board gets a fetch, including boards that were already active before
            // this call.
            for (Long currentId : activeSyncIds) {
                fetchTimeline(syncQueue.get(currentId), null, false);
            }
        } finally {
            syncLock.unlock();
            messageLock.unlock();
        }
    }

    /**
     * Runs at most one timeline request per board: while timelineRequests holds an entry for the
     * board, the new request is dropped, not parked. The request's bound is used as both bounds of
     * the query, and the query is sent with fill set.
     */
    private void queueTimelineRequest(final RetrieveMsgTL request, final long boardId) {
        if (timelineRequests.get(boardId) != null) {
            return;
        }

        timelineRequests.put(boardId, request);

        MessageQuery query = new MessageQuery(boardId, request.query, request.seq,
                request.bound, request.bound, request);

        fetchTimeline(null, query, true);
    }

    /**
     * Asks for messages around a gap in the timeline. A flashback is sent at once unless the board
     * already has a request, in which case it waits in pendingFlashbacks. Forward and backward
     * requests go through queueTimelineRequest, where one arriving while another runs is dropped.
     * A null hole is logged and nothing is sent.
     */
    public final void requestTimeline(ConversationData hole, long boardId, long seq, TLQuery options) {
        if (hole == null) {
            Main.logger.error(new IllegalArgumentException("Why hole message is null bId: " +
                    boardId + " seq: " + seq));

            return;
        }

        if (options == TLQuery.FLASHBACK) {
            final FlashbackMsgTL request = new FlashbackMsgTL(boardId, seq,
                    hole.startSeq, hole.endSeq, 15, 15);

            flashbackLock.lock();
            try {
                // flashbackLock covers the check and the registration together, so two flashbacks
                // for one board cannot both see a free slot.
                if (timelineRequests.get(boardId) != null) {
                    pendingFlashbacks.add(request);

                    return;
                }

                timelineRequests.put(boardId, request);

                MessageQuery messageQuery = new MessageQuery(boardId, TLQuery.FLASHBACK, request.seq,
                        request.topBound, request.downBound, request);

                fetchTimeline(null, messageQuery, true);
            } finally {
                flashbackLock.unlock();
            }

            return;
        }

        // Backward is the default and reads toward the hole's startSeq. FORWARD reads toward its
        // endSeq. Any other option value also gets a backward request.
        core.bord.type.TLQuery queryType = core.bord.type.TLQuery.BACKWARD;

        long bound = hole.startSeq;

        if (options == TLQuery.FORWARD) {
            queryType = core.bord.type.TLQuery.FORWARD;
            bound = hole.endSeq;
        }

        RetrieveMsgTL request = new RetrieveMsgTL(boardId, queryType, seq, bound, 30);

        queueTimelineRequest(request, boardId);
    }

    /**
     * Sends a timeline request from one of three sources: a sync retriever (its request), a query
     * holding a RetrieveMsgTL, or a query holding only a FlashbackMsgTL. With none of these
     * nothing is sent. Replies go to onTimelineResponse. A failed query-based request frees its
     * board's slot through resumePendingFlashback, so the next parked flashback can start.
     */
    void fetchTimeline(final MessageRetriever retriever, final MessageQuery query,
                               final boolean fill) {
        Main.logger.debug("board getTimeLineHistoryFromServer");

        // Reached when there is no retriever and the query carries no RetrieveMsgTL, so the only
        // thing left to send is the flashback.
        if (retriever == null && (query == null || query.retrieveTL == null)) {
            if (query != null && query.flashbackTL != null) {
                try {
                    NetworkManager.getInstance().requestQueue.put(new OutboundMessage(query.flashbackTL,
                            MessageTypeRegistry.getTypeCode(FlashbackMsgTL.class),
                            new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                                @Override
                                public final void send(Message message, Runnable runnable) {
                                    runnable.run();

                                    if (message instanceof Failure) {
                                        Failure failure = (Failure) message;

                                        switch (failure.code) {
                                            case INVALID_REQUEST:
                                            case USER_NOT_ALLOWED:
                                            case BOARD_NOT_EXISTS:
                                            case MESSAGE_NOT_EXISTS:
                                                Main.logger.warn("Error happened " + failure.code);
                                                break;

                                            default:
                                                break;
                                        }

                                        resumePendingFlashback(query.conversationId);
                                        return;
                                    } else {
                                        onTimelineResponse(BoardManager.this, message, retriever, query, fill);
                                    }
                                }
                            }));
                } catch (InterruptedException e) {
                    Main.logger.error(e);
                }
            }
            return;
        }

        try {
            // A retriever wins over a query when both are given.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(retriever == null ?
                    query.retrieveTL : retriever.request,
                    MessageTypeRegistry.getTypeCode(RetrieveMsgTL.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message message, Runnable runnable) {
                            runnable.run();

                            if (message instanceof Failure) {
                                Failure failure = (Failure) message;

                                switch (failure.code) {
                                    case INVALID_REQUEST:
                                    case USER_NOT_ALLOWED:
                                    case BOARD_NOT_EXISTS:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;

                                    default:
                                        break;
                                }

                                // Sync retrievers hold no timelineRequests slot, so only
                                // query-based failures release one.
                                if (query != null) {
                                    resumePendingFlashback(query.conversationId);
                                }

                                return;
                            } else {
                                onTimelineResponse(BoardManager.this, message, retriever, query, fill);
                            }
                        }

                        @Override
                        public final void onFlush() {
                            if (query != null) {
                                resumePendingFlashback(query.conversationId);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Frees the board's timeline slot, then starts the first flashback parked for that board, if
     * any. It runs for plain forward and backward queries too, since those hold the same slot.
     */
    public final void resumePendingFlashback(long boardId) {
        flashbackLock.lock();
        try {
            timelineRequests.remove(boardId);

            // The method returns right after removing the item, so the for-each loop never goes on
            // over the changed list.
            for (FlashbackMsgTL pending : pendingFlashbacks) {
                if (pending.BID == boardId) {
                    pendingFlashbacks.remove(pending);
                    MessageQuery query = new MessageQuery(pending.BID, TLQuery.FLASHBACK, pending.seq,
                            pending.topBound, pending.downBound, pending);

                    fetchTimeline(null, query, true);
                    return;
                }
            }
        } finally {
            flashbackLock.unlock();
        }
    }

    /**
     * Collects the distinct publisher ids of the page and loads their contacts.
     * RemoveReceivedCallback then carries on with the results, the retriever and the query. An
     * empty page gives an empty id set.
     */
    void resolvePublishers(List<ChatMessage> results, final Msgs msgs, final MessageRetriever retriever,
                                   final MessageQuery query, final boolean forward) {

        Set<Long> publisherIds = new HashSet<>();

        for (Msg msg : msgs.items) {
            publisherIds.add(msg.msgInfo.publisherIID);
        }

        ContactManager.getInstance().loadContactsByIds(new ArrayList<>(publisherIds),
                new RemoveReceivedCallback(this, publisherIds, results, retriever, query, msgs, forward), true);
    }

    /**
     * Ends one board's timeline sync and moves the queue on. The board leaves the active set and
     * syncQueue, and its queued outgoing messages are resent. The first queued board not already
     * active takes the freed slot. When no queued and no active boards are left, the whole sync
     * completes. Messages that arrived during the sync are then delivered if they follow on, or
     * fetched again.
     */
    final void finishBoardSync(long boardId) {
        syncLock.lock();
        messageLock.lock();
        try {
            activeSyncIds.remove(boardId);
            syncQueue.remove(boardId);

            MessageSender.getInstance().resendMessages(boardId);

            if (queuedSyncIds.size() > 0) {
                MessageRetriever nextSync = null;

                for (Long currentId : queuedSyncIds) {
                    if (activeSyncIds.contains(currentId)) {
                        continue;
                    }

                    nextSync = syncQueue.get(currentId);

                    // A queued id without a retriever is dropped and finished on its own through
                    // the recursive call. Both locks are reentrant, so the recursion can take them
                    // again. This call then returns without the deferred-message step below.
                    if (nextSync == null) {
                        queuedSyncIds.remove(currentId);
                        finishBoardSync(currentId);
                        return;
                    }

                    break;
                }

                if (nextSync == null) {
                    return;
                }

                activeSyncIds.add(nextSync.subscription.board.BID);

                queuedSyncIds.remove(nextSync.subscription.board.BID);

                // The fetch starts while both locks are held, so a concurrent queueMessageSync
                // cannot take the same slot.
                fetchTimeline(nextSync, null, false);
            } else if (activeSyncIds.size() == 0) {
                onBoardSyncCompleted(syncTime);
            }
        } finally {
            messageLock.unlock();
            syncLock.unlock();
        }

        // Messages kept back during the sync are checked under publishLock so no new ones are
        // added while they are examined.
        MessageSender.getInstance().publishLock.lock();
        try {
            List<Msg> messages = MessageSender.getInstance().deferredMsgs.get(boardId);

            if (messages != null) {
                Collections.sort(messages, new Comparator<Msg>() {
                    @Override
                    public int compare(Msg lhs, Msg rhs) {
                        return lhs.msgInfo.seq.compareTo(rhs.msgInfo.seq);
                    }
                });

                SubscriberInfo subscriberInfo = getBoard(boardId);

                boolean isOrdered = true;

                // The sorted messages must continue the board with no gap. Example: updatedAt 10
                // with seqs 11, 12, 13 is in order and each is delivered. Seqs 11 and 13 break the
                // chain at 13, and a forward request from 10 up to 13 is queued instead.
                for (int i = 0, size = messages.size(); i < size; i++) {
                    if (i == 0 && messages.get(0).msgInfo.seq - 1 != subscriberInfo.subscriberStatus.updatedAt ||
                            (i > 0 && messages.get(i).msgInfo.seq - 1 != messages.get(i - 1).msgInfo.seq)) {

                        isOrdered = false;

                        break;
                    }
                }

                if (isOrdered) {
                    for (Msg msg : messages) {
                        MessageSender.getInstance().onMessageReceived(msg, false);
                    }
                } else {
                    final RetrieveMsgTL request = new RetrieveMsgTL(boardId, core.bord.type.TLQuery.FORWARD,
                            subscriberInfo.subscriberStatus.updatedAt, messages.get(messages.size() - 1).msgInfo.seq, 30);

                    queueTimelineRequest(request, boardId);
                }

                ChatManager.getInstance().bufferedMsgs.remove(boardId);
            }
        } finally {
            MessageSender.getInstance().publishLock.unlock();
        }

        // Resent again after the deferred messages, so outgoing messages queued during delivery go
        // out too.
        MessageSender.getInstance().resendMessages(boardId);
    }

    /**
     * Runs once the board sync has nothing left to fetch. It stores the sync time, drops a head
     * entry of 2 from the network's pending sync tasks, flushes messages held by MessageSender,
     * and reloads unsent read-position requests (KIND_TWO). It then queues a board-state query and
     * a member snapshot restore on the write queue. Invited boards are fetched here only while the
     * executor is deactivating.
     */
    void onBoardSyncCompleted(Long sync) {
        syncStatus = ChatManager.SyncState.SYNCED;

        // A null time (a full sync while deactivating) is stored as 0, which the next sync reads as
        // "no time".
        PreferenceScope.OTHER.putLong("boardSyncTime", sync == null ? 0L : sync);

        Main.logger.debug("board sync completed");

        // Only the head of pendingSyncTasks is checked, and only when it holds 2.
        if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 &&
                NetworkManager.getInstance().pendingSyncTasks.get(0) == 2) {
            NetworkManager.getInstance().pendingSyncTasks.remove(0);
        }

        MessageSender.getInstance().flushPending();

        PendingChatStore.loadPendingRequests(Notification2.NotificationKind.KIND_TWO, new SyncJoinedCallback(this));

        StateSyncCallback stateSyncCallback = new StateSyncCallback(this);
        WriteQueue.queue.putSafely(new BoardsByStateQuery(stateSyncCallback));

        BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
        SnapshotRestorer membersLoadedCallback = new SnapshotRestorer(subscriberManager);
        WriteQueue.queue.putSafely(new BoardMemberStore$3(membersLoadedCallback));

        if (BackgroundTaskExecutor.deactivating) {
            retrieveInvitedBoards(null);
        }
    }

    /**
     * Pages through invitations 20 at a time, passing the iteration token each reply gives. Each
     * page is added to invitedBoards, and only after the last page does the whole list go to
     * notifyInvitedBoards. Failures only log, and the pages collected so far are not delivered.
     */
    private void retrieveInvitedBoards(Long iterationToken) {
        RetrieveInvitedBoards request = new RetrieveInvitedBoards(20, iterationToken);

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                    MessageTypeRegistry.getTypeCode(RetrieveInvitedBoards.class),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public final void send(Message message, Runnable runnable) {
                            runnable.run();

                            if (message instanceof Failure) {
                                Failure failure = (Failure) message;

                                switch (failure.code.ordinal()) {
                                    case 5:
                                    case 7:
                                    case 22:
                                    case 23:
                                        Main.logger.warn("Error happened " + failure.code);
                                        break;

                                    default:
                                        break;
                                }
                                return;
                            } else if (message instanceof InvitedBoards) {
                                InvitedBoards invites = (InvitedBoards) message;

                                if (invitedBoards == null) {
                                    invitedBoards = new ArrayList<>();
                                }

                                invitedBoards.addAll(invites.items);

                                // hasMore starts the next page from inside this reply and returns,
                                // so the list is handed on once, after the last page.
                                if (invites.hasMore) {
                                    retrieveInvitedBoards(invites.iterationToken);

                                    return;
                                }

                                notifyInvitedBoards(BoardManager.this, invitedBoards);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Fetches the board for a single invitation; BoardInviteCallback works with the result.
     */
    public final void onInvited(final Invited invited) {
        retrieveBoard(invited.BID, null, new BoardInviteCallback(this, invited));
    }

    @Override
    public final void onDeactivated() {
        // Dropping the singleton means the next getInstance builds a fresh manager, reloads boards
        // and registers a new listener.
        instance = null;
    }

    /**
     * Server-side deletion of a cached board: its messages, pending requests and stored data are
     * cleared and its row leaves the list. The cache entry is kept, since removeBoard reads the
     * type from it.
     */
    public final void onBoardDeleted(Delete msg) {
        final SubscriberInfo subscriberInfo = getBoard(msg.BID);

        if (subscriberInfo == null) {
            return;
        }

        MessageDao.deleteMessagesUpToSeq(msg.BID, (Long) null);

        PendingChatStore.deletePendingRequestsByChat(subscriberInfo.subscriberStatus.boardId);

        BoardQuery.clearBoardData(msg.BID);

        removeBoard(msg.BID);
    }

    /**
     * Server-side leave of a cached board: it becomes STATE_LEFT and is published and saved.
     * Unknown boards are ignored.
     */
    public final void onLeft(final Leave msg) {
        final SubscriberInfo subscriberInfo = getBoard(msg.BID);

        if (subscriberInfo == null) {
            return;
        }

        subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_LEFT;
        updateBoard(subscriberInfo, true);

        BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
            add(subscriberInfo.subscriber);
        }}, null);
    }

    /**
     * A cached board with deletedAt set goes through onBoardDeleted; any other lapse is merged.
     * Uncached deleted lapses are skipped inside processLapsedSubscription.
     */
    public final void onLapsedSubscription(LapsedSubscription lapse) {
        if (getBoard(lapse.board.BID) != null && lapse.deletedAt != null) {
            onBoardDeleted(new Delete(lapse.board.BID));
        } else {
            processLapsedSubscription(lapse);
        }
    }

    /**
     * Records an incoming invitation in the database before the board's details are known. A
     * cached board reuses its entry and status. An unknown one gets a placeholder group entry in
     * STATE_PENDING with role MEMBER and invitation-based subscription. The status becomes an
     * action received from the inviter about the invited user. runnable runs after both saves,
     * then the board is fetched and BoardInviteRetryCallback continues. Nothing is put into
     * boardCache here.
     */
    public final void onInvitedReceived(final Invited msg, Runnable runnable) {
        final SubscriberInfo subscriberInfo = getBoard(msg.BID);
        BoardInfo2 boardEntry;
        BoardEvent boardStatus;
        if (subscriberInfo != null) {
            boardEntry = subscriberInfo.subscriber;
            boardStatus = subscriberInfo.subscriberStatus;
        } else {
            boardEntry = new BoardInfo2();

            boardEntry.boardId = msg.BID;

            boardEntry.lifecycle = BoardInfo2.BoardLifecycle.STATE_PENDING;
            boardEntry.role = SubscriberRole.MEMBER;
            boardEntry.boardType = BoardType.GROUP;
            boardEntry.subscriptionType = SubscriptionType.INVITATION_BASED;

            boardStatus = new BoardEvent();
            boardStatus.boardId = msg.BID;
        }

        // Any existing row is taken off the list now; the cache entry, if any, stays.
        removeBoard(boardEntry.boardId);

        boardStatus.kind = ChatMessage.Status.RECEIVED;
        boardStatus.setObjectId(msg.objectIID);
        boardStatus.setSourceId(msg.subjectIID);
        boardStatus.type = MsgType.ACTION;

        BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
            add(boardEntry);
        }}, null);

        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
            add(boardStatus);
        }}, null);

        if (runnable != null) {
            runnable.run();
        }

        retrieveBoard(msg.BID, null, new BoardInviteRetryCallback(this, msg));
    }

    /**
     * Handles the reply to a channel subscription. Failures only log, except ordinal 24, which
     * shows the channel-is-full alert. A Subscription reply becomes a joined member entry that is
     * cached, published and saved. The read gap is saved as a hole and fetched backward. With
     * shakeIt the id joins "shakeItSets", and with showAlert an ItemFlag event is posted.
     */
    static void onSubscribeResponse(BoardManager boardManager, Message msg,
                                    final long boardId, boolean showAlert, boolean shakeIt) {

        if (msg instanceof Failure) {
            Failure failure = (Failure) msg;

            switch (failure.code.ordinal()) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 22:
                case 23:
                    Main.logger.warn("Error happened " + failure.code);
                    break;

                case 24:
                    AlertMessage.showError(boardId, R.string.failure_channel_is_full);
                    break;

                default:
                    break;
            }
            return;
        } else if (msg instanceof Subscription) {
            Subscription subscribe = (Subscription) msg;

            BoardInfo2 boardInfo = boardManager.toBoardEntry(subscribe.board);
            BoardEvent boardStatus = toBoardRecord(subscribe.board, subscribe.seq);

            boardInfo.role = SubscriberRole.MEMBER;
            boardInfo.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
            // expiresAt is cleared, so toBoardEntry takes priority from the server's
            // membersChangeSeq on later syncs.
            boardInfo.expiresAt = null;

            boardStatus.kind = ChatMessage.Status.RECEIVED;
            boardStatus.setAction(ActionType.JOIN);
            boardStatus.setObjectId(UserAccount.getInstance().myContact.userId);

            boardStatus.type = MsgType.ACTION;
            boardStatus.kind = ChatMessage.Status.RECEIVED;

            boardStatus.createdAt = System.currentTimeMillis();

            SubscriberInfo subscriberInfo = new SubscriberInfo(boardInfo, boardStatus,
                    newBoardSeq(boardId), UserAccount.getInstance().myContact);
            // The board's highest known message id starts at the last seq reported by the server.
            subscriberInfo.board.setMaxId(boardStatus.updatedAt);

            getInstance().updateBoard(subscriberInfo, true);

            BoardInfoDao.saveBoardInfos(new BoardTypeList(boardManager, subscriberInfo), null);
            BoardDao.saveBoards(new BoardMessageList(boardManager, subscriberInfo), null);

            // The range from first to last seq is unread. Example: first 5 and last 40 save a hole
            // from 5 to 40 and request messages backward from 40. A board with last seq 0 has
            // nothing to fetch.
            if (subscriberInfo.subscriberStatus.updatedAt >= subscriberInfo.subscriberStatus.sequence && subscriberInfo.subscriberStatus.updatedAt > 0) {
                ConversationData hole = new ConversationData(null, subscriberInfo.subscriberStatus.boardId,
                        subscriberInfo.subscriberStatus.sequence, subscriberInfo.subscriberStatus.updatedAt);
                HoleTable.saveHole(hole);
                boardManager.requestTimeline(hole, subscriberInfo.subscriberStatus.boardId,
                        subscriberInfo.subscriberStatus.updatedAt, TLQuery.BACKWARD);
            }

            if (shakeIt) {
                Set<String> eventIds = PreferenceScope.OTHER.getStringSet("shakeItSets");
                if (eventIds == null) {
                    eventIds = new HashSet<>();
                }

                eventIds.add(String.valueOf(boardId));

                PreferenceScope.OTHER.putStringSet("shakeItSets", eventIds);
            }

            if (showAlert) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ItemFlag(subscriberInfo, shakeIt));
            }
        }
    }

    /**
     * Runs the lapsed-subscription fetch on the background pool at priority 2, one step below the
     * load and link tasks.
     */
    static void requestLapsedSubscriptions(BoardManager boardManager, Long iterationToken) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new LapsedSubscriptionsTask(boardManager, iterationToken));
    }

    /**
     * Gathers one page of lapsed subscriptions, keeping only those with a positive lapsedAt.
     * nextPage fetches the following page while hasMore is true. After the last page,
     * processSubscriptions merges everything. Replies of other types are ignored.
     */
    static void onLapsedSubscriptionsResponse(BoardManager boardManager, Message message, Runnable nextPage) {
        Main.logger.debug("board handleSyncLapsedBoardsResponse");

        if (message instanceof LapsedSubscriptions) {
            if (boardManager.lapsedSubscriptions == null) {
                boardManager.lapsedSubscriptions = new ArrayList<>();
            }

            LapsedSubscriptions page = (LapsedSubscriptions) message;

            for (LapsedSubscription lapse : page.items) {
                if (0L < lapse.lapsedAt) {
                    boardManager.lapsedSubscriptions.add(lapse);
                }
            }

            if (page.hasMore) {
                nextPage.run();
                return;
            }

            boardManager.processSubscriptions();
        }
    }

    /**
     * Turns a timeline reply into chat messages. Replies that are not Msgs, or that come with
     * neither a retriever nor a query, are dropped. An empty page ends the board's sync and frees
     * its timeline slot at once. Otherwise each message is built through MessageRepository, and
     * one shared MsgCollector gathers them into msgs for the next step.
     */
    static void onTimelineResponse(BoardManager boardManager, Message message, MessageRetriever retriever,
                                   MessageQuery query, boolean fill) {

        if (!(message instanceof Msgs) || (query == null && retriever == null)) {
            return;
        }

        // The board id comes from the retriever or the query, whichever is present.
        long boardId = MessageQuery.resolveBid(retriever, query);

        final Msgs items = (Msgs) message;

        if (items.items.size() == 0) {
            boardManager.resolvePublishers(null, items, retriever, query, fill);
            boardManager.finishBoardSync(boardId);

            if (query != null) {
                boardManager.resumePendingFlashback(query.conversationId);
            }

            return;
        }

        final List<ChatMessage> msgs = new ArrayList<>();

        for (Msg msg : items.items) {
            MessageRepository.getInstance().buildBoardMessage(boardId, msg,
                    ChatMessage.getDirection(msg.msgInfo.publisherIID),
                    false, new MsgCollector(boardManager, msgs, items, retriever, query, fill));
        }
    }

    /**
     * Applies a message to the board's summary and read sequences. Messages below changeSeq are
     * ignored. Drafts keep their preview; otherwise preview text, type, direction and publisher
     * are updated, and action messages also have their body decoded for the action's object,
     * subject and type. A live message (no retriever) sets changeSeq to its seq. A synced message
     * takes the subscription's sequences, raised to its own seq where higher. updatedAt only ever
     * grows here.
     */
    static void applyLastMessage(SubscriberInfo subscriberInfo, MessageRetriever retriever, Msg msg) {
        if (msg == null || subscriberInfo == null) {
            return;
        }

        // Example: with changeSeq 50, a message at seq 48 changes nothing.
        if (msg.msgInfo.seq < subscriberInfo.subscriberStatus.changeSeq) {
            return;
        }

        subscriberInfo.subscriberStatus.createdAt = msg.msgInfo.timestamp;

        if (subscriberInfo.subscriberStatus.kind != ChatMessage.Status.DRAFT) {
            subscriberInfo.subscriberStatus.content = ConvUtils.getPreviewText(msg);
            subscriberInfo.subscriberStatus.type = msg.msgInfo.type;
            subscriberInfo.subscriberStatus.kind = ConvUtils.getDirection(msg);
            subscriberInfo.subscriberStatus.readAt = msg.msgInfo.publisherIID;

            if (msg.msgInfo.type == MsgType.ACTION) {
                try {
                    MsgBody body = MsgBody.ADAPTER.decode(msg.msgBody);
                    subscriberInfo.subscriberStatus.setObjectId(body.actionMsg.objectIID);
                    subscriberInfo.subscriberStatus.setSourceId(body.actionMsg.subjectIID);
                    subscriberInfo.subscriberStatus.setAction(body.actionMsg.type);
                } catch (IOException e) {
                    Main.logger.error(e);
                }
            }
        }

        subscriberInfo.board.setMaxId(msg.msgInfo.seq);

        // Without a retriever the message arrived live, so changeSeq moves to it. sentAt moves too
        // when the board id equals MessageRepository's userIid.
        if (retriever == null) {
            subscriberInfo.subscriberStatus.changeSeq = msg.msgInfo.seq;

            if (MessageRepository.getInstance().userIid == subscriberInfo.subscriberStatus.boardId) {
                subscriberInfo.subscriberStatus.sentAt = msg.msgInfo.seq;
            }

            return;
        }

        subscriberInfo.subscriberStatus.sequence = retriever.subscription.subscriber.first;

        // Example: received 20, seen 18, and a message at seq 25 give changeSeq 25. sentAt becomes
        // 25 only when the board id equals userIid; otherwise it is 18.
        if (msg.msgInfo.seq > retriever.subscription.subscriber.received) {
            subscriberInfo.subscriberStatus.changeSeq = msg.msgInfo.seq;
        } else {
            subscriberInfo.subscriberStatus.changeSeq = retriever.subscription.subscriber.received;
        }

        if (msg.msgInfo.seq > retriever.subscription.subscriber.seen
                && MessageRepository.getInstance().userIid == subscriberInfo.subscriberStatus.boardId) {
            subscriberInfo.subscriberStatus.sentAt = msg.msgInfo.seq;
        } else {
            subscriberInfo.subscriberStatus.sentAt = retriever.subscription.subscriber.seen;
        }

        if (subscriberInfo.subscriberStatus.updatedAt < msg.msgInfo.seq) {
            subscriberInfo.subscriberStatus.updatedAt = msg.msgInfo.seq;
        }
    }

    /**
     * Filters invitations and passes the rest on. The list is changed in place, so the caller's
     * list loses the dropped entries. The survivors go to QueryActiveBoardInfosTask on the write
     * queue, which hands its result to PendingInviteFilter. Null or empty input does nothing.
     */
    static void notifyInvitedBoards(BoardManager boardManager, List<Invited> boards) {
        if (boards == null || boards.size() == 0) {
            return;
        }

        // Drop invitations to boards the user is still part of
        for (int i = boards.size() - 1; i >= 0; i--) {
            SubscriberInfo subscriber = boardManager.getBoard(boards.get(i).BID);

            // Invitations are kept for boards not in the cache or being removed; all others go.
            if (subscriber == null || subscriber.isRemoving()) {
                continue;
            }

            Main.logger.info("ignoring group invitation from " + boards.get(i).BID);

            boards.remove(i);
        }

        if (boards.size() == 0) {
            return;
        }

        WriteQueue.queue.putSafely(new QueryActiveBoardInfosTask(new PendingInviteFilter(boardManager, boards)));
    }

    /**
     * Reads board rows from the cursor into entries using the mapping of toBoardEntry: name to
     * description, bio to ownerName, avatar to topic, cover to link, pId to title, category to
     * tagsText. The cursor is closed on every path except a null cursor, which gives an empty
     * list.
     */
    static ArrayList<BoardInfo2> readBoardInfos(Cursor cursor) {
        ArrayList<BoardInfo2> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return list;
        }

        // Column indexes are looked up once, before the loop, and reused for every row.
        int bidIndex = cursor.getColumnIndex("bid");
        int stateIndex = cursor.getColumnIndex("state");
        int nameIndex = cursor.getColumnIndex("name");
        int bioIndex = cursor.getColumnIndex("bio");
        int avatarIndex = cursor.getColumnIndex("avatar");
        int coverIndex = cursor.getColumnIndex("cover");
        int lockContentIndex = cursor.getColumnIndex("lockContent");
        int discoverableIndex = cursor.getColumnIndex("discoverable");
        int subTypeIndex = cursor.getColumnIndex("subType");
        int memPerIndex = cursor.getColumnIndex("memPer");
        int pidIndex = cursor.getColumnIndex("pId");
        int boardTypeIndex = cursor.getColumnIndex("bType");
        int capacityIndex = cursor.getColumnIndex("capacity");
        int roleStateIndex = cursor.getColumnIndex("roleState");
        int memberCountIndex = cursor.getColumnIndex("memberCount");
        int invitedCountIndex = cursor.getColumnIndex("invitedCount");
        int subscriberChangeIndex = cursor.getColumnIndex("subscriberChange");
        int iterationTokenIndex = cursor.getColumnIndex("iterationToken");
        int categoryIndex = cursor.getColumnIndex("category");
        int tagsIndex = cursor.getColumnIndex("tags");

        do {
            BoardInfo2 boardInfo = new BoardInfo2();
            boardInfo.description = cursor.getString(nameIndex);
            boardInfo.ownerName = cursor.getString(bioIndex);
            boardInfo.topic = cursor.getString(avatarIndex);
            boardInfo.link = cursor.getString(coverIndex);
            boardInfo.boardId = cursor.getLong(bidIndex);
            // The state column holds the lifecycle's ordinal, so reordering BoardLifecycle would
            // change how stored rows are read.
            boardInfo.lifecycle = BoardInfo2.BoardLifecycle.values()[cursor.getInt(stateIndex)];
            boardInfo.boardType = BoardType.fromValue(cursor.getInt(boardTypeIndex));
            boardInfo.subscriberCount = cursor.getInt(capacityIndex);
            boardInfo.unreadCount = cursor.getInt(invitedCountIndex);
            // Flags are stored as integers, and only 1 counts as true.
            boardInfo.archived = cursor.getInt(discoverableIndex) == 1;
            boardInfo.open = cursor.getInt(lockContentIndex) == 1;
            boardInfo.pendingCount = cursor.getInt(memberCountIndex);
            boardInfo.title = cursor.getString(pidIndex);
            boardInfo.maxSubscribers = cursor.getInt(memPerIndex);
            boardInfo.subscriptionType = SubscriptionType.fromValue(cursor.getInt(subTypeIndex));
            boardInfo.role = SubscriberRole.fromValue(cursor.getInt(roleStateIndex));
            boardInfo.expiresAt = cursor.getLong(subscriberChangeIndex);
            boardInfo.priority = cursor.getInt(iterationTokenIndex);
            boardInfo.tagsText = cursor.getString(categoryIndex);
            boardInfo.unpackTags(cursor.getBlob(tagsIndex));
            list.add(boardInfo);
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    /**
     * Keeps a public id the server accepted for the board: the board takes it as its pid, and the
     * change is saved and published. A null id removes the board's public id.
     */
    public static final class PublicIdChangeCallback implements Runnable {
        /**
         * The board and its new public id are captured when the request is made, and run applies
         * them later from the reply.
         */
        final BoardManager manager;
        final long boardId;
        final String publicId;

        public PublicIdChangeCallback(BoardManager manager, long boardId, String publicId) {
            this.manager = manager;
            this.boardId = boardId;
            this.publicId = publicId;
        }

        @Override
        public final void run() {
            final SubscriberInfo info = manager.getBoard(boardId);
            // A board that is gone by the time of the reply is left alone.
            if (info == null) {
                return;
            }
            // title is the field that holds the board's PID, the one findBoardByPid matches
            // against.
            info.subscriber.title = publicId;
            manager.updateBoard(info, true);
            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                add(info.subscriber);
            }}, null);
        }
    }

    /**
     * Reply to SetBoardPID. Done keeps the new id; any other reply leaves the board as it is.
     */
    public static final class SetPublicIdHandler extends com.pelratia.bisphoneplus.core.networkManager.MessageSender {
        final BoardManager manager;
        final PublicIdChangeCallback onChanged;
        final long boardId;

        public SetPublicIdHandler(BoardManager manager, PublicIdChangeCallback onChanged, long boardId) {
            this.manager = manager;
            this.onChanged = onChanged;
            this.boardId = boardId;
        }

        @Override
        public final void send(Message msg, Runnable notifyFlushed) {
            // As with every sender in this class, notifyFlushed runs first, before the reply type
            // is checked.
            notifyFlushed.run();
            if (msg instanceof Done) {
                onChanged.run();
            }
        }
    }

    /**
     * Reply to ChangeBoardPID. Done keeps the new id; any other reply leaves the board as it is.
     */
    public static final class ChangePublicIdHandler extends com.pelratia.bisphoneplus.core.networkManager.MessageSender {
        final BoardManager manager;
        final PublicIdChangeCallback onChanged;
        final long boardId;

        public ChangePublicIdHandler(BoardManager manager, PublicIdChangeCallback onChanged, long boardId) {
            this.manager = manager;
            this.onChanged = onChanged;
            this.boardId = boardId;
        }

        @Override
        public final void send(Message msg, Runnable notifyFlushed) {
            notifyFlushed.run();
            if (msg instanceof Done) {
                onChanged.run();
            }
        }
    }

    /**
     * Reply to RemoveBoardPID. Done clears the board's public id; any other reply leaves it.
     */
    public static final class RemovePublicIdHandler extends com.pelratia.bisphoneplus.core.networkManager.MessageSender {
        final BoardManager manager;
        final long boardId;

        public RemovePublicIdHandler(BoardManager manager, long boardId) {
            this.manager = manager;
            this.boardId = boardId;
        }

        @Override
        public final void send(Message msg, Runnable notifyFlushed) {
            notifyFlushed.run();
            if (msg instanceof Done) {
                // Removal reuses PublicIdChangeCallback with a null id, so the same lookup,
                // publish and save apply.
                new PublicIdChangeCallback(manager, boardId, null).run();
            }
        }
    }
}
