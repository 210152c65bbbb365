/*
 * Routes each server message that reaches onMessage to one of two places. If a MessageSender is
 * registered in OutgoingMessageQueue under the message's tracking id, the message goes there;
 * otherwise it goes to the MessageHandler found in the handlers table by its type code, a table
 * filled once by the constructor. All routing runs on a single-thread executor, so messages are
 * handled one at a time in the order they were submitted. The request methods (session state,
 * verification, auth, connection state) put outbound messages on requestQueue, so that queue must
 * be set before any of them runs. A successful auth calls startSync, which fills pendingSyncTasks
 * and postAuthSyncTasks with numbered steps; listener callbacks then run those steps one by one
 * through runSyncTask, and connState changes are pushed to listeners under stateLock.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.Flag;
import com.pelratia.bisphoneplus.concurrent.GroupWithMembers;
import com.pelratia.bisphoneplus.concurrent.SubscriberEntry;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;
import com.pelratia.bisphoneplus.core.protocol.AdapterRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.receiver.NetworkConnectivityChangeReceiver;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.CallLogManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.CompanionItemList;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.CountryRegistry;
import com.pelratia.bisphoneplus.messaging.InboxSync;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.RecordSyncCallback;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.messaging.MessageSender$1;
import com.pelratia.bisphoneplus.messaging.SubscriberBoardList;
import com.pelratia.bisphoneplus.messaging.SubscriberBoardListB;
import com.pelratia.bisphoneplus.messaging.SubscriberBoardListC;
import com.pelratia.bisphoneplus.messaging.SnapshotList;
import com.pelratia.bisphoneplus.messaging.SnapshotListB;
import com.pelratia.bisphoneplus.messaging.SnapshotListC;
import com.pelratia.bisphoneplus.messaging.KickedIdList;
import com.pelratia.bisphoneplus.messaging.InviteResultCallback;
import com.pelratia.bisphoneplus.messaging.ChatManager$34;
import com.pelratia.bisphoneplus.messaging.CallSequenceCallback;
import com.pelratia.bisphoneplus.messaging.SingleBoardList;
import com.pelratia.bisphoneplus.messaging.SingleCommentList;
import com.pelratia.bisphoneplus.messaging.SingleItemList;
import com.pelratia.bisphoneplus.messaging.SingleSubscriberList;
import com.pelratia.bisphoneplus.messaging.SingleSubscriberStateList;
import com.pelratia.bisphoneplus.messaging.StateQueryTask;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.messaging.UserInfoCallback;
import com.pelratia.bisphoneplus.messaging.WalletFetcher;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.database.store.CallSequenceStore;
import com.pelratia.bisphoneplus.database.store.ConvSettingDao;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.model.ContactInfo;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ConversationTimes;
import com.pelratia.bisphoneplus.model.ItemQueue;
import com.pelratia.bisphoneplus.model.MemberPermissionFlags;
import com.pelratia.bisphoneplus.model.ObservableList;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.wire.Message;

import core.bord.func.Delete;
import core.bord.func.DeleteMsg;
import core.bord.func.Demote;
import core.bord.func.Ignore;
import core.bord.func.Invite;
import core.bord.func.Kick;
import core.bord.func.Leave;
import core.bord.func.Promote;
import core.bord.func.SetSubscriberSeq;
import core.bord.func.SetSubscriberSetting;
import core.bord.func.UnSubscribe;
import core.bord.type.Board;
import core.bord.type.BoardStat;
import core.bord.type.BoardState;
import core.bord.type.BoardType;
import core.bord.type.Invited;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.bord.type.SubscriberState;
import core.bord.type.Subscription;
import core.comn.type.Failure;
import core.comn.type.FailureCode;
import core.comn.type.MsgType;
import core.conv.type.Conv;
import core.conv.type.DFConfirmed;
import core.conv.type.DFDestroyed;
import core.conv.type.DFDoKeyPart;
import core.conv.type.Msg;
import core.conv.type.Recv;
import core.conv.type.Seen;
import core.conv.type.TLQuery;
import core.conv.type.UserStatus;
import core.mems.func.EnterAuthFlow;
import core.mems.func.EnterVerifFlow;
import core.mems.func.GetConnState;
import core.mems.func.GetSessState;
import core.mems.func.GetVerifState;
import core.mems.func.SendVerifToken;
import core.mems.type.AppState;
import core.mems.type.AuthNextStep;
import core.mems.type.AuthResult;
import core.mems.type.ConnState;
import core.mems.type.InboxMsg;
import core.mems.type.SessState;
import core.mems.type.VerifFlow;
import core.mems.type.VerifState;
import core.mems.type.VerifTokenTrans;
import core.voip.calg.type.CallLog;
import core.voip.calg.type.Role;
import core.voip.calg.type.Type;
import core.voip.cals.type.CallConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that routes incoming server messages to the handler registered for their type
 * and keeps the connection state for registered state listeners.
 */
public class NetworkManager implements ConnectionListener, IncomingListener {

    /**
     * One worker thread, so the routing tasks submitted by onMessage never overlap and run in
     * submission order.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile NetworkManager instance = null;
    /**
     * Receipt from the latest VerifState reply. enterVerifFlow logs and returns without sending
     * while this is null.
     */
    public String verifReceipt;
    public boolean isSyncing;
    /**
     * Numbered steps of the main sync; the head is the step in progress. SyncTaskCallback starts
     * the next head each time an item is removed, and PingTimerTask treats a non-empty list 60 s
     * after startSync as a stalled connection.
     */
    public ObservableList<Integer> pendingSyncTasks;
    /**
     * Steps run after pendingSyncTasks empties, in order 6, 5, 4. AuthSyncCallback advances them,
     * and startSync refills the list only when it is empty.
     */
    public ObservableList<Integer> postAuthSyncTasks;
    /**
     * Last state sent to stateListeners. It is written from the EventBus thread, the connection
     * callbacks and the sync callbacks without holding stateLock.
     */
    public NetworkStateListener.NetworkState connState = NetworkStateListener.NetworkState.CONNECTING;
    /**
     * The constructor does not assign this. Every request method dereferences it, so it must be
     * set before the first request.
     */
    public ItemQueue<OutboundMessage> requestQueue;
    /**
     * Set by Main once it has installed requestQueue, so a later start keeps the existing queue.
     */
    public boolean queueInitialized;
    /**
     * One-shot task from the latest startSync. Each new startSync cancels and replaces it, so at
     * most one such task created here is pending.
     */
    TimerTask pingTask;
    /**
     * Read and changed only while stateLock is held.
     */
    ArrayList<NetworkStateListener> stateListeners;
    /**
     * Fair lock: threads waiting to add, remove or notify get the lock in the order they asked for
     * it.
     */
    private final ReentrantLock stateLock = new ReentrantLock(true);
    private Timer timer;
    /**
     * Keyed by the MessageTypeRegistry type code and filled once in the constructor. The Failure
     * handler also reads it to replay a failed request into the handler for the request's own
     * type.
     */
    private SparseArray<MessageHandler> handlers;

