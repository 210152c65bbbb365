/*
 * Builds outgoing chat messages of each kind, stores them locally, and hands them to the network
 * queue. Each send method runs on the background pool, picks a temporary seq or reuses the one
 * given, and wraps a MsgInfo and an encoded MsgBody in a SendMsg. It then passes the SendMsg to
 * dispatchMessage, which updates the chat preview, stores the row and sends it when canSendNow
 * allows. Media first goes out in UPLOADING state under a local file name. After the upload
 * succeeds the body is rebuilt with the returned id and a random key and dispatched again as
 * uploaded. sendMessage may encrypt the body, queues it, and on the server's MsgInfo reply moves
 * the row from its temporary seq to the server seq, using seqByCid to tell whether it was the
 * latest message of its conversation.
 */
package com.pelratia.bisphoneplus.messaging;

import android.bisphone.com.transcoderlib.core.TranscodeSettings;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.concurrent.LongPair;
import com.pelratia.bisphoneplus.concurrent.MessageEnvelope;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage.Status;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.database.store.UpdateSecurityInfoTask;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.model.ConversationTimes;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;
import com.pelratia.bisphoneplus.util.CryptoUtil;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.squareup.wire.Message;

import core.comn.type.AudioMsg;
import core.comn.type.FileMsg;
import core.comn.type.MapMsg;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.PhotoMsg;
import core.comn.type.ReplyInfo;
import core.comn.type.SecurityParams;
import core.comn.type.SendingStatus;
import core.comn.type.StickerMsg;
import core.comn.type.TextMsg;
import core.conv.func.SendMsg;
import core.conv.type.DFFieldParams;
import core.conv.type.DFState;
import core.conv.type.Msg;
import core.conv.type.MsgInfo;
import core.conv.type.SecurityInfo;
import core.stat.type.MessageRef;
import core.stat.type.Viewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Process-wide sender reached through getInstance. It also serves as the MessageListener passed to
 * the stored-message helpers, and it is told by BackgroundTaskExecutor when it is deactivated.
 */
