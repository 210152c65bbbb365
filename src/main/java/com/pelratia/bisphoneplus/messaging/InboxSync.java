/*
 * Keeps the local state in step with the server inbox by applying numbered inbox messages in seq
 * order and storing the last applied seq under the "inboxSeq" preference. Live messages enter
 * through onInboxMessage, which applies one only when its seq is exactly one past the stored value
 * and otherwise falls back to fetchMessagesSince. Messages that arrive before the network state is
 * SYNCED are buffered; onStateChanged then replays them or refetches. fetchMessagesSince pages
 * through the server 20 at a time into inboxMessages and drops older messages superseded by later
 * ones for the same key. It then hands the rest to processMessages and waits until each has
 * reported completion. processMessages dispatches by message type to the board, contact, sticker
 * and profile handlers, and both fetch paths clear the inbox step (3) from the head of
 * NetworkManager.pendingSyncTasks when they finish.
 */
package com.pelratia.bisphoneplus.messaging;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.AvatarDownloadedEvent;
import com.pelratia.bisphoneplus.concurrent.ProfileChangedEvent;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.MessageBatch;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.squareup.wire.Message;

import core.mems.func.GetInboxLastSeq;
import core.mems.func.GetInboxMsgs;
import core.mems.type.InboxLastSeq;
import core.mems.type.InboxMsg;
import core.mems.type.InboxMsgType;
import core.mems.type.InboxMsgs;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered as a network state listener on construction, so NetworkManager reports state changes
 * to it from then on.
 */
public class InboxSync implements NetworkStateListener {
    /**
     * Page size requested by each GetInboxMsgs call.
     */
    private final int batchSize = 20;
    /**
     * True while a GetInboxMsgs request is outstanding and blocks overlapping fetches; cleared
     * when an InboxMsgs response arrives or the network goes to CONNECTING.
     */
    boolean syncing;
    /**
     * Live messages received while the network is not SYNCED; onStateChanged sorts, drains and
     * applies or refetches them.
     */
    private ArrayList<InboxMsg> pendingMessages = new ArrayList<>();
    /**
     * Fair lock serialising onInboxMessage and onStateChanged; because it is reentrant,
     * onStateChanged can call onInboxMessage while already holding it.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    /**
     * Paired per live message: acquired in onInboxMessage and released on each exit path, or from
     * the completion runnable once that message has been applied.
     */
    private CountingLatch seqTracker = new CountingLatch();
    /**
     * Collects fetched pages until the last page arrives; cleared after processing or when a seq
     * mismatch forces a resync.
     */
    ArrayList<InboxMsg> inboxMessages = new ArrayList<>();
    private static volatile InboxSync instance;

    /**
     * Double-checked lazy singleton; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static InboxSync getInstance() {
        if (instance == null) {
            synchronized (InboxSync.class) {
                if (instance == null) {
                    instance = new InboxSync();
                }
            }
        }
        return instance;
    }

    /**
     * Releases seqTracker once up front, ahead of the acquire that each onInboxMessage call
     * performs before its own release.
     */
    public InboxSync() {
        NetworkManager.getInstance().addStateListener(this);
        seqTracker.release();
    }

    /**
     * Returns the identifier two inbox messages must share to count as being about the same thing:
     * a contact IID, a board BID or a sticker ID. For CHANGE_INFO it is the own user id, so all
     * profile changes share one key. Types outside these cases give null, which processMessages
     * logs and skips.
     */
    private static String getMessageKey(InboxMsg msg, InboxMsgType type) {
        String key = null;
        switch (type) {
            case TERMINATE_CONTACT:
                key = msg.terContact.IID.toString();
                break;
            case CHANGE_INFO:
                key = String.valueOf(UserAccount.getInstance().myContact.userId);
                break;
            case ACCEPT_INVITATION:
                key = msg.accept.BID.toString();
                break;
            case DEL_STICKER:
                key = msg.delSticker.stringyID;
                break;
            case ADD_STICKER:
                key = msg.addSticker.stringyID;
                break;
            case DEL_CONTACT:
                key = msg.delContact.IID.toString();
                break;
            case NEW_CONTACT:
                key = msg.newContact.contact.IID.toString();
                break;
            case ADD_CONTACT:
                key = msg.addContact.contact.IID.toString();
                break;
            case INVITATION:
                key = msg.invitation.invited.BID.toString();
                break;
            case LAPSED_SUBSCRIPTION:
                key = msg.lapsedSubscription.lapsedSubscription.board.BID.toString();
                break;
            case IGNORE_INVITATION:
                key = msg.ignore.BID.toString();
                break;
        }
        return key;
    }


