/*
 * Keeps a board's membership in the local store in step with the server and with the current
 * user's own changes. Invite, kick, promote and demote first check the current user's role, then
 * write the expected state to BoardMemberStore, then queue a request on NetworkManager's
 * requestQueue; the reply callback corrects the store by deleting, resaving or re-fetching the
 * member with RetrieveSubscriber. The fetch methods page through server lists 50 at a time,
 * calling themselves again with the iteration token while hasMore is set, and gather pages in
 * per-board LongSparseArray caches. Results reach the UI as EventBus events (ThreadWithItems,
 * GroupWithMembers, IdAndItem, TimeHolder). The lazy singleton is a connection listener, and a
 * disconnect clears pageCounts.
 */
package com.pelratia.bisphoneplus.messaging;

import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.GroupWithMembers;
import com.pelratia.bisphoneplus.concurrent.IdAndItem;
import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.concurrent.TimeHolder;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore$8;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore$10;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.BitUtils;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.squareup.wire.Message;

import core.bord.func.Demote;
import core.bord.func.Invite;
import core.bord.func.Kick;
import core.bord.func.Promote;
import core.bord.func.RetrieveModerators;
import core.bord.func.RetrieveMyInviteds;
import core.bord.func.RetrieveSubscriber;
import core.bord.func.RetrieveSubscribers;
import core.bord.func.RetrieveSubscribersChanges;
import core.bord.func.SubscribeAndPromote;
import core.bord.type.BoardType;
import core.bord.type.MyInvited;
import core.bord.type.MyInviteds;
import core.bord.type.Subscriber;
import core.bord.type.SubscriberChange;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;
import core.bord.type.Subscribers;
import core.bord.type.SubscribersChanges;
import core.comn.type.Done;
import core.comn.type.Failure;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class BoardSubscriberManager implements ConnectionListener {
    /**
     * Set once under the class lock; volatile so the unsynchronized first check in getInstance
     * sees a fully built instance.
     */
    private static volatile BoardSubscriberManager instance;
    /**
     * Pages of invited members gathered by fetchInvitations, keyed by board id. A non-null entry
     * makes a first-page fetchInvitations call return without a request. The entry stays after the
     * last page and is dropped only by the first page of fetchSubscribers and by the sequence-gap
     * path of fetchSubscribersChanges.
     */
    LongSparseArray<List<MyInvited>> invitedCache = new LongSparseArray<>();
    /**
     * Moderator pages gathered by fetchModerators, keyed by board id. The entry is removed once
     * the last page is stored, and it keeps its partial pages when a reply is not a Subscribers
     * list.
     */
    LongSparseArray<List<Subscriber>> subscriberCache = new LongSparseArray<>();
    /**
     * Per-board page count for fetchSubscribers. An entry marks a board whose fetch has started,
     * and while it exists no new RetrieveSubscribers request is sent for that board. It is removed
     * just before each follow-up page request and stays after the last page or a failure;
     * onDisconnected clears all entries.
     */
    LongSparseArray<Integer> pageCounts = new LongSparseArray<>();

    /**
     * Lazy double-checked singleton; the constructor registers the instance with
     * ConnectionManager, so the first call also subscribes it to connection events.
     */
    public static BoardSubscriberManager getInstance() {
        if (instance == null) {
            synchronized (BoardSubscriberManager.class) {
                if (instance == null) {
                    instance = new BoardSubscriberManager();
                }
            }
        }
        return instance;
    }

    public BoardSubscriberManager() {
        ConnectionManager.getInstance().addConnectionListener(this);
    }

    /**
     * Builds the channel admin rows from the local store on the background pool. showAddRow puts
     * the add row under the admin title.
     */
    public final void loadAdmins(long boardId, boolean showAddRow, Callback2 callback) {
        // Each call gets its own row list, so concurrent loads never share rows.
        BackgroundTaskExecutor.backgroundPool.submit(new AdminListLoader(this, boardId, new ArrayList(), showAddRow, callback));
    }

    /**
     * Builds the group profile rows, invited members first and joined members after, on the
     * background pool.
     */
    public final void getFirstMemberIds(long boardId, Callback2 callback) {
        // The latch starts at 2, one count for each of the invited and joined sections that
        // MembersFetchTask waits for. The three fresh lists hold the invited rows, the joined rows
        // and the combined result.
        BackgroundTaskExecutor.backgroundPool.submit(new MembersFetchTask(this, boardId, new CountDownLatch(2),
                new ArrayList(), new ArrayList(), new ArrayList(), callback));
    }

    /**
     * Only removes locally stored rows in the INVITED state for the board; nothing is sent to the
     * server.
     */
    public static void resetInvitations(long boardId) {
        BoardMemberStore.deleteMembersByStatus(boardId, SubscriberState.INVITED);
    }

    /**
     * Returns without effect for an empty id list or an unknown board. It also returns when the
     * current user is neither ADMIN nor LEADER and BitUtils.isBitSet reports bit 2 of the board's
     * maxSubscribers as unset. Otherwise one Invite request is queued per user id, and each reply
     * adjusts only that user's stored row.
     */
    public final void inviteMembers(final long boardId, final List<Long> userIds, int inviteMode) {
        if (userIds.size() == 0) {
            return;
        }
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null) {
            return;
        }
        if (!(info.subscriber.role == SubscriberRole.ADMIN || info.subscriber.role == SubscriberRole.LEADER || BitUtils.isBitSet(info.subscriber.maxSubscribers, 2))) {
            return;
        }
        // Only a single invite gets an immediate local INVITED row and a contact refresh; with
        // several ids nothing is stored until each Done reply arrives. The last constructor
        // argument, false here, is the value SnapshotRestorer reads back from the syncState
        // column.
        if (userIds.size() == 1) {
            final SubscriberSnapshot scs = new SubscriberSnapshot(boardId, userIds.get(0), SubscriberRole.MEMBER, SubscriberState.INVITED, false);
            BoardMemberStore.saveMembers(new SnapshotListB(this, scs), null);
            final HashMap<Long, SubscriberSnapshot> map = new HashMap<>(1);
            map.put(scs.subscriberId, scs);
            ContactManager.getInstance().updateContactsBatch(map, new Callback2() {
                @Override
                public final void onResult(Object items) {
                    EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) items));
                }
            });
        }

        // Each request is built and queued separately, so a failure reply affects only its own
        // user id.
        for (final Long userId : userIds) {
            Invite invite = new Invite(boardId, userId, inviteMode);
            try {
                // put can throw InterruptedException; an interruption is only logged and the loop
                // goes on to the next id, so that user gets no request.
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(invite, MessageTypeRegistry.getTypeCode(Invite.class).shortValue(), new MessageSender() {
                    @Override
                    public final void send(Message message, Runnable runnable) {
                        runnable.run();
                        if (message instanceof Failure) {
                            // One-element id list for the store delete and the GroupWithMembers
                            // event.
                            final ArrayList memberIds = new ArrayList<Long>() {{
                                add(userId);
                            }};
                            Failure failure = (Failure) message;
                            // The codes listed first are only logged. A full board and a forbidden
                            // request both drop the local row and post GroupWithMembers, each with
                            // its own alert. An already-joined user is resaved as JOINED with the
                            // flag true and has its contact refreshed. Codes not listed leave the
                            // stored row as it is.
                            switch (failure.code) {
                                case INVALID_REQUEST:
                                case BOARD_WAS_DESTROYED:
                                case USER_NOT_EXISTS:
                                case BOARD_NOT_EXISTS:
                                case USER_NOT_ALLOWED:
                                    Main.logger.error("Error happened " + failure.code);
                                    break;
                                case BOARD_MEMBER_LIMIT_REACHED:
                                    AlertMessage.postGroupFailureMessage(boardId, R.string.failure_group_is_full);
                                    BoardMemberStore.deleteMembers(boardId, memberIds, null);
                                    EventBus.getDefault().post(new GroupWithMembers(boardId, memberIds));
                                    break;
                                case USER_ALREADY_JOINED:
                                    final SubscriberSnapshot scss = new SubscriberSnapshot(boardId, userId, SubscriberRole.MEMBER, SubscriberState.JOINED, true);
                                    BoardMemberStore.saveMembers(new ArrayList<SubscriberSnapshot>() {{
                                        add(scss);
                                    }}, null);
                                    HashMap<Long, SubscriberSnapshot> map = new HashMap<>(1);
                                    map.put(userId, scss);
                                    ContactManager.getInstance().updateContactsBatch(map, new Callback2() {
                                        @Override
                                        public final void onResult(Object contacts) {
                                            EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) contacts));
                                        }
                                    });
                                    AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_already_joined);
                                    break;
                                case FORBIDDEN_REQUEST:
                                    BoardMemberStore.deleteMembers(boardId, memberIds, null);
                                    EventBus.getDefault().post(new GroupWithMembers(boardId, memberIds));
                                    AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_forbidden_request);
                                    break;
                            }
                        } else if (message instanceof Done) {
                            // A Done reply saves the user as INVITED with the flag true, even when
                            // no earlier local row was written for that id.
                            final SubscriberSnapshot snapshot = new SubscriberSnapshot(boardId, userId, SubscriberRole.MEMBER, SubscriberState.INVITED, true);
                            final ArrayList<SubscriberSnapshot> saveList = new ArrayList<SubscriberSnapshot>() {{
                                add(snapshot);
                            }};
                            BoardMemberStore.saveMembers(saveList, null);
                        }
                    }
                }));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * Only ADMIN or LEADER may kick; unlike inviteMembers there is no maxSubscribers bit check.
     * The KICKED state is queued on WriteQueue through BoardMemberStore$10 before the request is
     * sent.
     */
    public final void kickMember(final long boardId, final long subscriberId) {
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null) {
            return;
        }
        if (!(info.subscriber.role == SubscriberRole.ADMIN || info.subscriber.role == SubscriberRole.LEADER)) {
            return;
        }
        WriteQueue.queue.putSafely(new BoardMemberStore$10(SubscriberState.KICKED, boardId, subscriberId));
        final Kick kick = new Kick(boardId, subscriberId);
        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(kick, MessageTypeRegistry.getTypeCode(Kick.class).shortValue(), new MessageSender() {
                @Override
                public final void send(Message message, Runnable runnable) {
                    runnable.run();
                    if (message instanceof Failure) {
                        ArrayList<Long> memberIds;
                        Failure failure = (Failure) message;
                        // Cases are ordinals of the failure code
                        switch (failure.code.ordinal()) {
                            // These four ordinals are only logged, and the local KICKED write made
                            // before the request stays in place.
                            case 5:
                            case 6:
                            case 22:
                            case 23:
                                Main.logger.error("Error happened " + failure.code);
                                return;
                            // This branch shows the forbidden-request alert, then asks the server
                            // for the member's current role and state instead of guessing them
                            // locally.
                            case 2:
                                AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_forbidden_request);
                                // Reload the member's real state from the server
                                RetrieveSubscriber retrieve = new RetrieveSubscriber(boardId, subscriberId);
                                NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(retrieve, MessageTypeRegistry.getTypeCode(RetrieveSubscriber.class).shortValue(), new MessageSender() {
                                    @Override
                                    public final void send(Message message, Runnable runnable) {
                                        runnable.run();
                                        if (message instanceof Failure) {
                                            return;
                                        }
                                        // Any reply other than a Subscriber, failures included,
                                        // ends the re-fetch with nothing saved.
                                        if (!(message instanceof Subscriber)) {
                                            return;
                                        }
                                        Subscriber sub = (Subscriber) message;
                                        // The server's role and state replace the local guess and
                                        // are saved with the flag true; an IdAndItem event then
                                        // carries the member together with its contact.
                                        final SubscriberSnapshot subscriberSnapshot = new SubscriberSnapshot(boardId, subscriberId, sub.role, sub.state, true);
                                        BoardMemberStore.saveMembers(new SnapshotList(BoardSubscriberManager.this, subscriberSnapshot), null);
                                        ContactManager.getInstance().loadContact(subscriberId, new Callback2() {
                                            @Override
                                            public final void onResult(Object items) {
                                                ContactEntity contact;
                                                // With no stored contact, a placeholder holding only
                                                // the user id and type 1 is used, so the event
                                                // always carries a contact.
                                                if (items == null) {
                                                    contact = new ContactEntity();
                                                    contact.userId = subscriberId;
                                                    contact.type = 1;
                                                } else {
                                                    contact = (ContactEntity) items;
                                                }
                                                ContactBundle contactBundle = new ContactBundle();
                                                contactBundle.callInfo = subscriberSnapshot;
                                                contactBundle.contact = contact;
                                                EventBus.getDefault().post(new IdAndItem(boardId, contactBundle));
                                            }
                                        });
                                    }
                                }));
                                break;
                            // Ordinal 7 deletes the member's stored row with no alert and no
                            // event.
                            case 7:
                                memberIds = new ArrayList<Long>() {{
                                    add(subscriberId);
                                }};
                                BoardMemberStore.deleteMembers(boardId, memberIds, null);
                                break;
                        }
                    } else if (message instanceof Done) {
                        BoardMemberStore.deleteMembers(boardId, new ArrayList<Long>() {{
                            add(subscriberId);
                        }}, null);
                    }
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Only ADMIN or LEADER may promote, and the local store is changed before the request. On
     * GROUP boards only the stored role becomes ADMIN and a Promote is sent. On any other board
     * type, a JOINED ADMIN snapshot with the flag false is saved, contacts are refreshed, and a
     * SubscribeAndPromote is sent instead.
     */
    public final void promoteMember(final long boardId, final long subscriberId) {
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null) {
            return;
        }
        if (!(info.subscriber.role == SubscriberRole.ADMIN || info.subscriber.role == SubscriberRole.LEADER)) {
            return;
        }
        final Message message;
        short shortValue;
        // The branch follows the board type of the current user's own board entry, not anything
        // about the target member.
        if (info.subscriber.boardType == BoardType.GROUP) {
            BoardMemberStore.updateMemberRole(boardId, subscriberId, SubscriberRole.ADMIN);
            message = new Promote(boardId, subscriberId);
            shortValue = MessageTypeRegistry.getTypeCode(Promote.class);
        } else {
            final SubscriberSnapshot scs = new SubscriberSnapshot(boardId, subscriberId, SubscriberRole.ADMIN, SubscriberState.JOINED, false);
            final ArrayList<SubscriberSnapshot> saveList = new ArrayList<SubscriberSnapshot>() {{
                add(scs);
            }};
            BoardMemberStore.saveMembers(saveList, null);
            final HashMap<Long, SubscriberSnapshot> scsMap = new HashMap<Long, SubscriberSnapshot>() {{
                put(subscriberId, scs);
            }};
            ContactManager.getInstance().updateContactsBatch(scsMap, new Callback2() {
                @Override
                public final void onResult(Object items) {
                    EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) items));
                }
            });
            message = new SubscribeAndPromote(boardId, subscriberId);
            shortValue = MessageTypeRegistry.getTypeCode(SubscribeAndPromote.class);
        }
        try {
            // One reply handler serves both request kinds.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(message, shortValue, new MessageSender() {
                @Override
                public final void send(Message message, Runnable runnable) {
                    runnable.run();
                    if (message instanceof Failure) {
                        ArrayList<Long> memberIds;
                        Failure failure = (Failure) message;
                        // Cases are ordinals of the failure code
                        switch (failure.code.ordinal()) {
                            // Logged only; the local promotion made above stays in place.
                            case 5:
                            case 6:
                            case 22:
                            case 23:
                                Main.logger.error("Error happened " + failure.code);
                                return;
                            // As in kickMember, the member is re-fetched, and the server's role
                            // and state overwrite the local promotion.
                            case 2:
                                AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_forbidden_request);
                                // Reload the member's real state from the server
                                RetrieveSubscriber retrieve = new RetrieveSubscriber(boardId, subscriberId);
                                NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(retrieve, MessageTypeRegistry.getTypeCode(RetrieveSubscriber.class).shortValue(), new MessageSender() {
                                    @Override
                                    public final void send(Message msg, Runnable runnable) {
                                        runnable.run();
                                        if (msg instanceof Failure) {
                                            return;
                                        }
                                        if (!(msg instanceof Subscriber)) {
                                            return;
                                        }
                                        Subscriber subscriber = (Subscriber) msg;
                                        final SubscriberSnapshot scss = new SubscriberSnapshot(boardId, subscriberId, subscriber.role, subscriber.state, true);
                                        final ArrayList<SubscriberSnapshot> saveList = new ArrayList<SubscriberSnapshot>() {{
                                            add(scss);
                                        }};
                                        BoardMemberStore.saveMembers(saveList, null);
                                        ContactManager.getInstance().loadContact(subscriberId, new Callback2() {
                                            @Override
                                            public final void onResult(Object items) {
                                                ContactEntity ce;
                                                if (items == null) {
                                                    ce = new ContactEntity();
                                                    ce.userId = subscriberId;
                                                    ce.type = 1;
                                                } else {
                                                    ce = (ContactEntity) items;
                                                }
                                                ContactBundle bundle = new ContactBundle();
                                                bundle.callInfo = scss;
                                                bundle.contact = ce;
                                                EventBus.getDefault().post(new IdAndItem(boardId, bundle));
                                            }
                                        });
                                    }
                                }));
                                break;
                            // Unlike kickMember, ordinal 7 here also shows the user-not-exist
                            // alert and posts GroupWithMembers after deleting the row.
                            case 7:
                                AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_user_not_exist);
                                memberIds = new ArrayList<Long>() {{
                                    add(subscriberId);
                                }};
                                BoardMemberStore.deleteMembers(boardId, memberIds, null);
                                EventBus.getDefault().post(new GroupWithMembers(boardId, memberIds));
                                break;
                        }
                    } else if (message instanceof Done) {
                        BoardMemberStore.markMemberSynced(boardId, subscriberId);
                    }
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Only ADMIN or LEADER may demote. The stored role is set to MEMBER before the Demote request,
     * on every board type.
     */
    public final void demoteMember(final long boardId, final long subscriberId) {
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null) {
            return;
        }
        if (!(info.subscriber.role == SubscriberRole.ADMIN || info.subscriber.role == SubscriberRole.LEADER)) {
            return;
        }
        BoardMemberStore.updateMemberRole(boardId, subscriberId, SubscriberRole.MEMBER);
        final Demote demote = new Demote(boardId, subscriberId);
        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(demote, MessageTypeRegistry.getTypeCode(Demote.class).shortValue(), new MessageSender() {
                @Override
                public final void send(Message message, Runnable runnable) {
                    runnable.run();
                    if (message instanceof Failure) {
                        final ArrayList<Long> memberIds;
                        Failure failure = (Failure) message;
                        // Cases are ordinals of the failure code
                        switch (failure.code.ordinal()) {
                            case 5:
                            case 6:
                            case 22:
                            case 23:
                                Main.logger.error("Error happened " + failure.code);
                                return;
                            // The same re-fetch as in kickMember and promoteMember, restoring the
                            // server's role and state.
                            case 2:
                                AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_forbidden_request);
                                // Reload the member's real state from the server
                                RetrieveSubscriber retrieve = new RetrieveSubscriber(boardId, subscriberId);
                                NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(retrieve, MessageTypeRegistry.getTypeCode(RetrieveSubscriber.class).shortValue(), new MessageSender() {
                                    @Override
                                    public final void send(Message msg, Runnable runnable) {
                                        runnable.run();
                                        if (msg instanceof Failure) {
                                            return;
                                        }
                                        if (!(msg instanceof Subscriber)) {
                                            return;
                                        }
                                        Subscriber subscriber = (Subscriber) msg;
                                        final SubscriberSnapshot scs = new SubscriberSnapshot(boardId, subscriberId, subscriber.role, subscriber.state, true);
                                        BoardMemberStore.saveMembers(new SnapshotList(BoardSubscriberManager.this, scs), null);
                                        ContactManager.getInstance().loadContact(subscriberId, new Callback2() {
                                            @Override
                                            public final void onResult(Object items) {
                                                ContactEntity ce;
                                                if (items == null) {
                                                    ce = new ContactEntity();
                                                    ce.userId = subscriberId;
                                                    ce.type = 1;
                                                } else {
                                                    ce = (ContactEntity) items;
                                                }
                                                ContactBundle bundle = new ContactBundle();
                                                bundle.callInfo = scs;
                                                bundle.contact = ce;
                                                EventBus.getDefault().post(new IdAndItem(boardId, bundle));
                                            }
                                        });
                                    }
                                }));
                                break;
                            case 7:
                                AlertMessage.postGroupFailureMessage(boardId, R.string.failure_member_user_not_exist);
                                memberIds = new ArrayList<Long>() {{
                                    add(subscriberId);
                                }};
                                BoardMemberStore.deleteMembers(boardId, memberIds, null);
                                EventBus.getDefault().post(new GroupWithMembers(boardId, memberIds));
                                break;
                        }
                    } else if (message instanceof Done) {
                        // On GROUP boards the demoted member stays and is marked synced. On other
                        // board types, removeSubscriberLocally deletes the member from the store
                        // and posts GroupWithMembers. info is the board as read before the
                        // request.
                        if (info.subscriber.boardType == BoardType.GROUP) {
                            BoardMemberStore.markMemberSynced(boardId, subscriberId);
                        } else {
                            removeSubscriberLocally(boardId, subscriberId);
                        }
                    }
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    /**
     * Stores the current user as JOINED LEADER of the board with the flag true; no request is
     * sent.
     */
    public final void joinAsLeader(Long boardId) {
        final SubscriberSnapshot scs = new SubscriberSnapshot(boardId, UserAccount.getInstance().myContact.userId, SubscriberRole.LEADER, SubscriberState.JOINED, true);
        BoardMemberStore.saveMembers(new SnapshotListC(this, scs), null);
    }

    /**
     * Works only when the board is unknown or info.isJoining() is true. The check also runs on
     * every follow-up page, so paging stops if that changes midway.
     */
    public final void fetchInvitations(final long boardId, Long mItr, boolean isNextPage) {
        SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info != null && !info.isJoining()) {
            return;
        }
        // A first-page call is skipped while any list for the board is cached, finished fetches
        // included; follow-up pages always go out.
        if (isNextPage || invitedCache.get(boardId) == null) {
            if (!isNextPage) {
                invitedCache.put(boardId, null);
            }
            // Pages hold up to 50 entries. mItr is the iteration token from the previous page, and
            // the first-page calls made in this class pass null.
            RetrieveMyInviteds retrieveMyInviteds = new RetrieveMyInviteds(boardId, 50, mItr);
            NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(retrieveMyInviteds, MessageTypeRegistry.getTypeCode(RetrieveMyInviteds.class).shortValue(), new MessageSender() {
                @Override
                public final void send(Message message, Runnable runnable) {
                    runnable.run();
                    // Failures and other replies are dropped, leaving the cached pages as they
                    // are.
                    if (!(message instanceof MyInviteds)) {
                        return;
                    }
                    List<MyInvited> items = invitedCache.get(boardId);
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    MyInviteds myInviteds = (MyInviteds) message;
                    items.addAll(myInviteds.items);
                    invitedCache.put(boardId, items);
                    // Nothing is stored until the last page. Each page appends to the cache, and
                    // the next one is requested with isNextPage true so the cache is not reset.
                    if (myInviteds.hasMore) {
                        fetchInvitations(boardId, myInviteds.iterationToken, true);
                        return;
                    }
                    // All stored INVITED rows are replaced by the gathered list. Keying the map by
                    // IID drops duplicates across pages, so pages [1, 2] and [2, 3] save three
                    // snapshots. The cache entry is kept, so later first-page calls skip the
                    // request.
                    BoardMemberStore.deleteMembersByStatus(boardId, SubscriberState.INVITED);
                    HashMap<Long, SubscriberSnapshot> scsMap = new HashMap<>(items.size());
                    for (MyInvited item : items) {
                        SubscriberSnapshot itemSc = new SubscriberSnapshot(boardId, item.IID, SubscriberRole.MEMBER, SubscriberState.INVITED, true);
                        scsMap.put(item.IID, itemSc);
                    }
                    BoardMemberStore.saveMembers(new ArrayList(scsMap.values()), null);
                    ContactManager.getInstance().updateContactsBatch(scsMap, new Callback2() {
                        @Override
                        public final void onResult(Object contacts) {
                            EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) contacts));
                        }
                    });
                }
            }));
        }
    }

    /**
     * Has no role or board check. Pages of 50 are gathered in subscriberCache, and any call
     * appends to whatever is already cached for the board, whatever mItr is; only the last page
     * triggers the store writes.
     */
    public final void fetchModerators(final long boardId, Long mItr) {
        RetrieveModerators retrieveModerators = new RetrieveModerators(boardId, 50, mItr);
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(retrieveModerators, MessageTypeRegistry.getTypeCode(RetrieveModerators.class).shortValue(), new MessageSender() {
            @Override
            public final void send(Message message, Runnable runnable) {
                runnable.run();
                // A non-Subscribers reply leaves the gathered pages cached, so the next call for
                // the board adds to them.
                if (!(message instanceof Subscribers)) {
                    return;
                }
                List<Subscriber> list = subscriberCache.get(boardId);
                if (list == null) {
                    list = new ArrayList<>();
                }
                Subscribers subscribers = (Subscribers) message;
                list.addAll(subscribers.items);
                subscriberCache.put(boardId, list);
                if (subscribers.hasMore) {
                    fetchModerators(boardId, subscribers.iterationToken);
                    return;
                }
                // The three role values go to a BoardMemberStore$8 write queued on WriteQueue
                // before the gathered moderators are saved. The list is never empty, so the write
                // is always queued.
                List<SubscriberRole> roles = new ArrayList<SubscriberRole>() {{
                    add(SubscriberRole.ADMIN);
                    add(SubscriberRole.LEADER);
                    add(SubscriberRole.MODERATOR);
                }};
                if (roles.size() != 0) {
                    WriteQueue.queue.putSafely(new BoardMemberStore$8(roles, boardId));
                }
                // Each moderator keeps the role and state the server sent; a member listed more
                // than once keeps its last entry.
                HashMap<Long, SubscriberSnapshot> scsMap = new HashMap<>(list.size());
                for (Subscriber subscriber : list) {
                    SubscriberSnapshot itemSc = new SubscriberSnapshot(boardId, subscriber.IID, subscriber.role, subscriber.state, true);
                    scsMap.put(subscriber.IID, itemSc);
                }
                BoardMemberStore.saveMembers(new ArrayList(scsMap.values()), null);
                ContactManager.getInstance().updateContactsBatch(scsMap, new Callback2() {
                    @Override
                    public final void onResult(Object contacts) {
                        EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) contacts));
                    }
                });
                // Dropping the entry lets the next fetchModerators call start from an empty list.
                subscriberCache.remove(boardId);
            }
        }));
    }

    /**
     * Runs only when the board is unknown or info.isJoining() is true, and sends a request only
     * when pageCounts has no entry for the board. Each Subscribers page is saved, the board's
     * expiresAt then takes the page's iteration token, and the next page is requested while
     * hasMore is set.
     */
    public final void fetchSubscribers(final long boardId, Long mItr, final int maxPages) {
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null || info.isJoining()) {
            if (pageCounts.get(boardId) == null) {
                pageCounts.put(boardId, maxPages);
                final RetrieveSubscribers orig = new RetrieveSubscribers(boardId, 50, mItr);
                try {
                    NetworkManager.getInstance().requestQueue.put(new OutboundMessage(orig, MessageTypeRegistry.getTypeCode(RetrieveSubscribers.class).shortValue(), new MessageSender() {
                        @Override
                        public final void send(final Message message, Runnable runnable) {
                            runnable.run();
                            // The whole reply is handled on the background pool rather than on the
                            // thread that delivers it.
                            BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                                @Override
                                public final Object call() throws Exception {
                                    if (message instanceof Failure) {
                                        Failure failure = (Failure) message;
                                        switch (failure.code) {
                                            case INVALID_REQUEST:
                                            case BOARD_WAS_DESTROYED:
                                            case USER_NOT_EXISTS:
                                            case BOARD_NOT_EXISTS:
                                            case USER_NOT_ALLOWED:
                                                Main.logger.error("Error happened " + failure.code);
                                                break;
                                        }
                                        // A failure ends the chain with the pageCounts entry still
                                        // in place.
                                        return null;
                                    }
                                    if (!(message instanceof Subscribers)) {
                                        return null;
                                    }
                                    // If the board is unknown by now, processing stops even though
                                    // the request was sent.
                                    SubscriberInfo boardInfo = BoardManager.getInstance().getBoard(boardId);
                                    if (boardInfo == null) {
                                        return null;
                                    }
                                    final Subscribers subscribers = (Subscribers) message;
                                    final HashMap<Long, SubscriberSnapshot> scsMap = new HashMap<>(subscribers.items.size());
                                    for (Subscriber subscriber : subscribers.items) {
                                        SubscriberSnapshot itemSc = new SubscriberSnapshot(boardId, subscriber.IID, subscriber.role, subscriber.state, true);
                                        scsMap.put(subscriber.IID, itemSc);
                                    }
                                    // First page of a full load: replace the stored member list
                                    if (boardInfo.subscriber.expiresAt == null) {
                                        // A null expiresAt means no page has been stored since the
                                        // last reset. priority takes the page's changeSeq;
                                        // fetchSubscribersChanges later advances the same field to
                                        // the last change it applied. The board's stored members
                                        // are deleted before this page is saved, a TimeHolder is
                                        // posted, and invitations are fetched afresh after their
                                        // cache is cleared.
                                        boardInfo.subscriber.priority = subscribers.changeSeq;
                                        BoardMemberStore.deleteMembersOfBoard(boardId);
                                        EventBus.getDefault().post(new TimeHolder(boardId));
                                        invitedCache.remove(boardId);
                                        fetchInvitations(boardId, null, false);
                                    }
                                    // Contacts are refreshed only in the save callback, and the
                                    // board is updated only in the contact callback, so the three
                                    // steps always run in this order.
                                    BoardMemberStore.saveMembers(new ArrayList(scsMap.values()), new Callback2() {
                                        @Override
                                        public final void onResult(Object obj) {
                                            BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                                                @Override
                                                public final Object call() throws Exception {
                                                    ContactManager.getInstance().updateContactsBatch(scsMap, new Callback2() {
                                                        @Override
                                                        public final void onResult(Object obj) {
                                                            EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) obj));
                                                            // The board is read again, since it may be gone by
                                                            // now; with no board, nothing is saved and paging
                                                            // stops.
                                                            final SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                                                            if (board != null) {
                                                                // While pages remain, expiresAt holds the next
                                                                // iteration token, and it becomes -1 after the last
                                                                // page; a page with hasMore and token 120 stores
                                                                // 120. Any non-null value stops later replies from
                                                                // wiping the stored members.
                                                                board.subscriber.expiresAt = subscribers.hasMore.booleanValue() ? subscribers.iterationToken.longValue() : -1L;
                                                                BoardManager.getInstance().updateBoard(board, false);
                                                                BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                                                    add(board.subscriber);
                                                                }}, null);
                                                                if (subscribers.hasMore) {
                                                                    // The count passed on drops by one per page and
                                                                    // stops at 0. With maxPages 2, the second page gets
                                                                    // 1, and the third and later pages get 0; paging
                                                                    // continues while hasMore is set, even at 0.
                                                                    Integer count = pageCounts.get(boardId);
                                                                    int intValue = count != null ? count : maxPages;
                                                                    if (intValue > 0) {
                                                                        intValue = intValue - 1;
                                                                    }
                                                                    // The entry is removed right before the recursive
                                                                    // call so that call passes its pageCounts check and
                                                                    // sends the next request.
                                                                    pageCounts.remove(boardId);
                                                                    fetchSubscribers(boardId, subscribers.iterationToken, intValue);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    return null;
                                                }
                                            });
                                        }
                                    });
                                    return null;
                                }
                            });
                        }
                    }));
                } catch (InterruptedException e) {
                    Main.logger.error(e);
                }
            } else if (pageCounts.get(boardId) != 0) {
                pageCounts.put(boardId, maxPages);
            }
        }
    }

    /**
     * Requests up to 50 membership changes after fromSeq, under the same board condition as
     * fetchSubscribers. A contiguous batch is applied to the store, and the board's priority
     * advances to its last changeSeq. A batch that starts past fromSeq + 1 clears expiresAt
     * instead.
     */
    public final void fetchSubscribersChanges(final long boardId, final int fromSeq) {
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null || info.isJoining()) {
            final RetrieveSubscribersChanges retrieveSubscribersChanges = new RetrieveSubscribersChanges(boardId, 50, fromSeq);
            try {
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(retrieveSubscribersChanges,
                        MessageTypeRegistry.getTypeCode(RetrieveSubscribersChanges.class).shortValue(), new MessageSender() {
                    @Override
                    public final void send(Message message, Runnable runnable) {
                        runnable.run();
                        if (message instanceof Failure) {
                            Failure failure = (Failure) message;
                            switch (failure.code) {
                                case INVALID_REQUEST:
                                case BOARD_WAS_DESTROYED:
                                case USER_NOT_EXISTS:
                                case BOARD_NOT_EXISTS:
                                case USER_NOT_ALLOWED:
                                    Main.logger.error("Error happened " + failure.code);
                                    break;
                            }
                            return;
                        }
                        if (!(message instanceof SubscribersChanges)) {
                            return;
                        }
                        SubscribersChanges subscribersChanges = (SubscribersChanges) message;
                        final ArrayList<Long> list = new ArrayList<>();
                        int seq = fromSeq;
                        // The batch is applied only when it is empty or starts exactly at fromSeq
                        // + 1. With fromSeq 10, a first change of 11 is applied, while one of 13
                        // falls through to the gap path below.
                        if (subscribersChanges.items.size() <= 0 || subscribersChanges.items.get(0).changeSeq == (fromSeq + 1)) {
                            HashMap<Long, SubscriberSnapshot> modified = new HashMap<>();
                            Iterator<SubscriberChange> it = subscribersChanges.items.iterator();
                            while (it.hasNext()) {
                                SubscriberChange subscriberChange = it.next();
                                // KICKED and LEFT changes become deletions. Every other change is
                                // saved with the server's role and state, and a later change for
                                // the same IID replaces an earlier one.
                                if (subscriberChange.state == SubscriberState.KICKED
                                        || subscriberChange.state == SubscriberState.LEFT) {
                                    list.add(subscriberChange.IID);
                                } else {
                                    SubscriberSnapshot subscriberSnapshot = new SubscriberSnapshot(boardId, subscriberChange.IID,
                                            subscriberChange.role, subscriberChange.state, true);
                                    modified.put(subscriberSnapshot.subscriberId, subscriberSnapshot);
                                }
                                // seq ends at the last item's changeSeq; an empty batch leaves it
                                // at fromSeq, which is then stored as priority.
                                seq = subscriberChange.changeSeq;
                            }
                            final int lastSeq = seq;
                            final HashMap<Long, SubscriberSnapshot> hashMap = modified;
                            // The steps run strictly one after another: save the changed members,
                            // post GroupWithMembers for the removed ids, refresh contacts and post
                            // ThreadWithItems, delete the removed rows, then store priority and
                            // fetch the next batch. The removal event is posted before the rows
                            // are deleted.
                            BoardMemberStore.saveMembers(new ArrayList(modified.values()), new Callback2() {
                                @Override
                                public final void onResult(Object obj) {
                                    BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {
                                        @Override
                                        public final Object call() throws Exception {
                                            EventBus.getDefault().post(new GroupWithMembers(boardId, list));
                                            ContactManager.getInstance().updateContactsBatch(hashMap, new Callback2() {
                                                @Override
                                                public final void onResult(Object obj) {
                                                    EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) obj));
                                                    BoardMemberStore.deleteMembers(boardId, list, new Callback2() {
                                                        @Override
                                                        public final void onResult(Object obj) {
                                                            BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {
                                                                @Override
                                                                public final Object call() throws Exception {
                                                                    // If the board is gone, priority is not saved and no
                                                                    // further batch is requested.
                                                                    final SubscriberInfo boardInfo = BoardManager.getInstance().getBoard(boardId);
                                                                    if (boardInfo == null) {
                                                                        return null;
                                                                    }
                                                                    // priority is saved only after the deletions'
                                                                    // callback, and the next batch starts from lastSeq;
                                                                    // after changes 11 to 60 with hasMore, the next
                                                                    // request asks for changes after 60.
                                                                    boardInfo.subscriber.priority = lastSeq;
                                                                    BoardManager.getInstance().updateBoard(boardInfo, false);
                                                                    BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                                                                        add(boardInfo.subscriber);
                                                                    }}, null);
                                                                    if (subscribersChanges.hasMore) {
                                                                        fetchSubscribersChanges(boardId, lastSeq);
                                                                    }
                                                                    return null;
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                            return null;
                                        }
                                    });
                                }
                            });
                            return;
                        }
                        // The change sequence has a gap: drop the stored iteration state
                        final SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                        if (board == null) {
                            return;
                        }
                        // A null expiresAt makes the next fetchSubscribers reply delete the
                        // board's stored members and rebuild the list. Invitations are reloaded at
                        // once, but no subscriber fetch is started here.
                        board.subscriber.expiresAt = null;
                        BoardManager.getInstance().updateBoard(board, false);
                        BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                            add(board.subscriber);
                        }}, null);
                        invitedCache.remove(boardId);
                        fetchInvitations(boardId, null, false);
                    }
                }));
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
        }
    }

    /**
     * No state changes on connect.
     */
    @Override
    public final void onConnected() {
    }

    @Override
    public final void onDisconnected() {
        // Clearing every entry lets fetchSubscribers send again for boards whose fetch had started
        // or finished before the disconnect.
        pageCounts.clear();
    }

    /**
     * Deletes one member row from the store and posts GroupWithMembers for that id; no request is
     * sent.
     */
    public final void removeSubscriberLocally(final long boardId, final long subscriberId) {
        BoardMemberStore.deleteMembers(boardId, new ArrayList<Long>() {{
            add(subscriberId);
        }}, null);
        ArrayList<Long> arrayList = new ArrayList<>();
        arrayList.add(subscriberId);
        EventBus.getDefault().post(new GroupWithMembers(boardId, arrayList));
    }
}