    /**
     * Handles an incoming message of one type code that no registered MessageSender took.
     */
    interface MessageHandler {
        /**
         * Runs on the executor thread. Most board handlers act only when header.trackingId is 0
         * and return at once otherwise.
         */
        void handle(Message message, PacketHeader header);
    }

    /**
     * Hooks this instance into AdapterRegistry, ConnectionManager and the default EventBus, fills
     * the handler table, then sets the first connState from current connectivity. Reached only
     * from getInstance, while the class lock is held.
     */
    private NetworkManager() {
        AdapterRegistry.getInstance().networkManager = this;
        isSyncing = false;
        stateListeners = new ArrayList<>();
        timer = new Timer();
        handlers = new SparseArray<>();
        pendingSyncTasks = new ObservableList<>();
        postAuthSyncTasks = new ObservableList<>();
        ConnectionManager.getInstance().addConnectionListener(this);
        // Needed so onNetworkStateChangeEvent receives Flag events; EventBus accepts registration
        // here because the class has that @Subscribe method.
        EventBus.getDefault().register(this);

        // ConnState messages that arrive with no listener are only acknowledged, never stored.
        handlers.put(MessageTypeRegistry.getTypeCode(ConnState.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        OutgoingMessageQueue.getInstance().acknowledge(pushArrayMessage.trackingId);
                    }
                });