    /**
     * Asks the server for its latest inbox seq and stores it as the applied seq without applying
     * any messages. It is used after a seq mismatch, so later live messages are checked against
     * the server's position.
     */
    public final void fetchInboxLastSeq() {
        GetInboxLastSeq lastSeq = new GetInboxLastSeq();
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(lastSeq, MessageTypeRegistry.getTypeCode(GetInboxLastSeq.class), new MessageSender() {
            @Override
            public void send(final Message response, final Runnable onComplete) {

                // onComplete runs before the type check, so the request is finished in the queue
                // even when the response is not an InboxLastSeq.
                onComplete.run();
                if (!(response instanceof InboxLastSeq)) return;

                final InboxLastSeq inboxLastSeq = (InboxLastSeq) response;

                // Overwrites the stored seq, so onInboxMessage next expects this seq + 1.
                PreferenceScope.OTHER.putLong("inboxSeq", inboxLastSeq.seq);

                // 3 marks the pending inbox sync step
                if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0) == 3) {
                    // Only the head entry is removed, and only when it is the inbox step, so other
                    // pending steps are left for their own handlers.
                    NetworkManager.getInstance().pendingSyncTasks.remove(0);
                }
            }
        }));
    }

    /**
     * Fetches inbox messages from fromSeq, follows hasMore page by page, then deduplicates and
     * applies them and advances the stored seq. Example: fromSeq 11 with seqs 11–55 waiting
     * requests 11–30, 31–50 and 51–55, then processes the merged list of 45.
     */
    public final void fetchMessagesSince(final long fromSeq) {

        // Only one fetch runs at a time; a call made while one is running is dropped, not queued.
        if (syncing) {
            return;
        }
        // During paging the last collected seq is fromSeq − 1, so the follow-up page request
        // passes this check.
        if (inboxMessages.size() > 0 && inboxMessages.get(inboxMessages.size() - 1).seq > fromSeq) {  // already fetched past this seq
            return;
        }
        syncing = true;

        GetInboxMsgs messages = new GetInboxMsgs(fromSeq, batchSize);
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(messages, MessageTypeRegistry.getTypeCode(GetInboxMsgs.class), new MessageSender() {
            @Override
            public void send(final Message response, final Runnable onComplete) {

                onComplete.run();
                if (!(response instanceof InboxMsgs)) return;

                final InboxMsgs inboxMsgs = (InboxMsgs) response;

                // Cleared before the recursive page request below, which the syncing check would
                // otherwise reject.
                syncing = false;

                // Nothing new on the server: the inbox step is finished and the stored seq is left
                // unchanged.
                if (inboxMsgs.msgs == null || inboxMsgs.msgs.size() == 0) {
                    if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0) == 3) {
                        NetworkManager.getInstance().pendingSyncTasks.remove(0);
                    }
                    return;
                }

                // The first returned seq must equal the one requested. Otherwise the app is
                // flagged for a full sync, the partial list is discarded, and the stored seq is
                // reset to the server's latest.
                if (inboxMsgs.msgs.get(0).seq != fromSeq) {

                    BackgroundTaskExecutor.deactivating = true;
                    PreferenceScope.OTHER.putBoolean("syncApp", true);

                    inboxMessages.clear();
                    fetchInboxLastSeq();
                    return;
                }
                inboxMessages.addAll(inboxMsgs.msgs);

                if (inboxMsgs.hasMore) {
                    // The next page starts right after this page's last seq, so no message is
                    // collected twice.
                    fetchMessagesSince(inboxMsgs.msgs.get(inboxMsgs.msgs.size() - 1).seq + 1);
                    return;
                }


                int messageIndex;
                int shiftedIndex; // index of an earlier message compared against the current one

                // Deduplication walks from newest to oldest, and each message removes earlier
                // messages of a conflicting type with the same key, so the latest change per key
                // survives. Example: with ADD_CONTACT for contact X at index 0 and DEL_CONTACT for
                // X at index 3, the inner scan from index 3 reaches 0 and removes the ADD_CONTACT.
                for (messageIndex = inboxMessages.size() - 1; messageIndex >= 0; messageIndex--) { // for every messages items

                    // Removals below the current index shrink the list, so the index is pulled
                    // back into range before reading.
                    if (messageIndex > inboxMessages.size() - 1) {
                        messageIndex = inboxMessages.size() - 1;
                    }

                    InboxMsg message = inboxMessages.get(messageIndex);
                    InboxMsgType type = message.type;

                    // Types that the current message supersedes; a type with no case here removes
                    // nothing. CHANGE_INFO lists itself, so only the newest profile change
                    // survives.
                    ArrayList<InboxMsgType> committedConflictingTypes = new ArrayList<>();
                    String messageKey = getMessageKey(message, type);

                    switch (type) {
                        case TERMINATE_CONTACT:
                            committedConflictingTypes.add(InboxMsgType.ADD_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.DEL_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.NEW_CONTACT);
                            break;
                        case CHANGE_INFO:
                            committedConflictingTypes.add(InboxMsgType.CHANGE_INFO);
                            break;
                        case INVITATION:
                            committedConflictingTypes.add(InboxMsgType.ACCEPT_INVITATION);
                            committedConflictingTypes.add(InboxMsgType.LAPSED_SUBSCRIPTION);
                            committedConflictingTypes.add(InboxMsgType.IGNORE_INVITATION);
                            break;
                        case LAPSED_SUBSCRIPTION:
                            committedConflictingTypes.add(InboxMsgType.ACCEPT_INVITATION);
                            committedConflictingTypes.add(InboxMsgType.INVITATION);
                            committedConflictingTypes.add(InboxMsgType.IGNORE_INVITATION);
                            break;
                        case ACCEPT_INVITATION:
                            committedConflictingTypes.add(InboxMsgType.IGNORE_INVITATION);
                            committedConflictingTypes.add(InboxMsgType.INVITATION);
                            committedConflictingTypes.add(InboxMsgType.LAPSED_SUBSCRIPTION);
                            break;
                        case IGNORE_INVITATION:
                            committedConflictingTypes.add(InboxMsgType.ACCEPT_INVITATION);
                            committedConflictingTypes.add(InboxMsgType.INVITATION);
                            committedConflictingTypes.add(InboxMsgType.LAPSED_SUBSCRIPTION);
                            break;
                        case ADD_CONTACT:
                            committedConflictingTypes.add(InboxMsgType.DEL_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.NEW_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.TERMINATE_CONTACT);
                            break;
                        case NEW_CONTACT:
                            committedConflictingTypes.add(InboxMsgType.ADD_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.DEL_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.TERMINATE_CONTACT);
                            break;
                        case DEL_CONTACT:
                            committedConflictingTypes.add(InboxMsgType.ADD_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.NEW_CONTACT);
                            committedConflictingTypes.add(InboxMsgType.TERMINATE_CONTACT);
                            break;
                        case ADD_STICKER:
                            committedConflictingTypes.add(InboxMsgType.DEL_STICKER);
                            break;
                        case DEL_STICKER:
                            committedConflictingTypes.add(InboxMsgType.ADD_STICKER);
                            break;
                    }


                    // Pairs the conflicting types with the current key, read back below as
                    // messages and token.
                    MessageBatch messageBatch = new MessageBatch(committedConflictingTypes, messageKey); // getting ready to remove messages in a block from ArrayList

                    for (shiftedIndex = messageIndex - 1; shiftedIndex >= 0; shiftedIndex--) { //  for every messages items
                        for (final InboxMsgType type2 : messageBatch.messages) { // for every item of sub types msgs

                            // A removal needs both a conflicting type and an equal key;
                            // TextUtils.equals also treats two null keys as equal.
                            if (inboxMessages.get(shiftedIndex).type == type2) {
                                if (TextUtils.equals(getMessageKey(inboxMessages.get(shiftedIndex), inboxMessages.get(shiftedIndex).type), messageBatch.token)) {
                                    inboxMessages.remove(shiftedIndex);
                                }
                            }
                        }
                    }

                }


                // One count per surviving message; each message's completion runnable counts down,
                // so await returns only when the count reaches zero.
                final CountDownLatch signal = new CountDownLatch(inboxMessages.size());
                final Runnable onLatestFinished = new Runnable() {
                    @Override
                    public void run() {
                        signal.countDown();
                    }
                };

                // Read before processing because the list is cleared afterwards. The list is
                // non-empty here, since deduplication never removes the message doing the scan.
                final long seq = inboxMessages.get(inboxMessages.size() - 1).seq;
                processMessages(inboxMessages, onLatestFinished);
                try {
                    // Blocks the thread running this response callback until the count reaches
                    // zero.
                    signal.await();
                } catch (InterruptedException e) {
                    Main.logger.error(e);
                }

                // The newest fetched seq becomes the applied seq, so onInboxMessage next expects
                // seq + 1.
                if (seq > 0)
                    PreferenceScope.OTHER.putLong("inboxSeq", seq);

                if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0) == 3) {
                    NetworkManager.getInstance().pendingSyncTasks.remove(0);
                }
                // Emptied so the next fetch's already-fetched check starts fresh.
                inboxMessages.clear();
            }
        }));
    }

    /**
     * Applies each message by type and reports completion through onFinishedLastMessage, either
     * directly or by handing it to the handler called. Skipped messages still run it, keeping the
     * latch count in fetchMessagesSince balanced.
     */
    private void processMessages(final ArrayList<InboxMsg> messages, final Runnable onFinishedLastMessage) {

        for (final InboxMsg message : messages) {
            // Messages tagged with this app's own appId are counted as done without being applied.
            if (message.relatedAppId != null && message.relatedAppId == UserAccount.getInstance().appId) {
                if (onFinishedLastMessage != null) {
                    onFinishedLastMessage.run();
                }
                continue;
            }

            final String key = getMessageKey(message, message.type);
            // A null key means the type has no case below; counting down first keeps the caller's
            // count in step.
            if (key == null) {
                if (onFinishedLastMessage != null) {
                    onFinishedLastMessage.run();
                }
                Main.logger.error("Key is null  for " + message);
                continue;
            }

            switch (message.type) {

                case INVITATION:
                    BoardManager.getInstance().onInvitedReceived(message.invitation.invited, onFinishedLastMessage);
                    break;
                case NEW_CONTACT:
                    ContactManager.getInstance().loadContactByContact(message.newContact.contact, new Callback2() {
                        @Override
                        public void onResult(final Object result) {

                            final ContactPhonePair pair = (ContactPhonePair) result;

                            NotificationGenerator.getInstance().showNewContactNotification(pair);

                            if (onFinishedLastMessage != null) {
                                onFinishedLastMessage.run();
                            }
                        }
                    });
                    break;
                case LAPSED_SUBSCRIPTION:

                    BoardManager.getInstance().onLapsedSubscription(message.lapsedSubscription.lapsedSubscription);

                    if (onFinishedLastMessage != null) {
                        onFinishedLastMessage.run();
                    }
                    break;
                case ACCEPT_INVITATION:

                    // The ACCEPT_INVITATION key is the BID as text, parsed back to a number for
                    // the lookup; an unknown board is only counted down.
                    final SubscriberInfo info = BoardManager.getInstance().getBoard(Long.parseLong(key));
                    if (info == null) {
                        if (onFinishedLastMessage != null) {
                            onFinishedLastMessage.run();
                        }
                        break;
                    }

                    // Marks the board subscribed, updates it in BoardManager and persists its
                    // board info.
                    info.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
                    BoardManager.getInstance().updateBoard(info, true);
                    BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                        add(info.subscriber);
                    }}, null);

                    if (onFinishedLastMessage != null) {
                        onFinishedLastMessage.run();
                    }

                    break;
                case IGNORE_INVITATION:

                    final SubscriberInfo board = BoardManager.getInstance().getBoard(message.ignore.BID);
                    if (board != null) {
                        // Deletes the board's messages, board row and board info from storage,
                        // then drops the board from BoardManager.
                        MessageDao.deleteMessagesUpToSeq(board.subscriberStatus.boardId, (Long) null);
                        BoardDao.deleteBoard(board.subscriberStatus.boardId);
                        BoardInfoDao.deleteBoardInfo(board.subscriberStatus.boardId);
                        BoardManager.getInstance().removeBoard(board.subscriberStatus.boardId);
                    }

                    if (onFinishedLastMessage != null) {
                        onFinishedLastMessage.run();
                    }

                    break;
                case ADD_CONTACT:

                    ContactManager.getInstance().loadContactByContact(message.addContact.contact, new Callback2() {
                        @Override
                        public void onResult(final Object result) {
                            if (onFinishedLastMessage != null) {
                                onFinishedLastMessage.run();
                            }
                        }
                    });

                    break;
                case DEL_CONTACT:
                    ContactManager.getInstance().handleDeletionInSync(message.delContact.IID, onFinishedLastMessage);
                    break;
                case CHANGE_INFO:

                    // Overwrites the own contact's name, avatar URL and phone id in memory from
                    // the message payload.
                    final ContactEntity me = UserAccount.getInstance().myContact;
                    me.name = message.changeInfo.userInfo.nickname;
                    if (message.changeInfo.userInfo.avatars != null && message.changeInfo.userInfo.avatars.size() != 0) {
                        // Only the first avatar URL is kept. Download errors are logged or
                        // ignored, so completion depends only on checkSync below.
                        me.avatarUrl = message.changeInfo.userInfo.avatars.get(0);
                        try {
                            MediaDownloader.downloadIfMissing(UserAccount.getInstance().myContact.avatarUrl, "jpg", 0, true, true, new DefaultHttpCallback() {
                                @Override
                                public void onDownloaded() throws IOException, PermissionException, StorageException {
                                    EventBus.getDefault().post(new AvatarDownloadedEvent());
                                }

                                @Override
                                public void handleError(final Throwable e) {

                                }
                            });
                        } catch (Exception e) {
                            Main.logger.error(e);
                        }
                    } else {
                        // An absent or empty avatar list clears the avatar.
                        me.avatarUrl = null;
                    }
                    me.phoneId = message.changeInfo.userInfo.PID;
                    ContactManager.getInstance().checkSync(new Callback2() {
                        @Override
                        public void onResult(final Object result) {
                            if (onFinishedLastMessage != null) {
                                onFinishedLastMessage.run();
                            }
                        }
                    });
                    // Posted right after checkSync is started, without waiting for its callback.
                    EventBus.getDefault().post(new ProfileChangedEvent());
                    break;

                case ADD_STICKER:

                    // The sticker handler receives the completion runnable; DEL_STICKER below runs
                    // it directly after removal.
                    StickerManager.getInstance().addSticker(message.addSticker.stringyID, false, onFinishedLastMessage);
                    break;
                case DEL_STICKER:
                    StickerManager.getInstance().removeSticker(message.delSticker.stringyID, false);
                    onFinishedLastMessage.run();
                    break;
                case TERMINATE_CONTACT:
                    // TERMINATE_CONTACT passes its whole payload, while DEL_CONTACT passes only
                    // the IID.
                    ContactManager.getInstance().handleDeletionInSync(message.terContact, onFinishedLastMessage);
                    break;
            }
        }
    }


    /**
     * Entry point for one live inbox message: buffers it until SYNCED, applies it when its seq
     * follows the stored one, and otherwise fetches from the expected seq.
     */
    public final void onInboxMessage(final InboxMsg message) {
        Main.logger.error("connectionStatusChanged 2 before lock");
        lock.lock();
        Main.logger.error("connectionStatusChanged 2 after lock");
        try {
            // The lock is held while waiting here, so the next message cannot start until the
            // previous one has released seqTracker.
            seqTracker.acquire();

            // Not synced yet: the message is kept for onStateChanged to replay in seq order.
            if (NetworkManager.getInstance().connState != NetworkState.SYNCED) {
                pendingMessages.add(message);
                seqTracker.release();
                return;
            }


            // Example: with stored seq 10 the expected seq is 11; a message with seq 11 is
            // applied, while seq 13 triggers fetchMessagesSince(11), which requests from 11
            // onward.
            long inboxSeq = PreferenceScope.OTHER.getLong("inboxSeq", 0L);
            inboxSeq++;
            if (message.seq == inboxSeq) {
                processMessages(new ArrayList<InboxMsg>() {{
                    add(message);
                }}, new Runnable() {
                    @Override
                    public void run() {
                        // The seq is stored before release, so a following onInboxMessage waiting
                        // on seqTracker reads the updated value.
                        PreferenceScope.OTHER.putLong("inboxSeq", message.seq);
                        seqTracker.release();
                    }
                });
            } else {
                // seq gap: the current message is dropped and the inbox is fetched from the expected seq
                seqTracker.release();
                fetchMessagesSince(inboxSeq);
            }

        } catch (final InterruptedException e) {
            // Failure paths also release seqTracker, so later messages are not left waiting.
            seqTracker.release();
        } catch (final Exception e) {

            if (seqTracker.getCount() != 0) {
                seqTracker.release();
            }
        } finally {
            lock.unlock();
        }
    }


    @Override
    public final void onStateChanged(final NetworkState state) {
        // CONNECTING resets syncing, so a fetch started on the old connection no longer blocks new
        // fetches; other non-SYNCED states change nothing.
        if (state != NetworkState.SYNCED) {
            if (state == NetworkState.CONNECTING) {
                syncing = false;
            }
            return;
        }
        Main.logger.error("connectionStatusChanged before lock");
        lock.lock();
        Main.logger.error("connectionStatusChanged after lock");
        try {
            // Buffered messages can arrive in any order; sorting by seq lets the gap check below
            // compare neighbours.
            Collections.sort(pendingMessages, new Comparator<InboxMsg>() {
                @Override
                public int compare(InboxMsg lhs, InboxMsg rhs) {
                    return lhs.seq.compareTo(rhs.seq);
                }
            });
            // Copied and cleared before replay, because onInboxMessage adds to pendingMessages
            // again if the state is not SYNCED when it runs.
            final ArrayList<InboxMsg> messagesToProcess = new ArrayList<>(pendingMessages);
            pendingMessages.clear();

            // if msgs[0].seq != old.seq + 1 ==> seq gap
            // msgs[i + 1].seq != msgs[i].seq + 1 ==> seq gap
            boolean canProcess = true;
            // A duplicate seq such as 11, 11 also breaks the run, since the second one is not 12.
            long lastSeq = PreferenceScope.OTHER.getLong("inboxSeq", 0L);
            for (final InboxMsg msg : messagesToProcess) {
                // For example, with 10 stored and 11, 12, 14 buffered, 14 breaks the run and the
                // fetch starts from 11. An empty buffer leaves canProcess true and applies
                // nothing.
                if (msg.seq != lastSeq + 1) {
                    canProcess = false;
                    break;
                }
                lastSeq = msg.seq;
            }

            if (canProcess) {
                // Each replayed call re-enters the reentrant lock on this thread and waits on
                // seqTracker for the previous message's completion.
                for (InboxMsg msg : messagesToProcess)
                    onInboxMessage(msg);
            } else {
                // Any gap discards the whole buffer and refetches from one past the stored seq.
                long syncFromSeq = PreferenceScope.OTHER.getLong("inboxSeq", 0L);
                fetchMessagesSince(syncFromSeq + 1);
            }
        } finally {
            lock.unlock();
        }

    }

}
