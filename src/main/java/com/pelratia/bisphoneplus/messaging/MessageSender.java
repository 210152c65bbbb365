/*
 * Turns outgoing chat content into board messages, stores each one locally under a temporary seq,
 * and publishes it through the network request queue; it also places incoming board messages
 * against each board's known sequence numbers. The inline send methods run on the background pool.
 * They add the seq to the board's memberIds, encode a MsgBody and call storeAndPublish, which
 * either publishes at once or parks the message in pendingMsgs until canPublishNow allows it.
 * Media sends first store an UPLOADING row, then upload the file, then rebuild the body with the
 * returned object id and store and publish again. Replies to publishes and incoming messages are
 * serialized by receiveLock and the pendingTasks latch, and messages that cannot be applied yet
 * wait per board in deferredMsgs. flushPending and resendMessages later replay parked messages,
 * and flushPending also merges the read snapshots kept in readStates into board status.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.concurrent.LongPair;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage.Status;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.model.ConversationTimes;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.squareup.wire.Message;

import android.bisphone.com.transcoderlib.core.TranscodeSettings;

import core.bord.func.DeleteMsg;
import core.bord.func.PublishMsg;
import core.bord.func.PublishTalkingRoom;
import core.bord.func.RetrieveChangedMessages;
import core.bord.func.RetrieveMsg;
import core.bord.type.BoardType;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.AudioMsg;
import core.comn.type.Failure;
import core.comn.type.FileMsg;
import core.comn.type.GroupTalking;
import core.comn.type.MapMsg;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.PhotoMsg;
import core.comn.type.ReplyInfo;
import core.comn.type.SendingStatus;
import core.comn.type.StickerMsg;
import core.comn.type.TextMsg;
import core.stat.type.MessageRef;
import core.stat.type.Viewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Process-wide sender, reached through getInstance. It registers with BackgroundTaskExecutor as a
 * deactivation listener, and onDeactivated drops the shared instance.
 */