public class MessageSender2 extends MessageRepository
        implements BackgroundTaskExecutor.DeactivationListener, MessageRepository.MessageListener {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built sender to
     * other threads.
     */
    private static volatile MessageSender2 instance;
    /**
     * Fair lock guarding pendingMessages. resendMessages, retryPendingMessages and isPending all
     * hold it while they read or remove entries.
     */
    public final ReentrantLock sendQueueLock = new ReentrantLock(true);
    ReentrantLock sendLock = new ReentrantLock(true);
    /**
     * SendMsg entries waiting to be sent again. The retry paths sort it by seq and remove each
     * entry as soon as it has been handed to buildStoredMessage. isPending scans it without
     * relying on any order.
     */
    public List<SendMsg> pendingMessages = new ArrayList<>();
    /**
     * Conversation id mapped to the seq of the message most recently queued for it. sendMessage
     * and relayStoredMessage write it; the acknowledgement handler reads it. Every access
     * synchronizes on the array itself.
     */
    LongSparseArray<Long> seqByCid = new LongSparseArray<>();

    public MessageSender2() {
        // Registering here lets onDeactivated clear the singleton. A new sender built later
        // registers itself again.
        BackgroundTaskExecutor.getInstance().addListener(this);
        MessageRepository repository = MessageRepository.getInstance();
        Callback2 callback = new Callback2() {
            @Override
            public final void onResult(Object o) {
                Long result = (Long) o;
                MessageSender2.this.clampTempIdCounter(result.longValue());
            }
        };
        // The result of LastSequenceTask is passed to clampTempIdCounter before new temporary ids are
        // handed out.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LastSequenceTask(repository, callback));
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps the common path lock-free, and
     * the second test inside the class lock stops two threads from each building a sender. Each
     * new sender registers a listener and submits a fresh LastSequenceTask.
     */
    public static MessageSender2 getInstance() {
        if (instance == null) {
            synchronized (MessageSender2.class) {
                if (instance == null) {
                    instance = new MessageSender2();
                }
            }
        }
        return instance;
    }

    /**
     * With localOnly set, re-sends the in-memory queued messages of one conversation. Otherwise it
     * reloads that conversation's latest stored messages and re-sends those through
     * resendLoadedMessages.
     */
    public final void resendMessages(boolean localOnly, final long cid) {
        if (localOnly) {
            this.sendQueueLock.lock();
            try {
                // Sorting ascending by seq and then walking backwards visits the highest seq
                // first. For example, queued seqs 5, 3 and 9 for this cid become 3, 5, 9 and are
                // visited as 9, 5, 3.
                Collections.sort(this.pendingMessages, new Comparator<SendMsg>() {
                    @Override
                    public final int compare(SendMsg first, SendMsg second) {
                        return first.msgInfo.seq.compareTo(second.msgInfo.seq);
                    }
                });
                // The loop runs from the end so that remove(i) only shifts entries that have
                // already been visited. Every index still to be checked keeps its position.
                for (int i = this.pendingMessages.size() - 1; i >= 0; i--) {
                    if (this.pendingMessages.get(i).msgInfo.CID.longValue() == cid) {
                        final SendMsg pending = this.pendingMessages.get(i);
                        // Each matching entry is rebuilt as a Msg from the queued info and body
                        // and stored with status UPLOADING. Its callback then dispatches the
                        // stored ChatMessage to the recipient IID.
                        buildStoredMessage(cid, new Msg(pending.msgInfo, pending.msgBody), Status.UPLOADING, new Callback2() {
                            @Override
                            public final void onResult(Object result) {
                                MessageSender2.dispatchStoredMessage((ChatMessage) result, pending.msgInfo.recipientIID.longValue(), MessageSender2.this);
                                Main.logger.debug("resendMessage");
                            }
                        });
                        // The entry leaves the queue as soon as buildStoredMessage has been
                        // called, without waiting for its callback. A second call cannot pick it
                        // up again.
                        this.pendingMessages.remove(i);
                    }
                }
            } finally {
                this.sendQueueLock.unlock();
            }
        } else {
            // The cursor is read on the background pool at priority 2, so the conversion to
            // ChatMessage and the re-sending do not run on the thread that delivers the query
            // result.
            MessageDao.queryLatestMessages(cid, new CursorCallback() {
                @Override
                public final void onResult(final Cursor cursor) {
                    BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                        @Override
                        public final Void call() throws Exception {
                            ArrayList<ChatMessage> messages = MessageSender2.readMessages(cursor);
                            MessageSender2.resendLoadedMessages(MessageSender2.this, messages);
                            return null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs in two separate phases. The first, under sendQueueLock, re-sends queued messages. The
     * second, under ChatManager.recvLock, applies buffered receive states. sendQueueLock is
     * released before recvLock is taken, so the two locks are never held together.
     */
    public final void retryPendingMessages() {
        this.sendQueueLock.lock();
        try {
            Collections.sort(this.pendingMessages, new Comparator<SendMsg>() {
                @Override
                public final int compare(SendMsg first, SendMsg second) {
                    return first.msgInfo.seq.compareTo(second.msgInfo.seq);
                }
            });
            for (int i = this.pendingMessages.size() - 1; i >= 0; i--) {
                // Only entries whose CID is greater than the current time in milliseconds are
                // re-sent here; the same test appears in canSendNow. For example, an entry whose
                // CID is below the current millisecond count is skipped and stays in the queue.
                if (this.pendingMessages.get(i).msgInfo.CID > System.currentTimeMillis()) {
                    final SendMsg pending = this.pendingMessages.get(i);
                    Msg msg = new Msg(pending.msgInfo, pending.msgBody);
                    Status status = Status.SENDING;
                    // Media kinds (file, audio, photo, video) are stored as UPLOADING and every
                    // other kind as SENDING. A TEXT entry therefore comes back as SENDING.
                    if (pending.msgInfo.type == MsgType.FILE || pending.msgInfo.type == MsgType.AUDIO || pending.msgInfo.type == MsgType.PHOTO || pending.msgInfo.type == MsgType.VIDEO) {
                        status = Status.UPLOADING;
                    }
                    buildStoredMessage(this.pendingMessages.get(i).msgInfo.CID.longValue(), msg, status, new Callback2() {
                        @Override
                        public final void onResult(Object result) {
                            MessageSender2.dispatchStoredMessage((ChatMessage) result, pending.msgInfo.recipientIID.longValue(), MessageSender2.this);
                            Main.logger.debug("resendMessage");
                        }
                    });
                    // As in resendMessages, removal follows the buildStoredMessage call directly,
                    // and the backward walk keeps the indices still to be visited valid.
                    this.pendingMessages.remove(i);
                }
            }
        } finally {
            this.sendQueueLock.unlock();
        }
        ChatManager.getInstance().recvLock.lock();
        try {
            // The size is read once while recvLock is held. Each key is a receive timestamp whose
            // ConversationTimes is passed, boxed, to applyRecvState.
            int count = ChatManager.getInstance().recvStates.size();
            for (int i2 = 0; i2 < count; i2++) {
                long recvTimestamp = ChatManager.getInstance().recvStates.keyAt(i2);
                ConversationTimes times = ChatManager.getInstance().recvStates.get(recvTimestamp);
                ChatManager.getInstance();
                ChatManager.applyRecvState(Long.valueOf(recvTimestamp), times);
            }
            // Clearing after the loop, still under the lock, means each buffered state is applied
            // once and the buffer starts empty for the next round.
            ChatManager.getInstance().recvStates.clear();
        } finally {
            ChatManager.getInstance().recvLock.unlock();
        }
    }

    /**
     * An empty seq list returns before any database call. Otherwise the rows are deleted by seq
     * within cid, and DeleteRangeCallback receives the same list, the cid and the remote flag to
     * finish the removal.
     */
    public final void removeMessages(long cid, ArrayList<Long> seqs, boolean remote) {
        if (seqs.size() == 0) {
            return;
        }
        MessageDao.deleteMessagesBySeq(seqs.toArray(new Long[seqs.size()]), cid, new DeleteRangeCallback(this, seqs, cid, remote));
    }

    /**
     * Sends a recorded voice note. A seq of null means a new message: it gets a temporary id from
     * nextTempId and a timestamp-based file name. A given seq marks a resend. With isLocal set the
     * body carries filePath as is and is sent at once. Otherwise the file is cached under the new
     * name, the row is stored as UPLOADING, and the upload runnable is handed to dispatchMessage.
     * A successful upload rebuilds the body with the returned id and key.
     */
    @Override
    public final void sendAudio(final String filePath, final float size, final float duration, final long recipientId, final ReplyInfo replyInfo, final long appScopeId, final long timestamp, final Long seq, final boolean isLocal) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                // The default name is the current timestamp string. It is used for the cache
                // entry, the player track and the body until the upload id replaces it.
                String fileName = MessageSender2.currentTimestamp();
                // The length is measured before anything else, so the upload reports the size of
                // the file as it was when the send began.
                final long fileSize = FileUtils.getFileLength(filePath);
                final boolean isResend = seq != null;
                final long seqNo;
                if (seq == null) {
                    seqNo = MessageSender2.this.nextTempId();
                } else {
                    seqNo = seq;
                    // On a resend of a non-local file, the name is the last path segment. For
                    // example, "/sdcard/rec/a1.amr" gives "a1.amr". A path without "/" keeps the
                    // timestamp name.
                    fileName = !isLocal && filePath.contains("/") ? filePath.substring(filePath.lastIndexOf("/") + 1) : fileName;
                }
                // ensureLocalIID maps the recipient to the conversation id placed in MsgInfo.CID.
                // The same value is the cid checked by canSendNow and posted in failure events.
                final long cid = ChatManager.getInstance().ensureLocalIID(recipientId);
                final MsgInfo msgInfo = new MsgInfo(Long.valueOf(cid), UserAccount.getInstance().myContact.userId, Long.valueOf(recipientId), Long.valueOf(timestamp), Long.valueOf(seqNo), MsgType.AUDIO, Long.valueOf(appScopeId), null, null);
                // Adding the seq to memberIds makes isPending report the message as in flight. The
                // upload failure handler and the failure paths in sendMessage take it out again.
                ConversationItem conversation = ChatManager.getInstance().getMessage(recipientId);
                if (conversation != null) {
                    conversation.memberIds.add(seqNo);
                }
                if (isLocal) {
                    AudioMsg audioMsg = new AudioMsg(filePath, Float.valueOf(size), Float.valueOf(duration));
                    MsgBody body = new MsgBody(replyInfo, null, null, null, null, audioMsg, null, null, null, null, null, null);
                    byte[] data = MsgBody.ADAPTER.encode(body);
                    SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                    // A local voice note is added to the player queue under its own path. The
                    // non-local branch adds it under the cache name with the last flag set to true
                    // instead.
                    MusicPlayer.getInstance().appendRecordedVoice(cid, filePath, "amr", 4, false);
                    // Local audio needs no upload, so it is dispatched as SENDING and goes out now
                    // only if canSendNow(cid) holds.
                    MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, null, MsgType.AUDIO, Status.SENDING, isResend, false, MessageSender2.canSendNow(cid), null);
                    // The NamedLong pairing the file reference with the seq is posted only when
                    // MessageRepository's userIid equals this recipient.
                    if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                        EventBus.getDefault().post(new NamedLong(filePath, msgInfo.seq));
                    }
                    return null;
                }
                // The key is generated before the upload starts and is passed both to
                // sendFileMessage and, on success, into the body's SecurityParams.
                final String encryptionKey = CryptoUtil.generateRandomHex();
                MediaDownloader.cacheImage(filePath, fileName, 4, false);
                MusicPlayer.getInstance().appendRecordedVoice(cid, fileName, "amr", 4, true);
                AudioMsg audioMsg = new AudioMsg(fileName, Float.valueOf(size), Float.valueOf(duration));
                final MsgBody body = new MsgBody(replyInfo, null, null, null, null, audioMsg, null, null, null, null, null, null);
                byte[] data = MsgBody.ADAPTER.encode(body);
                SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                final String uploadName = fileName;
                // canSend is false on this first dispatch, so the UPLOADING row is stored and
                // previewed but not sent to the network. The runnable carrying the upload is
                // handed to dispatchMessage, which wraps it in an OptionalRunnable.
                MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, null, MsgType.AUDIO, Status.UPLOADING, isResend, false, false, new Runnable() {
                    @Override
                    public final void run() {
                        MessageSender2.sendFileMessage(uploadName, filePath, fileSize, "amr", 4, encryptionKey, false, new JsonCallback() {
                            @Override
                            public final void handleJson(final JSONObject json) throws IOException, PermissionException, StorageException {
                                // The upload reply is processed on the background pool at priority
                                // 2 instead of on the thread that delivers the JSON.
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    @Override
                                    public final Void call() throws Exception {
                                        ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                        String id = MessageRepository.getIdentity(json);
                                        // The player track is switched from the local cache name
                                        // to the uploaded id, so later playback refers to the
                                        // uploaded copy.
                                        MusicPlayer.getInstance().replaceTrackSource(uploadName, id, MsgType.AUDIO, "amr");
                                        // Only the audio part's OID and the security params
                                        // change. The reply info and the rest of the body come
                                        // unchanged from the body stored at first dispatch.
                                        AudioMsg.Builder audioBuilder = body.audioMsg.newBuilder();
                                        audioBuilder.OID = id;
                                        MsgBody.Builder builder = body.newBuilder();
                                        builder.audioMsg = audioBuilder.build();
                                        if (encryptionKey != null) {
                                            builder.securityParams = new SecurityParams(encryptionKey);
                                        }
                                        SendMsg uploadedMsg = new SendMsg(msgInfo, ByteString.of(MsgBody.ADAPTER.encode(builder.build())), Boolean.valueOf(isResend));
                                        // The second dispatch passes uploaded as true.
                                        // dispatchMessage then overwrites the stored body with
                                        // this one, leaves the preview as it is, and sends the
                                        // message if canSendNow(cid) holds.
                                        MessageSender2.dispatchMessage(MessageSender2.this, uploadedMsg, null, MsgType.AUDIO, Status.SENDING, isResend, true, MessageSender2.canSendNow(cid), null);
                                        if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                                            EventBus.getDefault().post(new NamedLong(id, msgInfo.seq));
                                        }
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public final void handleFailure() {
                                ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                ConversationItem item = ChatManager.getInstance().getMessage(recipientId);
                                // Without an in-memory conversation, only the status update
                                // happens and no failure event is posted.
                                if (item == null) {
                                    return;
                                }
                                item.memberIds.remove(seqNo);
                                EventBus.getDefault().post(new LongPair(cid, seqNo));
                            }
                        });
                    }
                });
                return null;
            }
        });
    }

    /**
     * All work, including any transcoding described by transcodeSettings, happens in
     * PrepareVideoTask at priority 2. This method only forwards the arguments.
     */
    @Override
    public final void sendVideo(String fileLocation, float width, float height, String caption, float size, float duration, long recipientId, ReplyInfo replyInfo, long appScopeId, long timestamp, Long seq, boolean compress, boolean uploaded, TranscodeSettings transcodeSettings) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new PrepareVideoTask(this, seq, uploaded, fileLocation, recipientId, timestamp, appScopeId, width, height, caption, size, duration, replyInfo, transcodeSettings, compress));
    }

    /**
     * Sends a generic file. It follows sendAudio: temporary or given seq, direct send for local
     * paths, and an upload followed by a second dispatch otherwise. The MIME type decides whether
     * the file is also added to the player queue.
     */
    @Override
    public final void sendFile(final String filePath, final float size, final String mimeType, final String title, final long recipientId, final ReplyInfo replyInfo, final long appScopeId, final long timestamp, final Long seq, final boolean isLocal) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                String fileName = MessageSender2.currentTimestamp();
                final boolean isResend = seq != null;
                final long seqNo;
                if (seq == null) {
                    seqNo = MessageSender2.this.nextTempId();
                } else {
                    seqNo = seq;
                    fileName = !isLocal && filePath.contains("/") ? filePath.substring(filePath.lastIndexOf("/") + 1) : fileName;
                }
                final long cid = ChatManager.getInstance().ensureLocalIID(recipientId);
                final MsgInfo msgInfo = new MsgInfo(Long.valueOf(cid), UserAccount.getInstance().myContact.userId, Long.valueOf(recipientId), Long.valueOf(timestamp), Long.valueOf(seqNo), MsgType.FILE, Long.valueOf(appScopeId), null, null);
                ConversationItem conversation = ChatManager.getInstance().getMessage(recipientId);
                if (conversation != null) {
                    conversation.memberIds.add(seqNo);
                }
                // Audio MIME types are also registered with the music player, kind 5. The local
                // branch passes the MIME type and the non-local branch passes null.
                boolean isAudio = MimeUtils.isAudio(mimeType);
                if (isLocal) {
                    FileMsg fileMsg = new FileMsg(mimeType, title, filePath, Float.valueOf(size));
                    MsgBody body = new MsgBody(replyInfo, null, null, null, null, null, null, fileMsg, null, null, null, null);
                    byte[] data = MsgBody.ADAPTER.encode(body);
                    SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                    if (isAudio) {
                        MusicPlayer.getInstance().appendRecordedVoice(cid, filePath, mimeType, 5, false);
                    }
                    MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, null, MsgType.FILE, Status.SENDING, isResend, false, MessageSender2.canSendNow(cid), null);
                    if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                        EventBus.getDefault().post(new NamedLong(filePath, msgInfo.seq));
                    }
                    return null;
                }
                // Unlike sendAudio, the file length is only read for the upload path; a local file
                // never needs it.
                final long fileSize = FileUtils.getFileLength(filePath);
                FileMsg fileMsg = new FileMsg(mimeType, title, fileName, Float.valueOf(size));
                final MsgBody body = new MsgBody(replyInfo, null, null, null, null, null, null, fileMsg, null, null, null, null);
                byte[] data = MsgBody.ADAPTER.encode(body);
                SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                // The cache name is recorded in MediaDownloader.pendingFiles before the upload is
                // scheduled. The cache and upload calls use kind 7 for generic files.
                MediaDownloader.pendingFiles.add(fileName);
                final String encryptionKey = CryptoUtil.generateRandomHex();
                MediaDownloader.cacheImage(filePath, fileName, 7, false);
                if (isAudio) {
                    MusicPlayer.getInstance().appendRecordedVoice(cid, fileName, null, 5, true);
                }
                final String uploadName = fileName;
                MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, null, MsgType.FILE, Status.UPLOADING, isResend, false, false, new Runnable() {
                    @Override
                    public final void run() {
                        MessageSender2.sendFileMessage(uploadName, filePath, fileSize, mimeType, 7, encryptionKey, false, new JsonCallback() {
                            @Override
                            public final void handleJson(final JSONObject json) throws IOException, PermissionException, StorageException {
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    @Override
                                    public final Void call() throws Exception {
                                        String id = MessageRepository.getIdentity(json);
                                        MusicPlayer.getInstance().replaceTrackSource(uploadName, id, MsgType.FILE, mimeType);
                                        FileMsg.Builder fileBuilder = body.fileMsg.newBuilder();
                                        fileBuilder.OID = id;
                                        MsgBody.Builder builder = body.newBuilder();
                                        builder.fileMsg = fileBuilder.build();
                                        if (encryptionKey != null) {
                                            builder.securityParams = new SecurityParams(encryptionKey);
                                        }
                                        SendMsg uploadedMsg = new SendMsg(msgInfo, ByteString.of(MsgBody.ADAPTER.encode(builder.build())), Boolean.valueOf(isResend));
                                        // The rebuilt body carries the uploaded id as OID plus the
                                        // security params. Here the sending status is updated
                                        // after the second dispatch; sendAudio updates it before.
                                        MessageSender2.dispatchMessage(MessageSender2.this, uploadedMsg, null, MsgType.FILE, Status.SENDING, isResend, true, MessageSender2.canSendNow(cid), null);
                                        if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                                            EventBus.getDefault().post(new NamedLong(id, msgInfo.seq));
                                        }
                                        ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public final void handleFailure() {
                                ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                ConversationItem item = ChatManager.getInstance().getMessage(recipientId);
                                if (item == null) {
                                    return;
                                }
                                item.memberIds.remove(seqNo);
                                EventBus.getDefault().post(new LongPair(cid, seqNo));
                            }
                        });
                    }
                });
                return null;
            }
        });
    }

    /**
     * Stickers need no upload. The body holds the pack, sticker id, string id and size, and is
     * dispatched as SENDING. It goes out now only if canSendNow(cid) holds.
     */
    @Override
    public final void sendSticker(final long recipientId, final ReplyInfo replyInfo, final long appScopeId, final long timestamp, final Long seq, final String packId, final int stickerId, final String stringyId, final int width, final int height) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                boolean isResend = seq != null;
                long seqNo;
                if (seq == null) {
                    seqNo = MessageSender2.this.nextTempId();
                } else {
                    seqNo = seq;
                }
                long cid = ChatManager.getInstance().ensureLocalIID(recipientId);
                MsgInfo msgInfo = new MsgInfo(Long.valueOf(cid), UserAccount.getInstance().myContact.userId, Long.valueOf(recipientId), Long.valueOf(timestamp), Long.valueOf(seqNo), MsgType.STICKER, Long.valueOf(appScopeId), null, null);
                ConversationItem conversation = ChatManager.getInstance().getMessage(recipientId);
                if (conversation != null) {
                    conversation.memberIds.add(seqNo);
                }
                // Moves the chosen sticker to the front of its pack's order before the message is
                // built.
                StickerManager.getInstance().moveToFront(packId, stickerId);
                StickerMsg stickerMsg = new StickerMsg(Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(stickerId), packId, stringyId);
                MsgBody body = new MsgBody(replyInfo, null, null, null, null, null, null, null, null, stickerMsg, null, null);
                byte[] data = MsgBody.ADAPTER.encode(body);
                SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, null, MsgType.STICKER, Status.SENDING, isResend, false, MessageSender2.canSendNow(cid), null);
                return null;
            }
        });
    }

    /**
     * Sends a picture with an optional caption, which also serves as the chat preview text. Local
     * paths are sent directly. Otherwise the row is stored as UPLOADING and the upload runnable
     * generates the key, caches the image and uploads it.
     */
    @Override
    public final void sendPhoto(final String filePath, final float width, final float height, final String caption, final long recipientId, final ReplyInfo replyInfo, final long appScopeId, final long timestamp, final Long seq, final boolean compress, final boolean isLocal) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                Main.logger.debug("P1");
                String fileName = MessageSender2.currentTimestamp();
                final boolean isResend = seq != null;
                final long seqNo;
                if (seq == null) {
                    seqNo = MessageSender2.this.nextTempId();
                } else {
                    seqNo = seq;
                    fileName = !isLocal && filePath.contains("/") ? filePath.substring(filePath.lastIndexOf("/") + 1) : fileName;
                }
                final long cid = ChatManager.getInstance().ensureLocalIID(recipientId);
                final MsgInfo msgInfo = new MsgInfo(Long.valueOf(cid), UserAccount.getInstance().myContact.userId, Long.valueOf(recipientId), Long.valueOf(timestamp), Long.valueOf(seqNo), MsgType.PHOTO, Long.valueOf(appScopeId), null, null);
                Main.logger.debug("P2");
                ConversationItem conversation = ChatManager.getInstance().getMessage(recipientId);
                if (conversation != null) {
                    conversation.memberIds.add(seqNo);
                }
                if (isLocal) {
                    Main.logger.debug("P3");
                    PhotoMsg photoMsg = new PhotoMsg(Float.valueOf(width), Float.valueOf(height), filePath, caption);
                    MsgBody body = new MsgBody(replyInfo, null, null, photoMsg, null, null, null, null, null, null, null, null);
                    byte[] data = MsgBody.ADAPTER.encode(body);
                    SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                    MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, caption, MsgType.PHOTO, Status.SENDING, isResend, false, MessageSender2.canSendNow(cid), null);
                    if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                        EventBus.getDefault().post(new NamedLong(filePath, msgInfo.seq));
                    }
                    return null;
                }
                // The upload path records the cache name in pendingFiles and builds the first body
                // with that name in place of the path.
                final long fileSize = FileUtils.getFileLength(filePath);
                PhotoMsg photoMsg = new PhotoMsg(Float.valueOf(width), Float.valueOf(height), fileName, caption);
                final MsgBody body = new MsgBody(replyInfo, null, null, photoMsg, null, null, null, null, null, null, null, null);
                byte[] data = MsgBody.ADAPTER.encode(body);
                SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                MediaDownloader.pendingFiles.add(fileName);
                final String uploadName = fileName;
                MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, caption, MsgType.PHOTO, Status.UPLOADING, isResend, false, false, new Runnable() {
                    @Override
                    public final void run() {
                        // Unlike sendAudio and sendFile, the key is generated and the image cached
                        // inside the runnable, so both happen only when dispatchMessage runs the
                        // upload.
                        final String encryptionKey = CryptoUtil.generateRandomHex();
                        MediaDownloader.cacheImage(filePath, uploadName, 2, compress);
                        // Both branches call sendFileMessage with the extension "jpg", kind 2 and
                        // the compress flag as given. Their success and failure handlers do the
                        // same work.
                        if (compress) {
                            MessageSender2.sendFileMessage(uploadName, filePath, fileSize, "jpg", 2, encryptionKey, compress, new JsonCallback() {
                                @Override
                                public final void handleJson(final JSONObject json) throws IOException, PermissionException, StorageException {
                                    BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                        @Override
                                        public final Void call() throws Exception {
                                            String id = MessageRepository.getIdentity(json);
                                            PhotoMsg.Builder photoBuilder = body.photoMsg.newBuilder();
                                            photoBuilder.OID = id;
                                            MsgBody.Builder builder = body.newBuilder();
                                            builder.photoMsg = photoBuilder.build();
                                            if (encryptionKey != null) {
                                                builder.securityParams = new SecurityParams(encryptionKey);
                                            }
                                            SendMsg uploadedMsg = new SendMsg(msgInfo, ByteString.of(MsgBody.ADAPTER.encode(builder.build())), Boolean.valueOf(isResend));
                                            // The second dispatch passes the caption again as
                                            // preview text. Because uploaded is true,
                                            // dispatchMessage stores the new body and does not
                                            // change the preview.
                                            MessageSender2.dispatchMessage(MessageSender2.this, uploadedMsg, caption, MsgType.PHOTO, Status.SENDING, isResend, true, MessageSender2.canSendNow(cid), null);
                                            if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                                                EventBus.getDefault().post(new NamedLong(id, msgInfo.seq));
                                            }
                                            ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                            return null;
                                        }
                                    });
                                }

                                @Override
                                public final void handleFailure() {
                                    ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                    ConversationItem item = ChatManager.getInstance().getMessage(recipientId);
                                    if (item == null) {
                                        return;
                                    }
                                    item.memberIds.remove(seqNo);
                                    EventBus.getDefault().post(new LongPair(cid, seqNo));
                                }
                            });
                            return;
                        }
                        MessageSender2.sendFileMessage(uploadName, filePath, fileSize, "jpg", 2, encryptionKey, compress, new JsonCallback() {
                            @Override
                            public final void handleJson(final JSONObject json) throws IOException, PermissionException, StorageException {
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                                    @Override
                                    public final Void call() throws Exception {
                                        String id = MessageRepository.getIdentity(json);
                                        PhotoMsg.Builder photoBuilder = body.photoMsg.newBuilder();
                                        photoBuilder.OID = id;
                                        MsgBody.Builder builder = body.newBuilder();
                                        builder.photoMsg = photoBuilder.build();
                                        if (encryptionKey != null) {
                                            builder.securityParams = new SecurityParams(encryptionKey);
                                        }
                                        SendMsg uploadedMsg = new SendMsg(msgInfo, ByteString.of(MsgBody.ADAPTER.encode(builder.build())), Boolean.valueOf(isResend));
                                        MessageSender2.dispatchMessage(MessageSender2.this, uploadedMsg, caption, MsgType.PHOTO, Status.SENDING, isResend, true, MessageSender2.canSendNow(cid), null);
                                        if (MessageRepository.getInstance().userIid == msgInfo.recipientIID.longValue()) {
                                            EventBus.getDefault().post(new NamedLong(id, msgInfo.seq));
                                        }
                                        ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public final void handleFailure() {
                                ChatManager.getInstance().updateSendingStatus(recipientId, SendingStatus.CANCELED_UPLOADING);
                                ConversationItem item = ChatManager.getInstance().getMessage(recipientId);
                                if (item == null) {
                                    return;
                                }
                                item.memberIds.remove(seqNo);
                                EventBus.getDefault().post(new LongPair(cid, seqNo));
                            }
                        });
                    }
                });
                return null;
            }
        });
    }

    /**
     * Viewer notices for the given message refs are built and sent by MessageStatTask on the pool
     * at priority 2.
     */
    @Override
    public final void notifyViewers(long cid, ConversationType conversationType, Viewer viewer, List<MessageRef> refs) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new MessageStatTask(this, cid, viewer, refs));
    }

    /**
     * Forwarding runs entirely in a pool task at priority 2, which receives the source message,
     * its ref, the reuse flag and the target.
     */
    @Override
    public final void relayMessage(long cid, long recipientId, ChatMessage message, ForwardTarget target, ConversationType conversationType, long appScopeId, boolean reuseRef, core.comn.type.MessageRef ref) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new MessageSender2$7(this, conversationType, message, reuseRef, ref, cid, target, recipientId, appScopeId));
    }

    /**
     * Returns the encrypted body, or null if CryptoUtil throws anything. sendMessage treats null
     * as a failed send.
     */
    private static ByteString encryptBody(ByteString body, String key) {
        try {
            return ByteString.of(CryptoUtil.encrypt(body.toByteArray(), key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends plain text. The text itself becomes the preview, and the message is dispatched as
     * SENDING if canSendNow(cid) holds.
     */
    @Override
    public final void sendText(final String text, final long recipientId, final ReplyInfo replyInfo, final long appScopeId, final long timestamp, final Long seq) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                Main.logger.debug("T1");
                // As in every send method, a non-null seq marks a resend. That seq is reused, and
                // dispatchMessage then skips the sendMessageBody step.
                boolean isResend = seq != null;
                long seqNo;
                if (seq == null) {
                    seqNo = MessageSender2.this.nextTempId();
                } else {
                    seqNo = seq;
                }
                long cid = ChatManager.getInstance().ensureLocalIID(recipientId);
                ConversationItem conversation = ChatManager.getInstance().getMessage(recipientId);
                Main.logger.debug("T2");
                if (conversation != null) {
                    conversation.memberIds.add(seqNo);
                }
                MsgInfo msgInfo = new MsgInfo(Long.valueOf(cid), UserAccount.getInstance().myContact.userId, Long.valueOf(recipientId), Long.valueOf(timestamp), Long.valueOf(seqNo), MsgType.TEXT, Long.valueOf(appScopeId), null, null);
                TextMsg textMsg = new TextMsg(text);
                MsgBody body = new MsgBody(replyInfo, null, textMsg, null, null, null, null, null, null, null, null, null);
                byte[] data = MsgBody.ADAPTER.encode(body);
                SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                Main.logger.debug("T3");
                MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, text, MsgType.TEXT, Status.SENDING, isResend, false, MessageSender2.canSendNow(cid), null);
                return null;
            }
        });
    }

    /**
     * Sends a map location. The title becomes the preview text, and latitude and longitude are
     * boxed into MapMsg.
     */
    @Override
    public final void sendLocation(final long recipientId, final String title, final double lat, final double lng, final ReplyInfo replyInfo, final long appScopeId, final long timestamp, final Long seq) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                boolean isResend = seq != null;
                long seqNo;
                if (seq == null) {
                    seqNo = MessageSender2.this.nextTempId();
                } else {
                    seqNo = seq;
                }
                long cid = ChatManager.getInstance().ensureLocalIID(recipientId);
                ConversationItem conversation = ChatManager.getInstance().getMessage(recipientId);
                if (conversation != null) {
                    conversation.memberIds.add(seqNo);
                }
                MsgInfo msgInfo = new MsgInfo(Long.valueOf(cid), UserAccount.getInstance().myContact.userId, Long.valueOf(recipientId), Long.valueOf(timestamp), Long.valueOf(seqNo), MsgType.MAP, Long.valueOf(appScopeId), null, null);
                MapMsg mapMsg = new MapMsg(title, Double.valueOf(lat), Double.valueOf(lng));
                MsgBody body = new MsgBody(replyInfo, null, null, null, null, null, mapMsg, null, null, null, null, null);
                byte[] data = MsgBody.ADAPTER.encode(body);
                SendMsg sendMsg = new SendMsg(msgInfo, ByteString.of(data), Boolean.valueOf(isResend));
                // sendMsg.msgInfo.CID holds the same cid returned by ensureLocalIID above, so this
                // check matches the one the other send methods make.
                MessageSender2.dispatchMessage(MessageSender2.this, sendMsg, title, MsgType.MAP, Status.SENDING, isResend, false, MessageSender2.canSendNow(sendMsg.msgInfo.CID), null);
                return null;
            }
        });
    }

    // Encrypts the body when a key exchange with the recipient is complete, then queues the message for the network.
    void sendMessage(final SendMsg sendMsg) {
        // Encrypts only when key exchange with the recipient has reached KEY_PART_EXCHANGED. The
        // rest of the method builds the outgoing copy, records its seq and queues it with a
        // handler for the server reply.
        long cid = sendMsg.msgInfo.CID;
        MsgInfo messageInfo = sendMsg.msgInfo;
        ByteString bodyField = sendMsg.msgBody;
        long recipientId = messageInfo.recipientIID;
        KeyExchangeManager.getInstance();
        DFFieldParams diffieHellman = KeyExchangeManager.getFieldParams(recipientId);
        SecurityInfo securityInfo;
        if (diffieHellman != null && diffieHellman.state == DFState.KEY_PART_EXCHANGED) {
            KeyExchangeManager.getInstance();
            String sharedKey = KeyExchangeManager.getSharedKey(recipientId);
            // Encryption also needs this app to be one side of the exchange and the recipient to
            // be the other. SecurityInfo lists this app's id first. For example, with starter app
            // 3 and follower app 8, the starter sends SecurityInfo(3, 8) and the follower sends
            // SecurityInfo(8, 3). In any other case securityInfo is null and the body stays plain.
            if (diffieHellman.starter.appId.equals(UserAccount.getInstance().appId) && diffieHellman.follower.IID.equals(recipientId)) {
                int starterAppId = diffieHellman.starter.appId;
                int followerAppId = diffieHellman.follower.appId;
                securityInfo = new SecurityInfo(Integer.valueOf(starterAppId), Integer.valueOf(followerAppId), "");
                bodyField = encryptBody(bodyField, sharedKey);
            } else if (diffieHellman.follower.appId.equals(UserAccount.getInstance().appId) && diffieHellman.starter.IID.equals(recipientId)) {
                int followerAppId = diffieHellman.follower.appId;
                int starterAppId = diffieHellman.starter.appId;
                securityInfo = new SecurityInfo(Integer.valueOf(followerAppId), Integer.valueOf(starterAppId), "");
                bodyField = encryptBody(bodyField, sharedKey);
            } else {
                securityInfo = null;
            }
        } else {
            securityInfo = null;
        }
        // encryptBody returns null on any encryption exception. The message is then reported
        // failed here instead of being queued without a body.
        if (bodyField == null) {
            Main.logger.debug("encryption failed, message not sent");
            ConversationItem failedItem = ChatManager.getInstance().getMessage(recipientId);
            if (failedItem != null) {
                failedItem.memberIds.remove(messageInfo.seq);
            }
            EventBus.getDefault().post(new LongPair(messageInfo.CID, messageInfo.seq));
            return;
        }
        // The outgoing MsgInfo copies every field from the original except the eighth, which is
        // set to null, and the security info chosen above.
        MsgInfo eventInfo = new MsgInfo(messageInfo.CID, messageInfo.senderIID, messageInfo.recipientIID, messageInfo.timestamp, messageInfo.seq, messageInfo.type, messageInfo.appScopeID, null, securityInfo);
        final SendMsg alternativeMessage = new SendMsg(eventInfo, bodyField, sendMsg.resend);
        // The seq is recorded before queueing so that the reply handler, which may run on another
        // thread, finds this message as the latest for the cid.
        synchronized (this.seqByCid) {
            this.seqByCid.put(cid, alternativeMessage.msgInfo.seq);
        }
        try {
            // The request goes into the network request queue with the type code registered for
            // SendMsg. Its handler receives the server reply or a flush request.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(alternativeMessage, MessageTypeRegistry.getTypeCode(SendMsg.class).shortValue(), new MessageSender() {
                @Override
                public final void send(Message message, Runnable callback) {
                    // Only MsgInfo acknowledgements carry the server seq. A refusal drops the
                    // temporary seq and reports the row failed, as a failed upload does; any other
                    // reply is ignored.
                    if (!(message instanceof MsgInfo)) {
                        if (message instanceof core.comn.type.Failure) {
                            ConversationItem item = ChatManager.getInstance().getMessage(alternativeMessage.msgInfo.recipientIID.longValue());
                            if (item != null) {
                                item.memberIds.remove(alternativeMessage.msgInfo.seq);
                            }
                            EventBus.getDefault().post(new LongPair(alternativeMessage.msgInfo.CID, alternativeMessage.msgInfo.seq));
                        }
                        return;
                    }
                    // msgSyncLock and the pendingLatch slot are held across all seq bookkeeping.
                    // The finally block releases the lock, and the slot once acquired, including
                    // after an interrupt. The callback only runs when the conversation is in memory.
                    ChatManager.getInstance().msgSyncLock.lock();
                    boolean acquired = false;
                    try {
                        ChatManager.getInstance().pendingLatch.acquire();
                        acquired = true;
                        MsgInfo serverMessage = (MsgInfo) message;
                        final ConversationItem conversation = ChatManager.getInstance().getMessage(alternativeMessage.msgInfo.recipientIID.longValue());
                        if (conversation != null) {
                            Long localCid = alternativeMessage.msgInfo.CID;
                            Long localSeq = alternativeMessage.msgInfo.seq;
                            Long serverSeq = serverMessage.seq;
                            Status sent = Status.SENT;
                            SecurityInfo serverSecurityInfo = serverMessage.securityInfo;
                            // The stored row keyed by the local cid and temporary seq is queued
                            // for update to the server seq, SENT status and the server's security
                            // info.
                            WriteQueue.queue.putSafely(new UpdateSecurityInfoTask(serverSeq, sent, serverSecurityInfo, localCid, localSeq));
                            if (MessageRepository.getInstance().userIid == serverMessage.recipientIID.longValue()) {
                                // The posted envelope carries the bytes of the body as passed in,
                                // before any encryption, together with the temporary seq that lets
                                // listeners match the row they are showing.
                                EventBus.getDefault().post(new MessageEnvelope(serverMessage, alternativeMessage.msgInfo.seq.longValue(), sendMsg.msgBody.toByteArray(), serverMessage.recipientIID.longValue()));
                            }
                            // Contiguous case, e.g. sentAt 41 and the server assigns 42. Our own
                            // sent message moves sentAt, deliveredAt and readAt all to 42 and
                            // replaces the chat preview.
                            if (serverMessage.seq.longValue() == conversation.subscriber.sentAt + 1L) {
                                // The same field that dispatchMessage sets to the current time
                                // when the message is first shown is set here to the server
                                // timestamp.
                                conversation.subscriber.fileSize = serverMessage.timestamp;
                                conversation.board.setMaxId(serverMessage.seq);
                                conversation.subscriber.sentAt = serverMessage.seq;
                                conversation.subscriber.deliveredAt = serverMessage.seq;
                                conversation.subscriber.readAt = serverMessage.seq;
                                if (conversation.subscriber.state != Status.DRAFT) {
                                    conversation.subscriber.text = ConvUtils.getPreviewText(sendMsg);
                                    conversation.subscriber.type = alternativeMessage.msgInfo.type;
                                    // state becomes SENT only for the message most recently
                                    // queued for this cid, as recorded in seqByCid. An earlier
                                    // message acknowledged late does not mark the chat as sent
                                    // while a newer one is still out.
                                    Long latestSeq;
                                    synchronized (MessageSender2.this.seqByCid) {
                                        latestSeq = MessageSender2.this.seqByCid.get(alternativeMessage.msgInfo.CID.longValue());
                                    }
                                    if (alternativeMessage.msgInfo.seq.intValue() == latestSeq.longValue()) {
                                        conversation.subscriber.state = Status.SENT;
                                    }
                                }
                                // The in-memory conversation is updated first, and then its
                                // subscriber record is written through ChatStore.
                                ChatManager.getInstance().updateConversation(conversation, true);
                                ChatStore.saveChats(new ArrayList<Message2>() {
                                    {
                                        add(conversation.subscriber);
                                    }
                                }, null);
                            } else if (serverMessage.seq.longValue() == conversation.board.maxId + 1L) {
                                // The seq continues the board's maxId but not subscriber.sentAt,
                                // because an earlier one is still outstanding. It is recorded in
                                // ids and subscriber.sentAt stays put. For example, with
                                // sentAt 41 and maxId 42, server seq 43 lands here.
                                conversation.board.setMaxId(serverMessage.seq);
                                conversation.board.ids.add(serverMessage.seq);
                            } else if (serverMessage.seq > conversation.subscriber.sentAt + 1L) {
                                // Any larger jump means messages are missing locally. The socket
                                // is reported as disconnected and the chat is reloaded from the
                                // server. A seq at or below sentAt matches none of the branches
                                // and only runs the callback.
                                ConnectionManager.getInstance().notifySocketDisconnection();
                                MessageSender2.getInstance().loadMessagesForChat(serverMessage.CID.longValue(), serverMessage.recipientIID.longValue(), ConversationType.CHAT, true);
                            }
                            // The callback runs for every reply seq, whichever branch was taken,
                            // but only when the conversation is in memory.
                            callback.run();
                        }
                    } catch (InterruptedException e) {
                        Main.logger.error(e);
                    } finally {
                        if (acquired) {
                            ChatManager.getInstance().pendingLatch.release();
                        }
                        ChatManager.getInstance().msgSyncLock.unlock();
                    }
                }

                @Override
                public final void onFlush() {
                    // A flushed request goes through sendMessage again with resend set, starting
                    // from the prepared copy. Its seq is recorded again and it is queued again.
                    SendMsg.Builder builder = alternativeMessage.newBuilder();
                    builder.resend = true;
                    MessageSender2.this.sendMessage(builder.build());
                }
            }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
            ConversationItem failedItem = ChatManager.getInstance().getMessage(recipientId);
            if (failedItem != null) {
                failedItem.memberIds.remove(messageInfo.seq);
            }
            EventBus.getDefault().post(new LongPair(messageInfo.CID, messageInfo.seq));
        }
    }

    /**
     * A null body, such as the result of a failed decode in dispatchMessage, returns before
     * anything is stored. Otherwise the body is re-encoded into a Msg and stored with the given
     * status. MessageToEntityCallback receives every argument to finish the send.
     */
    void sendMessageBody(MsgInfo msgInfo, MsgBody msgBody, Status status, boolean enableSendMsg, int isStreaming, int streamedSend, Callback2<Void> eventMsg) {
        if (msgBody == null) {
            return;
        }
        Msg msg = new Msg(msgInfo, ByteString.of(MsgBody.ADAPTER.encode(msgBody)));
        buildStoredMessage(msgInfo.CID.longValue(), msg, status, new MessageToEntityCallback(this, status, isStreaming, streamedSend, msgInfo, enableSendMsg, msgBody, eventMsg));
    }

    /**
     * Reports a message as in flight if its seq is in the in-memory conversation's memberIds or in
     * the queue. The queue scan matches seq alone, without checking which conversation an entry
     * belongs to.
     */
    public final boolean isPending(long cid, long seq) {
        this.sendQueueLock.lock();
        try {
            ConversationItem conversation = ChatManager.getInstance().getMessage(cid);
            if (conversation != null && conversation.memberIds.contains(seq)) {
                return true;
            }
            Iterator<SendMsg> it = this.pendingMessages.iterator();
            while (it.hasNext()) {
                SendMsg pending = it.next();
                // Every queued entry is examined; the queue is not kept in seq order.
                if (pending.msgInfo.seq.longValue() == seq) {
                    return true;
                }
            }
            return false;
        } finally {
            this.sendQueueLock.unlock();
        }
    }

    /**
     * Wraps the single message in a list so it can go through the batch path. Its status is the
     * direction derived from the sender IID, and the empty id list is shared with
     * MessageBatchCallback.
     */
    public final void resendMsg(final Msg msg) {
        ArrayList<Msg> messages = new ArrayList<Msg>() {
            {
                add(msg);
            }
        };
        ArrayList<Long> messageIds = new ArrayList<>();
        for (Msg message : messages) {
            buildStoredMessage(message.msgInfo.CID.longValue(), message, ChatMessage.getDirection(message.msgInfo.senderIID), new MessageBatchCallback(this, messageIds, messages));
        }
    }

    @Override
    public final void onDeactivated() {
        // Clearing the instance makes the next getInstance build a new sender, which registers
        // itself as a listener again.
        instance = null;
    }

    /**
     * cidCache holds the lookup result per messageId, so messages with the same messageId look up
     * their conversation once. The conversation's contact userId is passed as the second argument
     * of dispatchStoredMessage.
     */
    static void resendLoadedMessages(MessageSender2 sender, ArrayList<ChatMessage> messages) {
        LongSparseArray<Long> cidCache = new LongSparseArray<>();
        for (ChatMessage message : messages) {
            Long cid = cidCache.get(message.messageId);
            if (cid == null) {
                ConversationItem item = ChatManager.getInstance().findMessageByPeer(message.messageId);
                if (item == null) {
                    // When no conversation is found, the method returns. That message and every
                    // later one in the list are not dispatched.
                    return;
                }
                cid = item.contact.userId;
                cidCache.put(message.messageId, cid);
            }
            dispatchStoredMessage(message, cid.longValue(), sender);
        }
    }

    static boolean canSendNow(long cid) {
        // All three conditions must hold: syncState is not IDLE, convByCid has no entry for the
        // cid, and the cid is greater than the current time in milliseconds. For example, while
        // syncState is IDLE the result is false, and the message is stored but not sent from here.
        return ChatManager.getInstance().syncState != ChatManager.SyncState.IDLE && ChatManager.getInstance().convByCid.get(cid) == null && cid > System.currentTimeMillis();
    }

    // Updates the conversation preview, stores the message locally and sends it when allowed.
    static void dispatchMessage(MessageSender2 sender, SendMsg msg, String previewText, MsgType type, Status status, boolean isResend, boolean uploaded, boolean canSend, Runnable runnable) {
        Main.logger.debug("canSend " + canSend);
        // The caller's runnable, which may be null, is wrapped so that the paths below can run it
        // without checking for null.
        Runnable send = new OptionalRunnable(sender, runnable);
        // An uploaded message writes its rebuilt body, now with the upload id, over the stored row
        // keyed by cid and seq.
        if (uploaded) {
            MessageDao.updateMessageInfo(msg.msgInfo.CID, msg.msgInfo.seq, msg.msgBody.toByteArray());
        }
        ConversationItem conversation = ChatManager.getInstance().getMessage(msg.msgInfo.recipientIID.longValue());
        // With no conversation in memory, the contact is loaded and SendMessageCallback does the
        // preview, storage and send work. The two conversation branches below are then skipped.
        if (conversation == null) {
            ContactManager.getInstance().loadContact(msg.msgInfo.recipientIID, new SendMessageCallback(sender, msg, previewText, type, status, canSend, send));
        } else if (!uploaded) {
            conversation.subscriber.text = previewText;
            conversation.subscriber.type = type;
            conversation.subscriber.state = Status.SENDING;
            conversation.subscriber.fileSize = System.currentTimeMillis();
            ChatStore.saveChat(conversation.subscriber, null);
            ChatManager.getInstance().updateConversation(conversation, true);
        }
        // A new message is decoded back from its bytes and passed to sendMessageBody. If decoding
        // fails the body is null, sendMessageBody returns early and SendCompletionCallback is
        // never reached.
        if (conversation != null && !isResend && !uploaded) {
            MsgBody body;
            try {
                body = MsgBody.ADAPTER.decode(msg.msgBody);
            } catch (IOException e) {
                Main.logger.error(e);
                body = null;
            }
            sender.sendMessageBody(msg.msgInfo, body, status, canSend, 0, 0, new SendCompletionCallback(sender, canSend, msg, send));
        } else if (conversation != null) {
            send.run();
        }
        // Only resends and uploaded messages are sent from here, and only if canSend is true; new
        // messages are not sent by this line. With canSend false the row stays stored.
        if (canSend && (isResend || uploaded)) {
            sender.sendMessage(msg);
        }
    }

    static void relayStoredMessage(MessageSender2 sender, long cid, core.comn.type.MessageRef ref, long appScopeId, Msg msg, boolean resend) {
        // The relayed seq is recorded before the task is queued, so that the acknowledgement
        // handler treats it as the latest message of its conversation, as sendMessage does for
        // ordinary sends.
        synchronized (sender.seqByCid) {
            sender.seqByCid.put(cid, msg.msgInfo.seq);
        }
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new MessageSender2$8(sender, cid, ref, appScopeId, resend, msg));
    }

    @Override
    public final void sendGroupTalking(long chatId, long appScopeId, long timestamp, String roomName) {
    }

    @Override
    public final void sendQueued(ChatMessage chatMessage) {
    }
}