        // Acknowledges the tracking id and posts the message on the EventBus. A Failure reaching
        // this handler is neither acknowledged nor posted.
        handlers.put(MessageTypeRegistry.getTypeCode(VerifFlow.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Failure)) {
                            OutgoingMessageQueue.getInstance().acknowledge(pushArrayMessage.trackingId);
                            EventBus.getDefault().post(message);
                        }
                    }
                });
        // Stores the receipt that enterVerifFlow needs and sets isConnected. If the profile has no
        // country code yet, it fills one from the ISO name. It then acknowledges and posts the
        // VerifState.
        handlers.put(MessageTypeRegistry.getTypeCode(VerifState.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        VerifState verifState = (VerifState) message;
                        verifReceipt = verifState.verifReceipt;
                        PreferenceScope.OTHER.putBoolean("isConnected", true);

                        // The country code is written only when none is stored, so an existing
                        // value is never overwritten; an ISO name that CountryRegistry cannot find
                        // leaves it unset.
                        if (PreferenceScope.PROFILE.getString("countryCode", null) == null) {
                            Context context = Main.appContext;
                            ContactInfo contactInfo = CountryRegistry.getInstance().findByIsoName(verifState.countryCode);
                            if (contactInfo != null) {
                                PreferenceScope.PROFILE.putString("countryCode", contactInfo.title);
                            }
                        }

                        OutgoingMessageQueue.getInstance().acknowledge(pushArrayMessage.trackingId);
                        EventBus.getDefault().post(verifState);
                    }
                });

        // Removes the tracked record for the failed tracking id. If a record exists, the original
        // request message, not the Failure, goes to the handler for the request's type code, under
        // a rebuilt header that keeps the same id; the id is acknowledged afterwards. For example,
        // a Failure for id 42 whose record holds an EnterVerifFlow request makes the
        // EnterVerifFlow handler acknowledge id 42 and post the request on the EventBus.
        handlers.put(MessageTypeRegistry.getTypeCode(Failure.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        StreamManagementRecord record = OutgoingMessageQueue.getInstance().removeById(pushArrayMessage.trackingId);

                        // An id with no record has nothing to replay, so nothing is acknowledged
                        // either.
                        if (record == null) {
                            return;
                        }

                        MessageHandler handler = handlers.get(record.message.messageCode);
                        if (handler != null) {
                            // The rebuilt header carries the request's type code and zero flag
                            // bytes; only trackingId and messageCode come from real data.
                            handler.handle(record.message.message, new PacketHeader(pushArrayMessage.trackingId, record.message.messageCode, (byte) 0, (byte) 0));
                        }

                        OutgoingMessageQueue.getInstance().acknowledge(pushArrayMessage.trackingId);
                    }
                });

        // Same as the VerifFlow handler: non-Failure replies are acknowledged and posted, and a
        // Failure is dropped.
        handlers.put(MessageTypeRegistry.getTypeCode(SendVerifToken.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Failure)) {
                            OutgoingMessageQueue.getInstance().acknowledge(pushArrayMessage.trackingId);
                            EventBus.getDefault().post(message);
                        }
                    }
                });
        // Same pattern for EnterVerifFlow; a replayed request from the Failure handler reaches
        // this handler and is acknowledged and posted.
        handlers.put(MessageTypeRegistry.getTypeCode(EnterVerifFlow.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Failure)) {
                            OutgoingMessageQueue.getInstance().acknowledge(pushArrayMessage.trackingId);
                            EventBus.getDefault().post(message);
                        }
                    }
                });
        // AuthResult is expected to reach the EnterAuthFlow listener through its tracking id, so
        // reaching this table only logs an error; nothing is acknowledged.
        handlers.put(MessageTypeRegistry.getTypeCode(AuthResult.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        Main.logger.error(new IllegalArgumentException("This should not happen, because it hanldes in EnterAuthFlow"));
                    }
                });

        // Conversation messages from the core.conv package; the board Msg registered next has its
        // own type code and a separate receiver.
        handlers.put(MessageTypeRegistry.getTypeCode(Msg.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        ChatManager.getInstance().receiveMsg((Msg) message, false);
                    }
                });
        // Board messages go to the messaging MessageSender singleton, not to the networking
        // MessageSender base class of this package.
        handlers.put(MessageTypeRegistry.getTypeCode(core.bord.type.Msg.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        com.pelratia.bisphoneplus.messaging.MessageSender.getInstance().onMessageReceived((core.bord.type.Msg) message, false);
                    }
                });
        // Delivery receipts for conversations are passed to ChatManager as they are; a message of
        // another class is ignored.
        handlers.put(MessageTypeRegistry.getTypeCode(Recv.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Recv)) {
                            return;
                        }
                        Recv recv = (Recv) message;
                        ChatManager.getInstance().onRecv(recv);
                    }
                });
        handlers.put(MessageTypeRegistry.getTypeCode(Seen.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Seen)) {
                            return;
                        }
                        Seen seen = (Seen) message;
                        ChatManager.getInstance().onSeen(seen);
                    }
                });
        // Board delivery receipt. It is dropped when the stored changeSeq is already at or past
        // msg.seq. When isNotSynced reports true, the board must be cached; the seq is written
        // into it, the cache is updated and the row is saved. Otherwise the seq is kept in
        // readStates under the board id.
        handlers.put(MessageTypeRegistry.getTypeCode(core.bord.type.Recv.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof core.bord.type.Recv)) {
                            return;
                        }
                        core.bord.type.Recv msg = (core.bord.type.Recv) message;
                        com.pelratia.bisphoneplus.messaging.MessageSender boardMessageManager = com.pelratia.bisphoneplus.messaging.MessageSender.getInstance();
                        // Holding the MessageSender updateLock makes the lookup, the stale check
                        // and the readStates update one step with respect to other holders of
                        // that lock.
                        boardMessageManager.updateLock.lock();
                        try {
                            SubscriberInfo info = BoardManager.getInstance().getBoard(msg.BID.longValue());
                            // Worked example: a stored changeSeq of 10 drops receipts with seq 10
                            // or lower, while seq 12 goes on to be applied.
                            if (info != null && info.subscriberStatus.changeSeq >= msg.seq) {
                                return;
                            }
                            // When isNotSynced reports true but BoardManager has no entry for the
                            // board, the receipt is dropped instead of being parked in readStates.
                            if (BoardManager.getInstance().isNotSynced(msg.BID.longValue())) {
                                if (info == null) {
                                    return;
                                }
                                info.subscriberStatus.changeSeq = msg.seq;
                                BoardManager.getInstance().updateBoard(info, true);
                                BoardDao.saveBoards(new MessageSender$1(boardMessageManager, info), null);
                            } else {
                                // board not synced yet: keep the sequence until it is
                                ConversationTimes times = boardMessageManager.readStates.get(msg.BID);
                                // The readStates entry is created on the first receipt and reused
                                // afterwards, so the received and seen positions for one board end
                                // up in the same ConversationTimes.
                                if (times == null) {
                                    times = new ConversationTimes();
                                }
                                times.receivedSeq = msg.seq;
                                boardMessageManager.readStates.put(msg.BID, times);
                            }
                        } finally {
                            boardMessageManager.updateLock.unlock();
                        }
                    }
                });
        // Board seen receipt, handled like the board Recv above but updating sentAt and seenSeq.
        // Its stale test uses a strict greater-than, so a seq equal to the stored sentAt is
        // applied again (stored 7, seq 7 proceeds; seq 6 is dropped).
        handlers.put(MessageTypeRegistry.getTypeCode(core.bord.type.Seen.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof core.bord.type.Seen)) {
                            return;
                        }
                        core.bord.type.Seen msg = (core.bord.type.Seen) message;
                        com.pelratia.bisphoneplus.messaging.MessageSender boardMessageManager = com.pelratia.bisphoneplus.messaging.MessageSender.getInstance();
                        boardMessageManager.updateLock.lock();
                        try {
                            SubscriberInfo info = BoardManager.getInstance().getBoard(msg.BID.longValue());
                            if (info != null && info.subscriberStatus.sentAt > msg.seq) {
                                return;
                            }
                            if (BoardManager.getInstance().isNotSynced(msg.BID.longValue())) {
                                if (info == null) {
                                    return;
                                }
                                info.subscriberStatus.sentAt = msg.seq;
                                BoardManager.getInstance().updateBoard(info, true);
                                BoardDao.saveBoards(new MessageSender$1(boardMessageManager, info), null);
                            } else {
                                // board not synced yet: keep the sequence until it is
                                ConversationTimes times = boardMessageManager.readStates.get(msg.BID);
                                if (times == null) {
                                    times = new ConversationTimes();
                                }
                                times.seenSeq = msg.seq;
                                boardMessageManager.readStates.put(msg.BID, times);
                            }
                        } finally {
                            boardMessageManager.updateLock.unlock();
                        }
                    }
                });

        // Asks ContactManager to check the sender; the ChatManager$34 callback receives both the
        // ChatManager and this status for the follow-up work.
        handlers.put(MessageTypeRegistry.getTypeCode(UserStatus.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof UserStatus)) {
                            return;
                        }
                        final UserStatus userStatus = (UserStatus) message;
                        final ChatManager chatManager = ChatManager.getInstance();
                        ContactManager.getInstance().checkContact(userStatus.senderIID, new ChatManager$34(chatManager, userStatus));
                    }
                });

        // Conversation settings pushed by the server are handed to ChatManager.applyConvSettings.
        handlers.put(MessageTypeRegistry.getTypeCode(Conv.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Conv)) {
                            return;
                        }
                        Conv conversation = (Conv) message;
                        ChatManager.getInstance().applyConvSettings(conversation);
                    }
                });
        // Kick of a cached board only. If the kicked id is this user, the board is marked
        // STATE_KICKED, cached and saved. For any kicked id, the member rows are deleted and a
        // GroupWithMembers event listing that one id is posted. A Kick for an unknown board is
        // ignored.
        handlers.put(MessageTypeRegistry.getTypeCode(Kick.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Kick)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Kick kick = (Kick) message;
                        BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
                        SubscriberInfo info = BoardManager.getInstance().getBoard(kick.BID.longValue());
                        if (info != null) {
                            if (kick.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                                info.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_KICKED;
                                BoardManager.getInstance().updateBoard(info, true);
                                BoardInfoDao.saveBoardInfos(new SubscriberBoardList(subscriberManager, info), null);
                            }
                            BoardMemberStore.deleteMembers(kick.BID.longValue(), new KickedIdList(subscriberManager, kick), null);
                            ArrayList<Long> kickedIds = new ArrayList<>();
                            kickedIds.add(kick.IID);
                            EventBus.getDefault().post(new GroupWithMembers(kick.BID, kickedIds));
                        }
                    }
                });


        // For a cached board, posts a SubscriberEntry with the ADMIN role. If the promoted id is
        // this user, the cached board role becomes ADMIN and is saved. A JOINED ADMIN member
        // snapshot is saved for every promoted id.
        handlers.put(MessageTypeRegistry.getTypeCode(Promote.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Promote)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Promote promote = (Promote) message;
                        BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
                        SubscriberInfo info = BoardManager.getInstance().getBoard(promote.BID.longValue());
                        if (info != null) {
                            EventBus.getDefault().post(new SubscriberEntry(promote.BID, promote.IID, SubscriberRole.ADMIN));
                            if (promote.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                                info.subscriber.role = SubscriberRole.ADMIN;
                                BoardManager.getInstance().updateBoard(info, true);
                                BoardInfoDao.saveBoardInfos(new SubscriberBoardListB(subscriberManager, info), null);
                            }
                            SubscriberSnapshot snapshot = new SubscriberSnapshot(promote.BID, promote.IID, SubscriberRole.ADMIN, SubscriberState.JOINED, true);
                            BoardMemberStore.saveMembers(new SnapshotList(subscriberManager, snapshot), null);
                        }
                    }
                });

        // Mirror of Promote with the MEMBER role: it posts the event, updates this user's role
        // only when the id matches, and saves a JOINED MEMBER snapshot.
        handlers.put(MessageTypeRegistry.getTypeCode(Demote.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Demote)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Demote demote = (Demote) message;
                        BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
                        SubscriberInfo info = BoardManager.getInstance().getBoard(demote.BID.longValue());
                        if (info != null) {
                            EventBus.getDefault().post(new SubscriberEntry(demote.BID, demote.IID, SubscriberRole.MEMBER));
                            if (demote.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                                info.subscriber.role = SubscriberRole.MEMBER;
                                BoardManager.getInstance().updateBoard(info, true);
                                BoardInfoDao.saveBoardInfos(new SubscriberBoardListC(subscriberManager, info), null);
                            }
                            SubscriberSnapshot snapshot = new SubscriberSnapshot(demote.BID, demote.IID, SubscriberRole.MEMBER, SubscriberState.JOINED, true);
                            BoardMemberStore.saveMembers(new SnapshotListB(subscriberManager, snapshot), null);
                        }
                    }
                });
        // Untracked invitations are passed to BoardManager.onInvited as they are.
        handlers.put(MessageTypeRegistry.getTypeCode(Invited.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Invited)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Invited invited = (Invited) message;
                        BoardManager.getInstance().onInvited(invited);
                    }
                });
        // Builds a fresh board record from the pushed board and its received sequence positions,
        // marked as a received ACTION from this user and timestamped now. For a known board it
        // keeps the stored sentAt, changeSeq and sequence and reuses the cached entry; otherwise a
        // new entry is made. The role, the subscribed lifecycle and a cleared expiry are then
        // applied, the cache is replaced, and the board info, record, conversation setting lookup
        // and this user's member snapshot are all saved or queried.
        handlers.put(MessageTypeRegistry.getTypeCode(Subscription.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Subscription)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Subscription subscription = (Subscription) message;
                        BoardManager boardManager = BoardManager.getInstance();
                        SubscriberInfo info = boardManager.getBoard(subscription.board.BID.longValue());
                        SubscriberSeq seq = new SubscriberSeq(subscription.seq.first, subscription.seq.received, subscription.seq.seen);
                        BoardEvent record = BoardManager.toBoardRecord(subscription.board, seq);
                        record.type = MsgType.ACTION;
                        record.kind = ChatMessage.Status.RECEIVED;
                        record.readAt = UserAccount.getInstance().myContact.userId;
                        record.createdAt = System.currentTimeMillis();
                        record.setSubscriberState(SubscriberState.JOINED);
                        BoardInfo2 boardEntry;
                        if (info == null) {
                            boardEntry = boardManager.toBoardEntry(subscription.board);
                        } else {
                            boardEntry = info.subscriber;
                            // The stored positions overwrite the ones from the push, so a known
                            // board keeps the read state it already had.
                            record.sentAt = info.subscriberStatus.sentAt;
                            record.changeSeq = info.subscriberStatus.changeSeq;
                            record.sequence = info.subscriberStatus.sequence;
                        }
                        boardEntry.role = subscription.role;
                        boardEntry.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
                        boardEntry.expiresAt = null;
                        // A fresh MuteSetting from BoardManager.newBoardSeq is attached first;
                        // ConvSettingDao.queryByConversation below reads the saved setting for the
                        // board through RecordSyncCallback.
                        MuteSetting muteState = BoardManager.newBoardSeq(subscription.board.BID.longValue());
                        SubscriberInfo updated = new SubscriberInfo(boardEntry, record, muteState, UserAccount.getInstance().myContact);
                        boardManager.updateBoard(updated, true);

                        BoardInfoDao.saveBoardInfos(new SingleBoardList(boardManager, boardEntry), null);
                        BoardDao.saveBoards(new SingleSubscriberList(boardManager, record), null);
                        ConvSettingDao.queryByConversation(subscription.board.BID.longValue(), new RecordSyncCallback(boardManager));

                        SubscriberSnapshot snapshot = new SubscriberSnapshot(subscription.board.BID, UserAccount.getInstance().myContact.userId, subscription.role, SubscriberState.JOINED, true);
                        BoardMemberStore.saveMembers(new SingleCommentList(boardManager, snapshot), null);

                        // request the missing part of the timeline
                        if (updated.subscriberStatus.updatedAt != (info != null ? Math.max(updated.subscriberStatus.sequence, info.subscriberStatus.changeSeq) : updated.subscriberStatus.sequence)) {
                            // The gap runs from lastReadSeq up to updatedAt. Example: for a known
                            // board with stored sequence 40, changeSeq 55 and updatedAt 60,
                            // max(40, 55) is 55, which is not 60, so a hole from 55 to 60 is saved
                            // and requested backward. For a new board the lower bound is its
                            // sequence; when the bound already equals updatedAt, nothing is
                            // requested.
                            long lastReadSeq = info == null ? updated.subscriberStatus.sequence : info.subscriberStatus.changeSeq;
                            ConversationData hole = new ConversationData(null, updated.subscriberStatus.boardId, lastReadSeq, updated.subscriberStatus.updatedAt);
                            HoleTable.saveHole(hole);
                            boardManager.requestTimeline(hole, updated.subscriberStatus.boardId, updated.subscriberStatus.updatedAt, TLQuery.BACKWARD);
                        }
                    }
                });
        // Untracked Board pushes refresh a cached board's title, permission flags, lockedContent
        // flag and lifecycle; boards not in the cache are ignored.
        handlers.put(MessageTypeRegistry.getTypeCode(Board.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Board)) {
                            return;
                        }

                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Board board = (Board) message;
                        BoardManager boardManager = BoardManager.getInstance();
                        SubscriberInfo info = boardManager.getBoard(board.BID.longValue());
                        if (info != null) {
                            info.subscriber.title = board.PID;
                            info.subscriber.maxSubscribers = MemberPermissionFlags.toFlags(board.membersPermissions);
                            info.subscriber.open = board.conf.lockedContent;
                            // CLOSE maps to STATE_CLOSED and OPEN to STATE_SUBSCRIBE; any other
                            // state, null included, maps to STATE_DESTROYED.
                            info.subscriber.lifecycle = board.conf.state == BoardState.CLOSE ?
                                    BoardInfo2.BoardLifecycle.STATE_CLOSED :
                                    board.conf.state == BoardState.OPEN ?
                                            BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE :
                                            BoardInfo2.BoardLifecycle.STATE_DESTROYED;
                            boardManager.updateBoard(info, true);
                            BoardInfoDao.saveBoardInfos(new SingleItemList(boardManager, info), null);
                        }
                    }
                });

        // Untracked message deletions go to the static MessageSender.deleteMessage after the
        // singleton is fetched.
        handlers.put(MessageTypeRegistry.getTypeCode(DeleteMsg.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof DeleteMsg)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;

                        DeleteMsg msg = (DeleteMsg) message;
                        com.pelratia.bisphoneplus.messaging.MessageSender.getInstance();
                        com.pelratia.bisphoneplus.messaging.MessageSender.deleteMessage(msg);
                    }
                });
        // For a cached board, builds a new MuteSetting from the pushed policy and duration, saves
        // it, attaches it to the cached board and updates the cache. A setting for an unknown
        // board is dropped.
        handlers.put(MessageTypeRegistry.getTypeCode(SetSubscriberSetting.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof SetSubscriberSetting)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;
                        SetSubscriberSetting setSubscriberSetting = (SetSubscriberSetting) message;
                        BoardManager boardManager = BoardManager.getInstance();
                        SubscriberInfo info = boardManager.getBoard(setSubscriberSetting.BID.longValue());
                        if (info != null) {
                            MuteSetting muteState = new MuteSetting(setSubscriberSetting.BID);
                            muteState.policy = setSubscriberSetting.setting.muteState.policy;
                            // mute duration in whole hours, rounded up; -1 when not set
                            muteState.muteHours = setSubscriberSetting.setting.muteState.muteSecs == null ? -1 : setSubscriberSetting.setting.muteState.muteSecs / 3600 + (setSubscriberSetting.setting.muteState.muteSecs % 3600 == 0 ? 0 : 1);
                            // With the rounding above, muteSecs 3600 stores 1, 3601 stores 2 and 0
                            // stores 0. The setting is saved before the cached board is updated.
                            ConvSettingDao.saveConvSetting(muteState);
                            info.mute = muteState;
                            boardManager.updateBoard(info, true);
                        }
                    }
                });
        // Untracked Delete pushes go to BoardManager.onBoardDeleted; Ignore below reuses the same
        // path.
        handlers.put(MessageTypeRegistry.getTypeCode(Delete.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Delete)) {
                            return;
                        }

                        if (pushArrayMessage.trackingId != 0)
                            return;
                        Delete delete = (Delete) message;
                        BoardManager.getInstance().onBoardDeleted(delete);

                    }
                });
        // Untracked Leave pushes go to BoardManager.onLeft; UnSubscribe below reuses the same
        // path.
        handlers.put(MessageTypeRegistry.getTypeCode(Leave.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Leave)) {
                            return;
                        }

                        if (pushArrayMessage.trackingId != 0)
                            return;

                        Leave leave = (Leave) message;
                        BoardManager.getInstance().onLeft(leave);
                    }
                });
        // An Ignore is treated exactly like a Delete of the same board id.
        handlers.put(MessageTypeRegistry.getTypeCode(Ignore.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Ignore)) {
                            return;
                        }

                        if (pushArrayMessage.trackingId != 0)
                            return;

                        Ignore ignore = (Ignore) message;
                        BoardManager.getInstance().onBoardDeleted(new Delete(ignore.BID));
                    }
                });

        // For a cached board only, saves the invited id as an INVITED MEMBER snapshot. It then
        // asks ContactManager to update contacts for that single entry, and InviteResultCallback
        // gets the result.
        handlers.put(MessageTypeRegistry.getTypeCode(Invite.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof Invite)) {
                            return;
                        }

                        if (pushArrayMessage.trackingId != 0)
                            return;

                        Invite invite = (Invite) message;
                        BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
                        if (BoardManager.getInstance().getBoard(invite.BID.longValue()) != null) {
                            SubscriberSnapshot entry = new SubscriberSnapshot(invite.BID, invite.IID, SubscriberRole.MEMBER, SubscriberState.INVITED, true);
                            BoardMemberStore.saveMembers(new SnapshotListC(subscriberManager, entry), null);
                            HashMap<Long, SubscriberSnapshot> subscriberSnapshotMap = new HashMap<>(1);
                            subscriberSnapshotMap.put(entry.subscriberId, entry);
                            ContactManager.getInstance().updateContactsBatch(subscriberSnapshotMap, new InviteResultCallback(subscriberManager, invite));
                        }
                    }
                });


        // An UnSubscribe is treated exactly like a Leave of the same board id.
        handlers.put(MessageTypeRegistry.getTypeCode(UnSubscribe.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof UnSubscribe)) {
                            return;
                        }

                        if (pushArrayMessage.trackingId != 0)
                            return;

                        UnSubscribe unSubscribe = (UnSubscribe) message;
                        BoardManager.getInstance().onLeft(new Leave(unSubscribe.BID));
                    }
                });
        // Each of the three positions only moves forward, because it takes the max of the stored
        // and pushed values. When seen catches up with received, the board's notifications are
        // cleared as GROUP or CHANNEL depending on boardType. Example: stored 5/20/18
        // (sequence/changeSeq/sentAt) and pushed first 3, received 22, seen 22 give 5/22/22; 22
        // equals 22, so notifications are cleared.
        handlers.put(MessageTypeRegistry.getTypeCode(SetSubscriberSeq.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof SetSubscriberSeq)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;

                        SetSubscriberSeq channelSeq = (SetSubscriberSeq) message;
                        BoardManager boardManager = BoardManager.getInstance();
                        SubscriberInfo info = boardManager.getBoard(channelSeq.BID.longValue());
                        if (info != null) {

                            info.subscriberStatus.sequence = Math.max(channelSeq.seq.first, info.subscriberStatus.sequence);
                            info.subscriberStatus.changeSeq = Math.max(channelSeq.seq.received, info.subscriberStatus.changeSeq);
                            info.subscriberStatus.sentAt = Math.max(channelSeq.seq.seen, info.subscriberStatus.sentAt);
                            if (info.subscriberStatus.sentAt == info.subscriberStatus.changeSeq) {
                                NotificationGenerator.getInstance().clearByComponent(channelSeq.BID.longValue(), info.subscriber.boardType == BoardType.GROUP ? Conversation2.ConversationType.GROUP : Conversation2.ConversationType.CHANNEL);
                            }

                            boardManager.updateBoard(info, true);
                            BoardDao.saveBoards(new SingleSubscriberStateList(boardManager, info), null);
                        }
                    }
                });
        // For cached boards that are not groups, stores the pushed member count in pendingCount
        // and saves it; group boards are left unchanged.
        handlers.put(MessageTypeRegistry.getTypeCode(BoardStat.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof BoardStat)) {
                            return;
                        }
                        if (pushArrayMessage.trackingId != 0)
                            return;

                        BoardStat channelMetaInformation = (BoardStat) message;
                        BoardManager boardManager = BoardManager.getInstance();
                        SubscriberInfo information;
                        if (channelMetaInformation != null) {
                            information = boardManager.getBoard(channelMetaInformation.BID.longValue());
                            if (information != null) {
                                if (information.subscriber.boardType != BoardType.GROUP) {
                                    information.subscriber.pendingCount = channelMetaInformation.boardMeta.members;
                                    boardManager.updateBoard(information, true);
                                    BoardInfoDao.saveBoardInfos(new CompanionItemList(boardManager, information), null);
                                }
                            }
                        }
                    }
                });

        // Key parts are passed to KeyExchangeManager.handleKeyPart with the flag false.
        handlers.put(MessageTypeRegistry.getTypeCode(DFDoKeyPart.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof DFDoKeyPart)) {
                            return;
                        }

                        DFDoKeyPart keySettings = (DFDoKeyPart) message;
                        KeyExchangeManager.getInstance().handleKeyPart(keySettings, false);

                    }
                });
        // A destroyed key exchange resets KeyExchangeManager state for the conversation id given
        // in the message.
        handlers.put(MessageTypeRegistry.getTypeCode(DFDestroyed.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof DFDestroyed)) {
                            return;
                        }

                        DFDestroyed keyDestroyed = (DFDestroyed) message;
                        KeyExchangeManager.getInstance();
                        KeyExchangeManager.reset(keyDestroyed.CID);

                    }
                });
        // Confirmations go to the static KeyExchangeManager.handleConfirmed after the singleton is
        // fetched.
        handlers.put(MessageTypeRegistry.getTypeCode(DFConfirmed.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof DFConfirmed)) {
                            return;
                        }
                        DFConfirmed keyConfirmed = (DFConfirmed) message;
                        KeyExchangeManager.getInstance();
                        KeyExchangeManager.handleConfirmed(keyConfirmed);
                    }
                });
        // Inbox messages are handed to InboxSync.onInboxMessage as they are.
        handlers.put(MessageTypeRegistry.getTypeCode(InboxMsg.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof InboxMsg)) {
                            return;
                        }

                        InboxSync.getInstance().onInboxMessage((InboxMsg) message);
                    }
                });
        // An EXTERNAL call in which this user has the CALLER role first starts a wallet fetch.
        // Every call log is then converted to a CallEntity and given to CallSequenceCallback,
        // together with the loaded call sequence.
        handlers.put(MessageTypeRegistry.getTypeCode(CallLog.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof CallLog)) {
                            return;
                        }

                        CallLog callLog = (CallLog) message;
                        CallLogManager callLogManager = CallLogManager.getInstance();
                        if (callLog != null) {
                            if (callLog.type == Type.EXTERNAL && callLog.role == Role.CALLER) {
                                WalletFetcher.getInstance().fetchWallet();
                            }
                            CallEntity callEntity = CallEntity.fromCallLog(callLog);
                            CallSequenceStore.loadCallSequence(new CallSequenceCallback(callLogManager, callLog, callEntity));
                        }

                    }
                });

        // Call configuration pushes go directly to CallManager2.handleCallConfiguration.
        handlers.put(MessageTypeRegistry.getTypeCode(CallConfiguration.class),
                new MessageHandler() {
                    @Override
                    public void handle(Message message, PacketHeader pushArrayMessage) {
                        if (!(message instanceof CallConfiguration)) {
                            return;
                        }
                        CallConfiguration msg = (CallConfiguration) message;
                        CallManager2.getInstance().handleCallConfiguration(msg);

                    }
                });


        // Same choice as onDisconnected: CONNECTING when updateConnectivity(true) reports a
        // connection, otherwise NETWORK_LOST. No listeners are notified here, because
        // addStateListener has not been called on this new instance yet.
        boolean connected = NetworkConnectivityChangeReceiver.updateConnectivity(true);
        if (connected) {
            Main.logger.debug("Nimo Connecting from where");
            connState = NetworkStateListener.NetworkState.CONNECTING;
        } else {
            connState = NetworkStateListener.NetworkState.NETWORK_LOST;
        }
    }

    /**
     * Double-checked locking: only the first caller, while holding the class lock, runs the
     * constructor; later calls return the volatile field without locking.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty body; calling it only makes the JVM initialize the class, which creates the executor.
     */
    public static void warmUp() {

    }

    /**
     * With forceRequest false and a stored tdt, answers from preferences without any network
     * traffic. Otherwise sends GetSessState. The reply listener ignores replies that are not
     * SessState, and stores TDT and passes it on only when a callback was given; with a null
     * callback, as AuthSyncCallback uses, the reply is only acknowledged.
     */
    public final void requestSessState(boolean forceRequest, final Callback2<String> callback) {
        String tdt = PreferenceScope.OTHER.getString("tdt", null);
        if (tdt != null && !forceRequest) {
            callback.onResult(tdt);
            return;
        }


        GetSessState msg = null;
        try {
            msg = new GetSessState.Builder().build();
            // put may block while requestQueue is full; an interruption is logged and the request
            // is dropped.
            requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(GetSessState.class), new MessageSender() {
                @Override
                public void send(Message object, Runnable doneCallback) {
                    // A reply that is not a SessState, such as a Failure, returns before
                    // doneCallback, so this listener does not acknowledge it.
                    if (!(object instanceof SessState)) {
                        return;
                    }
                    SessState verifState = (SessState) object;
                    if (callback != null) {
                        PreferenceScope.OTHER.putString("tdt", verifState.TDT);
                        callback.onResult(verifState.TDT);
                    }
                    doneCallback.run();
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Describes the device to the server. versionCode stays -1 if the package lookup fails. The
     * message is queued with no listener, so its VerifState reply reaches the VerifState entry in
     * the handlers table.
     */
    public final void requestVerifState() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String version = Build.VERSION.RELEASE;
        Integer versionCode = -1;
        try {
            versionCode = Main.appContext.getPackageManager().getPackageInfo(Main.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Main.logger.error(e);
        }
        String architecture = System.getProperty("os.arch");
        RemoteAccountService.getInstance();
        GetVerifState msg = new GetVerifState.Builder().deviceOS("Android").deviceName(model).deviceManufacture(manufacturer).osVersion(version).appVersion(versionCode).cpuArchitecture(architecture).deviceUID(RemoteAccountService.getDeviceId()).build();
        try {
            requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(GetVerifState.class)));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Needs the verifReceipt saved by the VerifState handler. The listener acknowledges each
     * reply, then passes it to the callback; onFlush passes null instead, so a caller must treat
     * null as no reply received.
     */
    public final void enterVerifFlow(String pno, String cc, VerifTokenTrans via, final Callback2<Message> callback) {
        if (verifReceipt == null) {
            Main.logger.error(new NonFatal("verifReceipt is null. pno: " + pno + ", cc: " + cc + ", tokenTrans: " + via));
            return;
        }

        // Built first with SMS and rebuilt with via when via is given. The %s format gives pno's
        // string form, so a null pno becomes the text "null".
        EnterVerifFlow msg = new EnterVerifFlow.Builder().countryCode(cc).phoneNumber(String.format(Locale.getDefault(), "%s", pno)).verifReceipt(verifReceipt).tokenTransport(VerifTokenTrans.SMS).build();
        if (via != null)
            msg = new EnterVerifFlow.Builder().countryCode(cc).phoneNumber(String.format(Locale.getDefault(), "%s", pno)).verifReceipt(verifReceipt).tokenTransport(via).build();
        try {
            requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(EnterVerifFlow.class), new MessageSender() {
                @Override
                public void send(Message object, Runnable doneCallback) {
                    doneCallback.run();
                    if (callback != null) {
                        callback.onResult(object);
                    }
                }

                @Override
                public void onFlush() {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Sends the stored credentials from UserAccount. The listener handles three cases. A Failure
     * with INVALID_AUTH_UDA deactivates the account, and any Failure returns without
     * acknowledgement. An AuthResult with step DONE starts the connected session. Every
     * AuthResult, whatever its step, is acknowledged. The request itself is placed ahead of every
     * queued message.
     */
    public final void enterAuthFlow() {
        EnterAuthFlow msg = new EnterAuthFlow.Builder().AST(UserAccount.getInstance().ast).IID(UserAccount.getInstance().myContact.userId).appId(UserAccount.getInstance().appId).build();
        try {
            // A raw ItemQueue is used so its lock, items array and takeIndex can be reached
            // directly for the head insert below.
            ItemQueue queue = this.requestQueue;
            OutboundMessage outboundMessage = new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(EnterAuthFlow.class), new MessageSender() {
                @Override
                public void send(Message object, Runnable doneCallback) {
                    if (object instanceof Failure) {
                        if (((Failure) object).code == FailureCode.INVALID_AUTH_UDA) {
                            BackgroundTaskExecutor.getInstance().deactivate(Main.appContext, null);
                        }
                        return;
                    }
                    if (!(object instanceof AuthResult)) {
                        return;
                    }
                    AuthResult authResult = (AuthResult) object;
                    if (authResult.nextStep == AuthNextStep.DONE) {
                        // Order matters: the ConnState request is queued first, then
                        // ConnectionManager is told the connection is up, then startSync queues
                        // the numbered sync steps.
                        requestConnState(NetworkManager.getInstance());
                        ConnectionManager.getInstance().notifyConnectionEstablished();
                        startSync(NetworkManager.this);

                        if (LockScreenLifecycle.getInstance().isInBackground()) {
                            RemoteAccountService.getInstance().submitAppState(AppState.BACKGROUND);
                        }

                        // The counter is reset before the profile is sent, so a later auth does
                        // not send the same change again.
                        if (PreferenceScope.PROFILE.getInt("profileChangeCount", 0) > 0) {
                            PreferenceScope.PROFILE.putInt("profileChangeCount", 0);
                            ContactManager.getInstance().updateProfile(UserAccount.getInstance().myContact.phoneId, UserAccount.getInstance().myContact.name);
                        }
                    }

                    doneCallback.run();
                }
            });
            ItemQueue.checkNotNull(outboundMessage);
            // put the auth request at the head of the queue; the request it displaces goes to the tail
            queue.lock.lockInterruptibly();
            try {
                // Waits for free space the same way put does. If interrupted, it passes the
                // notFull signal on to another waiter before rethrowing, so a free slot is not
                // lost.
                while (queue.isFull()) {
                    try {
                        queue.notFull.await();
                    } catch (InterruptedException e) {
                        queue.notFull.signal();
                        throw e;
                    }
                }
                // Example: with A at takeIndex and B behind it, the auth request X takes A's slot
                // and A is enqueued at the tail, giving X, B, A. An empty queue simply enqueues X,
                // and the length check covers a zero-capacity array.
                if (queue.items.length > 0 && queue.items[queue.takeIndex] != null) {
                    Object displaced = queue.items[queue.takeIndex];
                    queue.items[queue.takeIndex] = outboundMessage;
                    queue.enqueue(displaced);
                } else {
                    queue.enqueue(outboundMessage);
                }
            } finally {
                queue.lock.unlock();
            }
        } catch (InterruptedException e) {
            // An interruption while waiting is logged, and the auth request is not queued.
            Main.logger.error(e);
        }
    }

    /**
     * Runs on the connection's thread and moves the real work to the executor. The one exception
     * is a Failure with INVALID_AUTH_UDA, which deactivates the account and re-requests
     * verification state right away, without going to the executor or through any listener.
     */
    @Override
    public void onMessage(final Message message, final PacketHeader pushArrayMessage) {
        if (handlers == null) {
            return;
        }
        if (message instanceof Failure && ((Failure) message).code == FailureCode.INVALID_AUTH_UDA) {
            BackgroundTaskExecutor.getInstance().deactivate(Main.appContext, null);
            NetworkManager.getInstance().requestVerifState();
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                OutgoingMessageQueue queue = OutgoingMessageQueue.getInstance();
                long messageId = pushArrayMessage.trackingId;
                MessageSender doCallback = queue.listeners.get(messageId);
                if (doCallback != null) {
                    // While main sync steps are pending, a Failure for a tracked message type is
                    // removed and resent instead of delivered. A Failure with no record, or of an
                    // untracked type, goes to the listener.
                    if (message instanceof Failure && pendingSyncTasks.size() > 0) {
                        StreamManagementRecord record = OutgoingMessageQueue.getInstance().removeById(pushArrayMessage.trackingId);
                        if (record != null && OutgoingMessageQueue.getInstance().isTrackedType(record.message.messageCode)) {
                            OutgoingMessageQueue.getInstance().resend(record);
                            return;
                        }
                    }
                    // AckTask carries the tracking id, and the listener runs it when it is done
                    // with the reply; listeners that return early leave the id unacknowledged.
                    doCallback.send(message, new AckTask(pushArrayMessage.trackingId));
                } else {
                    // Messages with no listener for their tracking id go to the handler for their
                    // type code; types with no handler are dropped silently.
                    MessageHandler handler = handlers.get(pushArrayMessage.messageCode);
                    if (handler == null) {
                        return;
                    }
                    handler.handle(message, pushArrayMessage);
                }
            }
        });
    }

    /**
     * Shares stateLock with notifyStateListeners, so another thread's add waits until a
     * notification round ends. A listener must not add or remove listeners from inside
     * onStateChanged, since the lock is reentrant and the loop would see the list change.
     */
    public final void addStateListener(NetworkStateListener listener) {
        stateLock.lock();
        try {
            stateListeners.add(listener);
        } finally {
            stateLock.unlock();
        }
    }

    public final void removeStateListener(NetworkStateListener listener) {
        stateLock.lock();
        try {
            stateListeners.remove(listener);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Runs on an EventBus background thread. Only a false flag is acted on; a true flag leaves the
     * state to onConnected and onDisconnected.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onNetworkStateChangeEvent(Flag flag) {
        if (!flag.value) {
            connState = NetworkStateListener.NetworkState.NETWORK_LOST;
            notifyStateListeners();
        }
    }

    /**
     * UPDATING lasts until SyncTaskCallback sees pendingSyncTasks empty and sets SYNCED.
     */
    @Override
    public final void onConnected() {
        connState = NetworkStateListener.NetworkState.UPDATING;
        notifyStateListeners();
    }

    @Override
    public final void onDisconnected() {

        // Once a connection drops, a working network means another attempt (CONNECTING); no
        // network means NETWORK_LOST. Listeners are notified either way.
        boolean connected = NetworkConnectivityChangeReceiver.updateConnectivity(true);
        if (connected) {
            Main.logger.debug("Nimo Connecting from where");
            connState = NetworkStateListener.NetworkState.CONNECTING;
        } else {
            connState = NetworkStateListener.NetworkState.NETWORK_LOST;
        }
        notifyStateListeners();
    }

    /**
     * Every listener gets the connState value read as the loop reaches it, one listener after
     * another, while stateLock is held.
     */
    public final void notifyStateListeners() {
        stateLock.lock();
        try {
            for (NetworkStateListener listener : stateListeners) {
                listener.onStateChanged(connState);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Maps the current port to the connection type sent to the server: port 80 gives 2, and 1771
     * or any other port gives 1.
     */
    static void requestConnState(NetworkManager manager) {
        int connType;
        switch (ConnectionManager.getInstance().getConnectionPort()) {
            case 80:
                connType = 2;
                break;
            case 1771:
                connType = 1;
                break;
            default:
                connType = 1;
                break;
        }
        GetConnState msg = new GetConnState(connType);
        // offer is used here instead of put, so this call does not go through put's
        // InterruptedException path; ConnStateCallback stores the reply.
        manager.requestQueue.offer(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(GetConnState.class), new ConnStateCallback(manager)));
    }

    /**
     * The listener is attached before the steps are added, so the first add (step 3) starts at
     * once. The others run in order 0, 1, 2, 7 (the wallet) as each head is removed.
     */
    static void startSync(NetworkManager manager) {
        // The list is created only if it is missing; it is then cleared before the listener and
        // the steps are added.
        if (manager.pendingSyncTasks == null) {
            manager.pendingSyncTasks = new ObservableList<>();
        }
        manager.pendingSyncTasks.clear();
        manager.pendingSyncTasks.addListener(new SyncTaskCallback(manager));
        manager.pendingSyncTasks.add(3);
        manager.pendingSyncTasks.add(0);
        manager.pendingSyncTasks.add(1);
        manager.pendingSyncTasks.add(2);
        manager.pendingSyncTasks.add(7);

        // Post-auth steps are queued only when the list is empty, so a repeated startSync does not
        // duplicate them. Their listener is attached after the adds, so no step starts here;
        // SyncTaskCallback starts step 6 when the main list empties.
        if (manager.postAuthSyncTasks.size() == 0) {
            manager.postAuthSyncTasks.add(6);
            manager.postAuthSyncTasks.add(5);
            manager.postAuthSyncTasks.add(4);
            manager.postAuthSyncTasks.addListener(new AuthSyncCallback(manager));
        }
        // Any timer still pending from an earlier sync is cancelled, so only the latest sync is
        // checked.
        if (manager.pingTask != null) {
            manager.pingTask.cancel();
        }
        manager.pingTask = new PingTimerTask(manager);
        // Fires once, 60 s after the sync starts; steps still pending then mean a stalled socket.
        manager.timer.schedule(manager.pingTask, 60000);

        // Enabled by default. A stored token is reused; otherwise the token comes from
        // FirebaseInstanceId and is saved. A null token is skipped, and the saved value is what
        // gets submitted.
        boolean sendPushToken = PreferenceScope.ACCOUNT.getBoolean("sendPushToken", true);
        if (sendPushToken) {
            String pushToken = PreferenceScope.ACCOUNT.getString("pushToken", null);
            if (pushToken == null) {
                pushToken = FirebaseInstanceId.getInstance().getToken();
            }
            if (pushToken != null) {
                PreferenceScope.ACCOUNT.putString("pushToken", pushToken);
                RemoteAccountService.getInstance().submitPushToken(PreferenceScope.ACCOUNT.getString("pushToken", null));
            }
        }
    }

    /**
     * Runs one sync step; the task codes are the ones queued by {@link #startSync(NetworkManager)}.
     */
    static void runSyncTask(NetworkManager manager, Integer task) {
        // A null step is logged and does nothing, so that list entry stays in place.
        if (task == null) {
            Main.logger.error(new IllegalArgumentException("why task is " + task + " ?"));
            return;
        }
        switch (task) {
            // When deactivating is set, fetches this user's info and shows the loading state;
            // otherwise only hides it.
            case 0: {
                if (BackgroundTaskExecutor.deactivating) {
                    ContactManager contactManager = ContactManager.getInstance();
                    contactManager.fetchUserInfo(UserAccount.getInstance().myContact.userId.longValue(), true, new UserInfoCallback(contactManager));
                }
                if (BackgroundTaskExecutor.deactivating) {
                    ContactManager.getInstance();
                    ContactManager.showLoading(true);
                    return;
                }
                ContactManager.getInstance();
                ContactManager.showLoading(false);
                return;
            }
            // A stored time of 0, which is the default, is passed as null.
            case 1: {
                long convSyncTime = PreferenceScope.OTHER.getLong("convSyncTime", 0L);
                ChatManager.getInstance().startSync(null, convSyncTime == 0L ? null : Long.valueOf(convSyncTime));
                return;
            }
            // Same rule for boards: a boardSyncTime of 0 is passed as null.
            case 2: {
                long boardSyncTime = PreferenceScope.OTHER.getLong("boardSyncTime", 0L);
                BoardManager.getInstance().syncBoards(null, boardSyncTime == 0L ? null : Long.valueOf(boardSyncTime));
                return;
            }
            // When not deactivating, fetches inbox messages after the stored inboxSeq; the default
            // -1 gives a start of 0. When deactivating, only the last inbox sequence is fetched.
            case 3:
                if (!BackgroundTaskExecutor.deactivating) {
                    long seq = PreferenceScope.OTHER.getLong("inboxSeq", -1L);
                    InboxSync.getInstance().fetchMessagesSince(seq + 1L);
                    return;
                }
                InboxSync.getInstance().fetchInboxLastSeq();
                return;
            // Queues a StateQueryTask for StickerManager on the background pool and returns at
            // once.
            case 4: {
                StickerManager stickerManager = StickerManager.getInstance();
                BackgroundTaskExecutor.backgroundPool.submit(new StateQueryTask(stickerManager));
                return;
            }
            // When deactivating, syncs stickers. Otherwise, if 5 is at the head of the post-auth
            // list, it removes itself, which makes AuthSyncCallback start the next step.
            case 5:
                if (BackgroundTaskExecutor.deactivating) {
                    StickerManager.getInstance().syncStickers(null);
                    return;
                }
                if (manager.postAuthSyncTasks.size() > 0 && manager.postAuthSyncTasks.get(0).intValue() == 5) {
                    manager.postAuthSyncTasks.remove(0);
                    return;
                }
                break;
            // Requests call log sequences; the break just leaves the switch.
            case 6:
                Main.logger.debug("Nimo START TO SYNC CALL LOGS");
                CallLogManager.getInstance().requestSequences();
                break;
            // Starts a wallet fetch; this is the last main sync step queued by startSync.
            case 7:
                WalletFetcher.getInstance().fetchWallet();
                return;
            default:
                break;
        }
    }
}