public class MessageSender extends MessageRepository implements BackgroundTaskExecutor.DeactivationListener,
        MessageRepository.MessageListener {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed sender.
     */
    private static volatile MessageSender instance;
    /**
     * Guards pendingMsgs in hasMessage, resendMessages, flushPending and the queueing branch of
     * storeAndPublish. Like the other locks here it is fair, so waiting threads get it in arrival
     * order.
     */
    final ReentrantLock sendLock = new ReentrantLock(true);
    /**
     * Serializes the reply handler in publishMsg with onMessageReceived, so board sequence fields
     * are read and written by one thread at a time. It is reentrant, which lets publishMsg replay
     * deferred messages through onMessageReceived while still holding it.
     */
    final ReentrantLock receiveLock = new ReentrantLock(true);
    /**
     * Taken in onMessageReceived around every write to deferredMsgs. It is public, so code
     * elsewhere can hold it too.
     */
    public final ReentrantLock publishLock = new ReentrantLock(true);
    /**
     * Held by flushPending while it merges readStates into board status and clears the map.
     */
    public final ReentrantLock updateLock = new ReentrantLock(true);
    /**
     * Each acquire in publishMsg and onMessageReceived is paired with a release. It is released
     * once in the constructor, before any handler acquires it.
     */
    final CountingLatch pendingTasks = new CountingLatch();
    /**
     * Outgoing messages whose publish was put off because canPublishNow was false. Only touched
     * under sendLock; drained by flushPending for all boards and by resendMessages for one board.
     */
    ArrayList<PublishMsg> pendingMsgs;
    /**
     * Per board, the seq of the message most recently handed to the network. Callers synchronize
     * on the map itself. The publish reply handler compares against it so that a board is marked
     * SENT only when the reply belongs to the latest publish.
     */
    HashMap<Long, Long> lastPublishedSeq;
    /**
     * Per board, incoming messages held back in arrival order until they can be applied. They are
     * replayed from publishMsg once a reply moves changeSeq forward.
     */
    HashMap<Long, List<Msg>> deferredMsgs;
    /**
     * Read snapshots keyed by board id. flushPending merges them into board status and then clears
     * the map, under updateLock.
     */
    public HashMap<Long, ConversationTimes> readStates;

    /**
     * Registers with BackgroundTaskExecutor so that onDeactivated can later drop the singleton,
     * then creates the empty queues and maps.
     */
    public MessageSender() {
        BackgroundTaskExecutor.getInstance().addListener(this);
        pendingMsgs = new ArrayList<>();
        lastPublishedSeq = new HashMap<>();
        deferredMsgs = new HashMap<>();
        readStates = new HashMap<>();
        pendingTasks.release();
    }

    /**
     * Double-checked lazy creation. Only the first caller to find instance null inside the class
     * lock builds the sender, and later callers return the same object until onDeactivated clears
     * it.
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }

        return instance;
    }

    /**
     * deleted must not be null, because its size is read before any other check; edited may be
     * null. When there is work, it runs as a priority-1 background task that gets the board id,
     * both lists, the refresh flag and the finished callback.
     */
    public final void dispatchBatch(long groupId, ArrayList<Long> deleted, ArrayList<Long> edited, boolean refresh, final Callback2<Boolean> finished) {
        // Nothing is submitted when both deleted and edited are empty.
        if(deleted.size() == 0 && (edited == null || edited.size() == 0))
            return;
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new MessageSender$22(this, refresh, deleted, groupId, finished, edited));
    }

    /**
     * Deletes the stored row for this single message, looked up by its seq and board id. The
     * completion callback is built from the sender and the message. The delete branch of
     * onMessageReceived uses it.
     */
    static void deleteMessagesBySeqFor(final MessageSender messageSender, final Msg msg) {
        MessageDao.deleteMessagesBySeq(new Long[]{msg.msgInfo.seq}, msg.msgInfo.BID.longValue(), new MessageSender$26(messageSender, msg));
    }

    /**
     * True when seq is one of the temporary seqs the send methods put into the board's memberIds,
     * or belongs to a message still waiting in pendingMsgs. sendLock keeps storeAndPublish and the
     * flush methods from changing pendingMsgs during the scan. Example: right after sendText takes
     * temp seq t, hasMessage(board, t) is true through memberIds even before the row is stored.
     */
    public final boolean hasMessage(long bid, long seq) {
        sendLock.lock();
        try {
            SubscriberInfo board = BoardManager.getInstance().getBoard(bid);
            if (board != null && board.memberIds.contains(Long.valueOf(seq))) {
                return true;
            }

            // All pending messages are scanned for a matching seq
            for (PublishMsg p : pendingMsgs)
                if (p.msg.msgInfo.seq == seq)
                    return true;

            return false;
        } finally {
            sendLock.unlock();
        }
    }

    @Override
    public final void sendAudio(final String path, final float size, final float duration, final long boardId, final ReplyInfo replyInfo, final long appScopeId, final long createdAt, final Long id, final boolean existing) {
        // All audio work runs on the background pool, so the caller returns at once.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The current timestamp is the default upload name and the name the body refers to
                // until the upload returns an object id.
                String timestamp = MessageRepository.currentTimestamp();

                // A given id means a row already exists for this message. storeAndPublish then
                // skips writing the body again and goes straight to its callback.
                boolean isReused = id != null;

                long seq;
                // New sends get a fresh temporary seq; resends keep the caller's id so the same
                // row is used.
                if (id == null) {
                    seq = nextTempId();
                } else {
                    seq = id;
                    // On a resend that is not existing, the upload name is the last path segment:
                    // "/x/rec.amr" gives "rec.amr". A path without "/" keeps the timestamp.
                    timestamp = !existing && path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : timestamp;
                }

                // The sender is the current user. The seq is the temporary or reused one, which
                // publishMsg's reply later swaps for the server seq.
                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(seq), MsgType.AUDIO, appScopeId, null, null);

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                // The seq is added to memberIds before storing, so hasMessage reports it at once.
                // The upload failure handler takes it out again.
                if (board != null) board.memberIds.add(Long.valueOf(seq));

                // existing puts the path itself into the body and skips the upload. The message is
                // stored as SENDING and published now when canPublishNow allows.
                if (existing) {
                    AudioMsg audioMsg = new AudioMsg(path, Float.valueOf(size), Float.valueOf(duration));
                    MsgBody msgBody = new MsgBody(replyInfo, null, null, null, null, audioMsg, null, null, null, null, null, null);
                    byte[] bytes = MsgBody.ADAPTER.encode(msgBody);
                    PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                    MusicPlayer.getInstance().appendRecordedVoice(boardId, path, "amr", 4, false);
                    storeAndPublish(MessageSender.this, publishMsg, null, MsgType.AUDIO, Status.SENDING, isReused, false, canPublishNow(boardId), null);

                    // The NamedLong event carrying the path and seq is posted only when userIid
                    // equals this board's id.
                    if (userIid == msgInfo.BID.longValue()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(path, msgInfo.seq));
                    }
                    return null;
                }

                // The file length is read before the first store, because the upload call inside
                // onDone needs it.
                final long len = FileUtils.getFileLength(path);

                // Unlike the existing branch, the track is registered under the upload name rather
                // than the path, and the last flag is true.
                MusicPlayer.getInstance().appendRecordedVoice(boardId, timestamp, "amr", 4, true);

                // The file is cached under the upload name, so the stored body, which refers to
                // that name, resolves locally while the upload is still running.
                MediaDownloader.cacheImage(path, timestamp, 4, false);

                // The first body carries the upload name. Only after a successful upload is it
                // rebuilt with the object id from the reply.
                AudioMsg audioMsg = new AudioMsg(timestamp, Float.valueOf(size), Float.valueOf(duration));
                final MsgBody msgBody = new MsgBody(replyInfo, null, null, null, null, audioMsg, null, null, null, null, null, null);
                byte[] bytes = MsgBody.ADAPTER.encode(msgBody);
                PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                final String uploadName = timestamp;
                final long finalSeq = seq;

                // First pass: stored is false and publishNow is false, so the UPLOADING row is
                // written but not published. The Runnable passed as onDone starts the upload.
                storeAndPublish(MessageSender.this, publishMsg, null, MsgType.AUDIO, Status.UPLOADING, isReused, false, false, new Runnable() {
                    @Override
                    public final void run() {
                        sendFileMessage(uploadName, path, len, "amr", 4, false, new JsonCallback() {
                            @Override
                            public final void handleJson(JSONObject bodyJson) throws IOException, PermissionException, StorageException {
                                // The upload reply is handled back on the background pool at
                                // priority 2 rather than on the thread that delivered the
                                // callback.
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        // The same CANCELED_UPLOADING notice goes out on both
                                        // success and failure of the upload.
                                        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                        // The object id read from the reply replaces the upload
                                        // name as the track source, so playback follows the
                                        // uploaded copy.
                                        String objectId = MessageRepository.getIdentity(bodyJson);
                                        MusicPlayer.getInstance().replaceTrackSource(uploadName, objectId, MsgType.AUDIO, "amr");

                                        // Only the object id changes. Reply info, size and
                                        // duration come over from the first body through the
                                        // builders.
                                        AudioMsg.Builder fBuilder = msgBody.audioMsg.newBuilder();
                                        fBuilder.OID = objectId;
                                        MsgBody.Builder mBuilder = msgBody.newBuilder();
                                        mBuilder.audioMsg = fBuilder.build();

                                        PublishMsg uploaded = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(mBuilder.build())), null), isReused);
                                        // Second pass, with stored true. storeAndPublish
                                        // overwrites the stored body through updateMessageInfo,
                                        // then publishes or queues in pendingMsgs. Example: if the
                                        // board is still syncing, the message waits in pendingMsgs
                                        // until flushPending.
                                        storeAndPublish(MessageSender.this, uploaded, null, MsgType.AUDIO, Status.SENDING, isReused, true, canPublishNow(boardId), null);

                                        // The NamedLong event now carries the object id instead of
                                        // the local path.
                                        if (MessageRepository.getInstance().userIid == msgInfo.BID.longValue()) {
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(objectId, msgInfo.seq));
                                        }

                                        return null;
                                    }
                                });
                            }

                            @Override
                            public final void handleFailure() {
                                // On failure the temp seq is removed from memberIds, so hasMessage
                                // no longer reports it, and a LongPair of board and seq is posted.
                                // If the board is no longer known, nothing is removed or posted.
                                BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);
                                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);

                                if (board == null) {
                                    return;
                                }
                                board.memberIds.remove(Long.valueOf(finalSeq));
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(boardId, finalSeq));
                            }
                        });
                    }
                });

                return null;
            }
        });
    }

    @Override
    public final void sendVideo(String path, float width, float height, String caption,
                                float size, float duration, long boardId, ReplyInfo replyInfo,
                                long appScopeId, long createdAt, Long id, boolean localMode,
                                boolean uploaded, TranscodeSettings settings) {
        // Video work is done entirely by VideoSendTask at priority 2. This method only passes the
        // arguments along.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(
                2,
                new VideoSendTask(this, id, uploaded, path, boardId, createdAt, appScopeId, width, height,
                        caption, size, duration, replyInfo, settings, localMode)
        );
    }

    @Override
    public final void sendFile(final String path, final float size, final String mimeType, final String title, final long boardId, final ReplyInfo replyInfo, final long appScopeId, final long createdAt, final Long id, final boolean existing) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String timestamp = MessageRepository.currentTimestamp();

                boolean isReused = id != null;

                long seq;
                if (id == null) {
                    seq = nextTempId();
                } else {
                    seq = id;
                    timestamp = !existing && path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : timestamp;
                }

                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(seq), MsgType.FILE, appScopeId, null, null);

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                if (board != null) board.memberIds.add(Long.valueOf(seq));

                // Only files with an audio mime type are registered with the music player, in both
                // the existing and upload branches.
                boolean isAudio = MimeUtils.isAudio(mimeType);

                if (existing) {
                    FileMsg fileMsg = new FileMsg(mimeType, title, path, Float.valueOf(size));
                    MsgBody msgBody = new MsgBody(replyInfo, null, null, null, null, null, null, fileMsg, null, null, null, null);
                    byte[] bytes = MsgBody.ADAPTER.encode(msgBody);
                    PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                    if (isAudio)
                        MusicPlayer.getInstance().appendRecordedVoice(boardId, path, mimeType, 5, false);

                    storeAndPublish(MessageSender.this, publishMsg, null, MsgType.FILE, Status.SENDING, isReused, false, canPublishNow(boardId), null);

                    if (userIid == msgInfo.BID.longValue()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(path, msgInfo.seq));
                    }
                    return null;
                }

                // Here the cache entry is written before the file length is read, and the local
                // row refers to the upload name.
                MediaDownloader.cacheImage(path, timestamp, 7, false);

                final long len = FileUtils.getFileLength(path);

                if (isAudio)
                    MusicPlayer.getInstance().appendRecordedVoice(boardId, timestamp, mimeType, 5, true);

                FileMsg fileMsg = new FileMsg(mimeType, title, timestamp, Float.valueOf(size));
                final MsgBody msgBody = new MsgBody(replyInfo, null, null, null, null, null, null, fileMsg, null, null, null, null);
                byte[] bytes = MsgBody.ADAPTER.encode(msgBody);
                PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                final String uploadName = timestamp;
                final long finalSeq = seq;

                // Same two-pass store as audio: an unpublished UPLOADING row first, with the
                // upload started from onDone.
                storeAndPublish(MessageSender.this, publishMsg, null, MsgType.FILE, Status.UPLOADING, isReused, false, false, new Runnable() {
                    @Override
                    public final void run() {
                        sendFileMessage(uploadName, path, len, mimeType, 7, false, new JsonCallback() {
                            @Override
                            public final void handleJson(JSONObject bodyJson) throws IOException, PermissionException, StorageException {
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                        String objectId = MessageRepository.getIdentity(bodyJson);
                                        // The track source is swapped to the object id for every
                                        // file; for non-audio files no track was added under the
                                        // upload name.
                                        MusicPlayer.getInstance().replaceTrackSource(uploadName, objectId, MsgType.FILE, mimeType);

                                        FileMsg.Builder fBuilder = msgBody.fileMsg.newBuilder();
                                        fBuilder.OID = objectId;
                                        MsgBody.Builder mBuilder = msgBody.newBuilder();
                                        mBuilder.fileMsg = fBuilder.build();

                                        PublishMsg uploaded = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(mBuilder.build())), null), isReused);
                                        // The rebuilt body with the object id is written over the
                                        // stored row, then published or queued.
                                        storeAndPublish(MessageSender.this, uploaded, null, MsgType.FILE, Status.SENDING, isReused, true, canPublishNow(boardId), null);

                                        if (MessageRepository.getInstance().userIid == msgInfo.BID.longValue()) {
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(objectId, msgInfo.seq));
                                        }

                                        return null;
                                    }
                                });
                            }

                            @Override
                            public final void handleFailure() {
                                BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);
                                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);

                                if (board == null) {
                                    return;
                                }
                                // On a failed upload the temp seq leaves memberIds and a LongPair
                                // event is posted, as in sendAudio.
                                board.memberIds.remove(Long.valueOf(finalSeq));
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(boardId, finalSeq));
                            }
                        });
                    }
                });

                return null;
            }
        });
    }

    @Override
    public final void sendSticker(final long boardId, final ReplyInfo replyInfo, final long appScopeId, final long createdAt, final Long id, final String packId, final int stickerId, final String stringyId, final int width, final int height) {
        // Stickers need no upload, so the message is stored and published in one pass.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                boolean isReused = id != null;
                long nextTempId = id != null ? id : nextTempId();

                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(nextTempId), MsgType.STICKER, appScopeId, null, null);

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                if (board != null) board.memberIds.add(Long.valueOf(nextTempId));
                // The sticker is moved to the front in StickerManager before the message is built.
                StickerManager.getInstance().moveToFront(packId, stickerId);
                StickerMsg stickerMsg = new StickerMsg(Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(stickerId), packId, stringyId);
                byte[] bytes = MsgBody.ADAPTER.encode(new MsgBody(replyInfo, null, null, null, null, null, null, null, null, stickerMsg, null, null));
                PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                // A null preview is passed, as for audio and files; text, location and photo sends
                // pass a string.
                storeAndPublish(MessageSender.this, publishMsg, null, MsgType.STICKER, Status.SENDING, isReused, false, canPublishNow(boardId), null);
                return null;
            }
        });
    }

    @Override
    public final void sendPhoto(final String path, final float width, final float height, final String caption, final long boardId, final ReplyInfo replyInfo, final long appScopeId, final long createdAt, final Long id, final boolean localMode, final boolean existing) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The timestamp is the local file name under which the photo is cached and
                // uploaded.
                String timestamp = MessageRepository.currentTimestamp();

                boolean isReused = id != null;

                long nextTempId;
                if (id == null) {
                    nextTempId = nextTempId();
                } else {
                    nextTempId = id;
                    // As in sendAudio, existing keeps the path as the body
                    // and skips the upload.
                    timestamp = !existing && path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : timestamp;
                }

                // The MsgInfo is built before the board check, so the seq is added to memberIds
                // only when the board exists.
                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(nextTempId), MsgType.PHOTO, appScopeId, null, null);

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                if (board != null) board.memberIds.add(Long.valueOf(nextTempId));

                if (existing) {
                    PhotoMsg photoMsg = new PhotoMsg(Float.valueOf(width), Float.valueOf(height), path, caption);
                    byte[] bytes = MsgBody.ADAPTER.encode(new MsgBody(replyInfo, null, null, photoMsg, null, null, null, null, null, null, null, null));
                    PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                    // The caption is the preview text for both existing and uploaded photos.
                    storeAndPublish(MessageSender.this, publishMsg, caption, MsgType.PHOTO, Status.SENDING, isReused, false, canPublishNow(boardId), null);

                    if (userIid == msgInfo.BID.longValue()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(path, msgInfo.seq));
                    }
                    return null;
                }

                // The file length is taken before the first store and handed to sendFileMessage
                // inside onDone.
                final long len = FileUtils.getFileLength(path);

                PhotoMsg photoMsg = new PhotoMsg(Float.valueOf(width), Float.valueOf(height), timestamp, caption);
                final MsgBody msgBody = new MsgBody(replyInfo, null, null, photoMsg, null, null, null, null, null, null, null, null);
                byte[] bytes = MsgBody.ADAPTER.encode(msgBody);
                PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                // The upload name is added to pendingFiles before the placeholder row is stored.
                MediaDownloader.pendingFiles.add(timestamp);

                final String uploadName = timestamp;
                final long finalSeq = nextTempId;

                // The first pass stores an unpublished UPLOADING row. Caching and upload both
                // happen in onDone.
                storeAndPublish(MessageSender.this, publishMsg, caption, MsgType.PHOTO, Status.UPLOADING, isReused, false, false, new Runnable() {
                    @Override
                    public final void run() {
                        // Caching happens inside onDone here, while audio and file sends cache
                        // before the first store. localMode is passed to both cacheImage and
                        // sendFileMessage.
                        MediaDownloader.cacheImage(path, uploadName, 2, localMode);

                        // Both branches upload with the "jpg" extension. They differ in the
                        // localMode value and in how many status notices the success handler
                        // sends.
                        if (localMode) {
                            sendFileMessage(uploadName, path, len, "jpg", 2, localMode, new JsonCallback() {
                                @Override
                                public final void handleJson(JSONObject bodyJson) throws IOException, PermissionException, StorageException {
                                    BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                            String objectId = MessageRepository.getIdentity(bodyJson);
                                            PhotoMsg.Builder fBuilder = msgBody.photoMsg.newBuilder();
                                            fBuilder.OID = objectId;
                                            MsgBody.Builder mBuilder = msgBody.newBuilder();
                                            mBuilder.photoMsg = fBuilder.build();

                                            PublishMsg uploaded = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(mBuilder.build())), null), isReused);
                                            // The rebuilt body keeps width, height and caption and
                                            // adds the object id, then overwrites the stored row
                                            // and is published or queued.
                                            storeAndPublish(MessageSender.this, uploaded, caption, MsgType.PHOTO, Status.SENDING, isReused, true, canPublishNow(boardId), null);

                                            if (MessageRepository.getInstance().userIid == msgInfo.BID.longValue()) {
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(objectId, msgInfo.seq));
                                            }

                                            return null;
                                        }
                                    });
                                }

                                @Override
                                public final void handleFailure() {
                                    BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                    SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);

                                    if (board == null) {
                                        return;
                                    }
                                    // A failed upload takes the temp seq out of memberIds and
                                    // posts a LongPair event so listeners can drop the message.
                                    board.memberIds.remove(Long.valueOf(finalSeq));
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(boardId, finalSeq));
                                }
                            });
                            // The return keeps the second upload call from running for local mode.
                            return;
                        }

                        sendFileMessage(uploadName, path, len, "jpg", 2, localMode, new JsonCallback() {
                            @Override
                            public final void handleJson(JSONObject bodyJson) throws IOException, PermissionException, StorageException {
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                        String objectId = MessageRepository.getIdentity(bodyJson);
                                        PhotoMsg.Builder fBuilder = msgBody.photoMsg.newBuilder();
                                        fBuilder.OID = objectId;
                                        MsgBody.Builder mBuilder = msgBody.newBuilder();
                                        mBuilder.photoMsg = fBuilder.build();

                                        PublishMsg uploaded = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(mBuilder.build())), null), isReused);
                                        // Same second pass as the local branch: the stored row
                                        // gets the object id and is published or queued.
                                        storeAndPublish(MessageSender.this, uploaded, caption, MsgType.PHOTO, Status.SENDING, isReused, true, canPublishNow(boardId), null);

                                        if (MessageRepository.getInstance().userIid == msgInfo.BID.longValue()) {
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(objectId, msgInfo.seq));
                                        }

                                        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                        return null;
                                    }
                                });
                            }

                            @Override
                            public final void handleFailure() {
                                BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

                                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);

                                if (board == null) {
                                    return;
                                }
                                board.memberIds.remove(Long.valueOf(finalSeq));
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(boardId, finalSeq));
                            }
                        });
                    }
                });

                return null;
            }
        });
    }

    @Override
    public final void sendQueued(ChatMessage message) {
        // Hands the ChatMessage to EditMsgTask at priority 1, the priority dispatchBatch and
        // sendGroupTalking also use.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new EditMsgTask(this, message));
    }

    @Override
    public final void sendGroupTalking(final long boardId, final long appScopeId, final long createdAt, final String roomName) {
        // A group talking message is never a resend, so isReused is always false and a new temp
        // seq is always taken.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                boolean isReused = false;
                long nextTempId = nextTempId();

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                if (board != null) board.memberIds.add(Long.valueOf(nextTempId));

                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(nextTempId), MsgType.GROUPTALKING, appScopeId, null, null);
                // Only roomName carries a value in the GroupTalking body; the other fields are
                // empty strings, zeros and null.
                GroupTalking groupTalking = new GroupTalking("", 0, "", 0, "", 0, 0L, 0, roomName, null);
                byte[] bytes = MsgBody.ADAPTER.encode(new MsgBody(null, null, null, null, null, null, null, null, null, null, groupTalking, null));
                // The wire request is a PublishTalkingRoom rather than a PublishMsg. So the
                // MsgInfo and encoded body are passed separately for the local row.
                PublishTalkingRoom publishTalkingRoom = new PublishTalkingRoom(boardId, 0, 0, roomName, appScopeId, isReused);

                storeAndPublishTalkingRoom(MessageSender.this, publishTalkingRoom, MsgType.GROUPTALKING, Status.SENDING, isReused, canPublishNow(boardId), nextTempId, msgInfo, okio.ByteString.of(bytes));
                return null;
            }
        });
    }

    @Override
    public final void notifyViewers(long boardId, ConversationType conversationType, Viewer viewer, List<MessageRef> refs) {
        // Viewer reports for the given message refs are sent by MessagesStatTask at priority 2.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new MessagesStatTask(this, conversationType, boardId, viewer, refs));
    }

    @Override
    public final void relayMessage(final long boardId, final long chatId, final ChatMessage message, final ForwardTarget target, final ConversationType conversationType, final long appScopeId, final boolean reuseRef, final core.comn.type.MessageRef ref) {
        // Forwarding is done by ForwardMsgTask. The chatId argument is not passed on.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ForwardMsgTask(this, boardId, conversationType, message, reuseRef, ref, target, appScopeId));
    }

    @Override
    public final void sendText(final String text, final long boardId, final ReplyInfo replyInfo, final long appScopeId, final long createdAt, final Long id) {
        // Text messages are stored and published in one pass with the text itself as preview.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                boolean isReused = id != null;
                // A given id makes this a resend of an existing row; otherwise a new temp seq is
                // taken.
                long nextTempId = id != null ? id : nextTempId();

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                if (board != null) board.memberIds.add(Long.valueOf(nextTempId));
                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(nextTempId), MsgType.TEXT, appScopeId, null, null);
                TextMsg textMsg = new TextMsg(text);
                byte[] bytes = MsgBody.ADAPTER.encode(new MsgBody(replyInfo, null, textMsg, null, null, null, null, null, null, null, null, null));
                PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                storeAndPublish(MessageSender.this, publishMsg, text, MsgType.TEXT, Status.SENDING, isReused, false, canPublishNow(boardId), null);
                return null;
            }
        });
    }

    @Override
    public final void sendLocation(final long boardId, final String title, final double lat, final double lng, final ReplyInfo replyInfo, final long appScopeId, final long createdAt, final Long id) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                boolean isReused = id != null;
                // Same flow as sendText, with a MAP body and the title as preview.
                long nextTempId = id != null ? id : nextTempId();

                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                if (board != null) board.memberIds.add(Long.valueOf(nextTempId));
                MsgInfo msgInfo = new MsgInfo(boardId, UserAccount.getInstance().myContact.userId, createdAt, Long.valueOf(nextTempId), MsgType.MAP, appScopeId, null, null);
                MapMsg mapMsg = new MapMsg(title, Double.valueOf(lat), Double.valueOf(lng));
                byte[] bytes = MsgBody.ADAPTER.encode(new MsgBody(replyInfo, null, null, null, null, null, mapMsg, null, null, null, null, null));
                PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo, okio.ByteString.of(bytes), null), isReused);

                storeAndPublish(MessageSender.this, publishMsg, title, MsgType.MAP, Status.SENDING, isReused, false, canPublishNow(boardId), null);
                return null;
            }
        });
    }

    /**
     * The seq is recorded before enqueueing, so the reply handler can tell whether its message is
     * still the latest one published for the board.
     */
    void publishMsg(final PublishMsg publishMsg) {
        synchronized (lastPublishedSeq) {
            lastPublishedSeq.put(publishMsg.BID, publishMsg.msg.msgInfo.seq);
        }

        // The request is queued with the type code registered for PublishMsg. The anonymous
        // handler receives the reply, or is asked to flush.
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(publishMsg, MessageTypeRegistry.getTypeCode(PublishMsg.class).shortValue(), new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
            @Override
            public final void send(Message message, Runnable onSent) {
                // A Failure reply ends handling here, and onSent is not run for it.
                if (message instanceof Failure) {
                    Failure f = (Failure) message;
                    switch (f.code) {
                        default:
                            break;
                    }
                    return;
                }

                // onSent runs for every non-Failure reply, even one that is not a MsgInfo.
                onSent.run();

                if (!(message instanceof MsgInfo)) {
                    return;
                }

                // Lock first, then latch. The acquired flag makes sure finally releases the latch
                // only if acquire returned, not when it was interrupted.
                receiveLock.lock();
                boolean acquired = false;
                try {
                    pendingTasks.acquire();
                    acquired = true;

                    MsgInfo info = (MsgInfo) message;

                    final SubscriberInfo board = BoardManager.getInstance().getBoard(publishMsg.BID.longValue());
                    // For an unknown board nothing is updated, and the finally block still
                    // releases the latch and the lock.
                    if (board == null) {
                        return;
                    }
                    // In-order reply: the server seq is exactly one past changeSeq. Example:
                    // changeSeq 41 and reply seq 42 set updatedAt, changeSeq and sentAt to 42.
                    if (info.seq.longValue() == board.subscriberStatus.changeSeq + 1L) {
                        board.subscriberStatus.updatedAt = info.seq;
                        board.subscriberStatus.changeSeq = info.seq;
                        board.subscriberStatus.sentAt = info.seq;
                        board.contact = UserAccount.getInstance().myContact;

                        // For a non-draft board, preview, type, timestamp and the sender user id
                        // are refreshed from this message.
                        if (board.subscriberStatus.kind != Status.DRAFT) {
                            board.subscriberStatus.endedAt = info.timestamp;
                            board.subscriberStatus.content = ConvUtils.getPreviewText(publishMsg);
                            board.subscriberStatus.type = publishMsg.msg.msgInfo.type;
                            board.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;

                            // The board is marked SENT only if no later message was published for
                            // it. Example: temp seqs 7 and 8 are published, then the reply for 7
                            // arrives; lastPublishedSeq holds 8, so kind stays as it was.
                            synchronized (lastPublishedSeq) {
                                if (publishMsg.msg.msgInfo.seq.longValue() == lastPublishedSeq.get(publishMsg.BID).longValue())
                                    board.subscriberStatus.kind = Status.SENT;
                            }
                        }

                        // maxId follows the new seq, and the board is saved to memory and to the
                        // database.
                        board.board.setMaxId(info.seq);
                        BoardManager.getInstance().updateBoard(board, true);
                        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                            add(board.subscriberStatus);
                        }}, null);

                        // Incoming messages held back for this board are replayed in arrival order
                        // now that changeSeq has moved. receiveLock is reentrant, so the nested
                        // onMessageReceived calls take it again without blocking.
                        List<Msg> deferred = deferredMsgs.get(info.BID);
                        if (deferred != null) {
                            deferredMsgs.remove(info.BID);
                            for (Msg m : deferred)
                                onMessageReceived(m, false);
                        }
                    } else if (info.seq.longValue() == board.board.maxId + 1L) {
                        board.board.setMaxId(info.seq);
                        board.board.ids.add(info.seq);
                    } else if (info.seq > board.subscriberStatus.changeSeq + 1L) {
                        MessageSender2.getInstance().loadMessagesForChat(info.BID.longValue(), info.BID.longValue(),
                                board.subscriber.boardType == BoardType.GROUP ? ConversationType.GROUP : ConversationType.CHANNEL,
                                true);

                        if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.UPDATING) {
                            ConnectionManager.getInstance().notifySocketDisconnection();
                        }
                    }

                    // In every case with a known board, the local row is moved from the temp seq
                    // to the server seq and marked SENT.
                    MessageDao.updateMessageSeqAndStatus(publishMsg.BID, publishMsg.msg.msgInfo.seq, info.seq, Status.SENT);

                    if (MessageRepository.getInstance().userIid == info.BID.longValue()) {
                        // The event carries the server MsgInfo, the old temp seq and the body
                        // bytes, so listeners can match the sent row.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEnvelope(info, publishMsg.msg.msgInfo.seq.longValue(), publishMsg.msg.msgBody.toByteArray(), info.BID.longValue()));
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting for the latch is only logged; the message row is
                    // left as it was.
                    Main.logger.error(e);
                } finally {
                    if (acquired) pendingTasks.release();
                    receiveLock.unlock();
                }
            }

            @Override
            public final void onFlush() {
                // On flush, the same message is published again with resend set. This runs
                // publishMsg again, which records the seq anew.
                PublishMsg.Builder newBuilder = publishMsg.newBuilder();
                newBuilder.resend = true;
                publishMsg(newBuilder.build());
            }
        }));
    }

    /**
     * A null body, for example after a decode error in storeAndPublish, ends here, and neither the
     * local row nor finished is dealt with.
     */
    void publishBody(MsgInfo msgInfo, MsgBody msgBody, Status status, boolean internal, int jump, int sound, Callback2<Void> finished) {
        if (msgBody == null) return;

        Msg msg = new Msg(msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(msgBody)), null);
        // The encoded body is turned into a board message with the given status. MessageSender$15
        // then carries status, jump, sound, internal and finished on from the result.
        buildBoardMessage(msgInfo.BID.longValue(), msg, status, false, new MessageSender$15(this, status, jump, sound, internal, msgInfo, msgBody, finished));
    }

    /**
     * Replays only this board's parked messages and removes them from pendingMsgs.
     */
    public final void resendMessages(long boardId) {
        sendLock.lock();
        try {
            // The sort is by seq ascending. The loop then walks from the end, so removing by index
            // never shifts an entry still to be visited, and the highest seq is handled first.
            // Example: seqs 3 and 9 on board 5 and 4 on board 6 sort to [3,4,9]; 9 and 3 are
            // resent and 4 stays.
            Collections.sort(pendingMsgs, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    return ((PublishMsg) lhs).msg.msgInfo.seq.compareTo(((PublishMsg) rhs).msg.msgInfo.seq);
                }
            });

            for (int i = pendingMsgs.size() - 1; i >= 0; i--) {
                if (pendingMsgs.get(i).msg.msgInfo.BID.longValue() == boardId) {
                    final PublishMsg pending = pendingMsgs.get(i);
                    final MessageSender messageSender = this;

                    // Every replayed message is rebuilt as UPLOADING, whatever its type, then
                    // handed to dispatchStoredMessage.
                    buildBoardMessage(boardId, pending.msg, Status.UPLOADING, false, new Callback2() {
                        @Override
                        public final void onResult(Object chatMessage) {
                            MessageSender.dispatchStoredMessage((ChatMessage) chatMessage, pending.msg.msgInfo.BID.longValue(), messageSender);
                            Main.logger.debug("resendMessage");
                        }
                    });
                    pendingMsgs.remove(i);
                }
            }
        } finally {
            sendLock.unlock();
        }
    }

    /**
     * Replays every parked message for all boards, then merges read snapshots. sendLock is
     * released before updateLock is taken, so the two locks are never held together here.
     */
    public final void flushPending() {
        sendLock.lock();
        try {
            Collections.sort(pendingMsgs, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    return ((PublishMsg) lhs).msg.msgInfo.seq.compareTo(((PublishMsg) rhs).msg.msgInfo.seq);
                }
            });

            for (int i = pendingMsgs.size() - 1; i >= 0; i--) {
                final PublishMsg pending = pendingMsgs.get(i);
                Status status = Status.SENDING;

                // Media types are rebuilt as UPLOADING and all other types as SENDING.
                if (pending.msg.msgInfo.type == MsgType.FILE || pending.msg.msgInfo.type == MsgType.AUDIO
                        || pending.msg.msgInfo.type == MsgType.PHOTO || pending.msg.msgInfo.type == MsgType.VIDEO)
                    status = Status.UPLOADING;

                final MessageSender messageSender = this;

                buildBoardMessage(pending.BID.longValue(), pending.msg, status, false, new Callback2() {
                    @Override
                    public final void onResult(Object chatMessage) {
                        MessageSender.dispatchStoredMessage((ChatMessage) chatMessage, pending.msg.msgInfo.BID.longValue(), messageSender);
                        Main.logger.debug("resendMessage");
                    }
                });
                // Removal by index is safe because the loop runs from the end of the sorted list.
                pendingMsgs.remove(i);
            }
        } finally {
            sendLock.unlock();
        }

        updateLock.lock();
        try {
            for (Map.Entry<Long, ConversationTimes> entry : readStates.entrySet()) {
                final Long key = entry.getKey();
                ConversationTimes times = entry.getValue();

                if (times != null) {
                    SubscriberInfo board = BoardManager.getInstance().getBoard(key.longValue());
                    if (board != null) {
                        // sentAt moves up to lastActivity but never past changeSeq. Example:
                        // changeSeq 50, sentAt 30 and lastActivity 60 give min(50, 60) = 50.
                        board.subscriberStatus.sentAt = Math.min(board.subscriberStatus.changeSeq,
                                Math.max(board.subscriberStatus.sentAt, times.lastActivity));

                        // The received and seen sequences only grow, so an older snapshot cannot move them
                        // back.
                        board.subscriberStatus.changeSeq = Math.max(board.subscriberStatus.changeSeq, times.receivedSeq);

                        // sentAt is then raised to seenSeq when that is higher, after the
                        // changeSeq merge.
                        board.subscriberStatus.sentAt = Math.max(board.subscriberStatus.sentAt, times.seenSeq);

                        BoardManager.getInstance().updateBoard(board, true);
                        // Each merged board is saved right away, wrapped in a MessageSender$1
                        // built from the board.
                        BoardDao.saveBoards(new MessageSender$1(MessageSender.this, board), null);
                    }
                }
            }
            // The snapshots are cleared only after all of them are merged, and still under
            // updateLock.
            readStates.clear();
        } finally {
            updateLock.unlock();
        }

    }

    /**
     * Places an incoming message against the board's sequence fields. It is known and may carry an
     * edit or delete, it is past a gap, or it is next and is applied or deferred. force lets the
     * message skip the partial-sync deferral.
     */
    public final void onMessageReceived(final Msg msg, final boolean force) {
        // Releases the latch. Each path that returns here calls it, except the contact-loading
        // path, which hands it to MessageSender$25.
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                pendingTasks.release();
            }
        };

        receiveLock.lock();
        try {
            // Waits until BoardManager's init latch opens, so the boards are loaded before the
            // lookup.
            BoardManager.getInstance().initLatch.await();

            pendingTasks.acquire();

            SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(msg.msgInfo.BID.longValue());

            if (subscriberInfo == null) {
                runnable.run();
                return;
            }

            // A board change newer than the stored version asks for the changed messages from
            // updatedAt and version. Handling of this message then goes on.
            if(msg.BoardLastChange != null && msg.BoardLastChange > subscriberInfo.subscriberStatus.version)
                retrieveChanged(new RetrieveChangedMessages(msg.msgInfo.BID, subscriberInfo.subscriberStatus.updatedAt, subscriberInfo.subscriberStatus.version));

            // seq at or below changeSeq means the message is already known, so only its edit or
            // delete state is applied. Example: changeSeq 100 and seq 98 load the stored row for
            // 98.
            if (subscriberInfo.subscriberStatus.changeSeq >= msg.msgInfo.seq) {
                loadMessagesByIds(msg.msgInfo.BID.longValue(), new String[]{msg.msgInfo.seq.toString()}, new Callback2() {
                    @Override
                    public final void onResult(Object chatMessage) {
                        ArrayList<ChatMessage> messages = (ArrayList<ChatMessage>) chatMessage;

                        // No stored copy means there is nothing to update.
                        if (messages == null || messages.size() == 0)
                            return;

                        for(ChatMessage cMessage : messages) {
                            // The received edit is newer than the stored one
                            if (cMessage.sequence == msg.msgInfo.seq
                                    && msg.msgInfo.changeInfo.editeInfo != null
                                    && (cMessage.getChangeInfo() == null
                                    || cMessage.getChangeInfo().editeInfo == null
                                    || msg.msgInfo.changeInfo.editeInfo.version.intValue() > cMessage.getChangeInfo().editeInfo.version.intValue())) {

                                // The newer edit is built and stored again through processMsgAsync
                                // with existing set, then the chat is reloaded.
                                processMsgAsync(msg, true);
                                MessageRepository.getInstance().loadMessagesForChat(msg.msgInfo.BID.longValue(), msg.msgInfo.BID.longValue(), ConversationType.GROUP, false);

                            }

                            // A delete marker removes the stored row and reloads the chat.
                            if (cMessage.sequence == msg.msgInfo.seq
                                    && msg.msgInfo.changeInfo.deleteInfo != null) {
                                deleteMessagesBySeqFor(MessageSender.this, msg);
                                MessageRepository.getInstance().loadMessagesForChat(msg.msgInfo.BID.longValue(), msg.msgInfo.BID.longValue(), ConversationType.GROUP, false);
                            }
                        }

                    }
                });

                runnable.run();
                return;
            } else if (subscriberInfo.board.maxId + 1L < msg.msgInfo.seq) {
                if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.UPDATING) {
                    ConnectionManager.getInstance().notifySocketDisconnection();
                }

                runnable.run();
                return;
            } else {
                // The seq fits: it is above changeSeq and at most maxId + 1, so maxId moves to it.
                subscriberInfo.board.setMaxId(msg.msgInfo.seq);

                // Java precedence reads this as (!force && syncStatus is PARTIAL) or isNotSynced
                // is false for the board. Then the message is deferred under publishLock.
                if (!force && BoardManager.getInstance().syncStatus == ChatManager.SyncState.PARTIAL
                        || !BoardManager.getInstance().isNotSynced(msg.msgInfo.BID.longValue())) {
                    publishLock.lock();
                    try {
                        // The sync, overall and for this board, may have finished while waiting
                        // for publishLock. Then the latch is released first and the message is
                        // handled again from the top, which acquires it again. Both locks are
                        // reentrant, so this thread does not block itself.
                        if (BoardManager.getInstance().syncStatus == ChatManager.SyncState.SYNCED
                                && BoardManager.getInstance().isNotSynced(msg.msgInfo.BID.longValue())) {
                            runnable.run();
                            onMessageReceived(msg, false);
                            return;
                        }

                        // The message is added to the end of the board's deferred list, so
                        // publishMsg replays in arrival order.
                        List<Msg> deferred = deferredMsgs.get(msg.msgInfo.BID);
                        if (deferred == null)
                            deferred = new ArrayList<>();
                        subscriberInfo.board.setMaxId(msg.msgInfo.seq);
                        deferred.add(msg);
                        deferredMsgs.put(msg.msgInfo.BID, deferred);
                        runnable.run();
                    } catch (Exception e2) {
                        runnable.run();
                        Main.logger.error(e2);
                    } finally {
                        publishLock.unlock();
                    }
                } else {

                    // The next seq after updatedAt is applied after its publisher's contact is
                    // loaded, through MessageSender$25, which also gets the latch releaser.
                    if (subscriberInfo.subscriberStatus.updatedAt + 1L == msg.msgInfo.seq.longValue()) {

                        ContactManager.getInstance().loadContactsByIds(new ArrayList<Long>() {{
                                                                          add(msg.msgInfo.publisherIID);
                                                                      }}
                                , new MessageSender$25(this, msg, runnable)
                                , true);

                    } else {
                        // Any other seq waits in deferredMsgs. The latch is released in finally
                        // even if the deferral fails.
                        publishLock.lock();
                        try {
                            List<Msg> deferred = deferredMsgs.get(msg.msgInfo.BID);
                            if (deferred == null)
                                deferred = new ArrayList<>();
                            subscriberInfo.board.setMaxId(msg.msgInfo.seq);
                            deferred.add(msg);
                            deferredMsgs.put(msg.msgInfo.BID, deferred);
                        } finally {
                            publishLock.unlock();
                            runnable.run();
                        }
                    }
                }
            }

        } catch (InterruptedException i) {
            runnable.run();
            Main.logger.error(i);

        } finally {
            receiveLock.unlock();
        }
    }

    public final void retrieveChanged(final RetrieveChangedMessages request) {
        // The changed-message request runs in RetrieveChangedTask at priority 2.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new RetrieveChangedTask(MessageSender.this, request));
    }

    public final void retrieveMessage(long BID, long seq) {
        // Asks for one message by board id and seq through RetrieveMsgTask at priority 2.
        RetrieveMsg request = new RetrieveMsg(BID, seq);

        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new RetrieveMsgTask(MessageSender.this, request));
    }

    public final void processMsgAsync(final Msg msg, boolean existing) {
        // Wraps the single message in a list, so UploadDoneCallback gets this list and the shared
        // result list. Direction comes from the publisher id.
        final ArrayList<Msg> tmp = new ArrayList<Msg>() {{ add(msg); }};

        // The shared result list lets UploadDoneCallback gather the built message, with existing
        // telling it whether the row is already stored.
        final ArrayList processed = new ArrayList<>();
        for (Msg m : tmp) {
            buildBoardMessage(m.msgInfo.BID.longValue(), m, ChatMessage.getDirection(m.msgInfo.publisherIID), true,
                    new UploadDoneCallback(MessageSender.this, processed, tmp, existing, m));
        }
    }

    @Override
    public final void onDeactivated() {
        // Only the static reference is cleared. A later getInstance builds a fresh sender with
        // empty queues.
        instance = null;
    }

    public static void deleteMessage(final DeleteMsg deleteMsg) {
        // A delete for an unknown board is ignored. Otherwise the row at that seq is deleted with
        // no callback.
        SubscriberInfo board = BoardManager.getInstance().getBoard(deleteMsg.BID.longValue());
        if (board == null)
            return;

        MessageDao.deleteMessagesBySeq(new Long[]{deleteMsg.seq}, deleteMsg.BID.longValue(), null);
    }

    /**
     * Publishing waits while the overall sync is PARTIAL or the board still has an entry in
     * syncQueue. Example: a SYNCED state with an empty queue entry for the board returns true.
     */
    static boolean canPublishNow(long boardId) {
        return BoardManager.getInstance().syncStatus != ChatManager.SyncState.PARTIAL
                && BoardManager.getInstance().syncQueue.get(boardId) == null;
    }

    // Stores the message locally, then publishes it or keeps it pending until it can be published
    static void storeAndPublish(MessageSender sender, PublishMsg publishMsg, String preview, MsgType type, Status status,
            boolean reused, boolean stored, boolean publishNow, Runnable onDone) {
        // onDone is wrapped once. The board-missing and stored paths run the wrapper here, while
        // the first-pass paths hand it to the MessageSender$13 callback.
        Runnable runnable = new MessageSender$11(sender, onDone);
        SubscriberInfo board = BoardManager.getInstance().getBoard(publishMsg.BID.longValue());
        // For an unknown board nothing is stored or published, but the wrapped onDone still runs
        // so the caller's follow-up is not lost.
        if (board == null) {
            Main.logger.warn("WTF!!????");
            runnable.run();
            return;
        }
        // First pass. A new message has its body decoded back and written through publishBody with
        // the given status, while a resend already has a row and goes straight to the callback.
        if (!stored) {
            Callback2<Void> callback = new MessageSender$13(sender, board, preview, type, publishNow, publishMsg, runnable);
            if (!reused) {
                MsgBody msgBody;
                try {
                    msgBody = MsgBody.ADAPTER.decode(publishMsg.msg.msgBody);
                } catch (IOException e) {
                    Main.logger.error(e);
                    // A body that cannot be decoded becomes null, and publishBody then returns
                    // without calling the callback.
                    msgBody = null;
                }
                sender.publishBody(publishMsg.msg.msgInfo, msgBody, status, publishNow, 0, 0, callback);
                return;
            }
            callback.onResult(null);
            return;
        }
        // Second pass: the stored row gets the new body, for example one with an upload object id.
        // It is then published now or parked in pendingMsgs under sendLock.
        MessageDao.updateMessageInfo(publishMsg.BID, publishMsg.msg.msgInfo.seq, publishMsg.msg.msgBody.toByteArray());
        if (publishNow) {
            sender.publishMsg(publishMsg);
        } else {
            sender.sendLock.lock();
            try {
                sender.pendingMsgs.add(publishMsg);
            } finally {
                sender.sendLock.unlock();
            }
        }
        runnable.run();
    }

    static void storeAndPublishTalkingRoom(MessageSender sender, PublishTalkingRoom room, MsgType type, Status status,
            boolean reused, boolean publishNow, long seq, MsgInfo msgInfo, okio.ByteString body) {
        // Unlike storeAndPublish there is no second pass; the wrapped runnable goes to
        // SendCallback together with the temp seq.
        Runnable runnable = new RunnableWrapper(sender);
        SubscriberInfo board = BoardManager.getInstance().getBoard(room.BID.longValue());
        if (board == null) {
            Main.logger.warn("WTF!!????");
            runnable.run();
            return;
        }
        // SendCallback gets the room request and the temp seq, since PublishTalkingRoom itself
        // carries no Msg.
        Callback2<Void> callback = new SendCallback(sender, board, type, publishNow, room, seq, runnable);
        if (!reused) {
            MsgBody msgBody;
            try {
                msgBody = MsgBody.ADAPTER.decode(body);
            } catch (IOException e) {
                Main.logger.error(e);
                msgBody = null;
            }
            sender.publishBody(msgInfo, msgBody, status, publishNow, 0, 0, callback);
            return;
        }
        callback.onResult(null);
    }

    static void publishForwarded(MessageSender sender, long boardId, core.comn.type.MessageRef ref, long appScopeId, Msg msg,
            boolean resend) {
        // As in publishMsg, the seq is recorded before the work is queued, so the reply can check
        // it is still the latest for the board.
        synchronized (sender.lastPublishedSeq) {
            sender.lastPublishedSeq.put(boardId, msg.msgInfo.seq);
        }
        // The forward itself runs in ForwardCallable at priority 2, with the resend flag passed
        // along.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ForwardCallable(sender, boardId, ref, appScopeId, resend, msg));
    }

    static void publishTalkingRoom(MessageSender sender, PublishTalkingRoom room, long seq) {
        synchronized (sender.lastPublishedSeq) {
            // Records the temp seq, since the room request carries none, then queues the request
            // with the type code registered for PublishTalkingRoom.
            sender.lastPublishedSeq.put(room.BID, seq);
        }
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(room,
                MessageTypeRegistry.getTypeCode(PublishTalkingRoom.class).shortValue(),
                new MessageSender$10(sender, room, seq)));
    }

    // Moves queued seqs into the board state while they follow on without gaps
    static void flushQueuedSeqs(SubscriberInfo subscriberInfo) {
        // Only the head of ids is checked, so applying stops at the first gap. Example: updatedAt
        // 10 and ids [11,12,14] apply 11 and 12 and leave [14]. A null board or an empty list
        // changes nothing.
        while (subscriberInfo != null && subscriberInfo.board.ids.size() != 0
                && subscriberInfo.subscriberStatus.updatedAt + 1L == subscriberInfo.board.ids.get(0).longValue()) {
            long next = subscriberInfo.board.ids.get(0).longValue();
            subscriberInfo.subscriberStatus.updatedAt = next;
            subscriberInfo.subscriberStatus.changeSeq = next;
            subscriberInfo.board.ids.remove(0);
            // Emptying the list marks the board SENT and ends the loop.
            if (subscriberInfo.board.ids.size() == 0) {
                subscriberInfo.subscriberStatus.kind = Status.SENT;
                return;
            }
        }
    }
}
