/*
 * Runs a two-party key agreement for one conversation: a starter and a follower each publish a key
 * part, and each derives the same shared value from the other's part and its own stored random
 * exponent. Server requests for field params, set key param, confirm and clean are queued from
 * background tasks, and their replies update the conversation's subscriber record. That record is
 * the shared state: payload holds the encoded DFFieldParams, retryCount holds a MessageKind
 * progress marker, senderPno holds the decimal exponent, senderName holds the derived key text and
 * fileSize holds lastSecureTouch. The starter runs fetchFieldParams, then handleFieldParams, then
 * handleKeyPart or finishKeyExchange once the follower part arrives. The follower receives
 * handleKeyPart, then runs startKeyExchange, then receives handleConfirmed.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.database.store.UpdateChatSecureStateRunnable;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.util.BigIntegerUtil;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.Failure;
import core.conv.func.DFClean;
import core.conv.func.DFConfirmKeyPart;
import core.conv.func.DFGetFieldParams;
import core.conv.func.DFSetKeyParam;
import core.conv.type.DFConfirmed;
import core.conv.type.DFDoKeyPart;
import core.conv.type.DFFieldParams;
import core.conv.type.DFPeer;
import core.conv.type.DFState;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class KeyExchangeManager {
    /**
     * Volatile is required for the double-checked locking in getInstance, so a thread that skips
     * the lock never sees a partly built instance.
     */
    private static volatile KeyExchangeManager instance;
    /**
     * One generator is shared by every call to randomExponent, whether starter or follower.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * A plain HashMap with no synchronization; get reads it directly.
     */
    public HashMap<String, String> entries = new HashMap<String, String>();

    private KeyExchangeManager() {
    }

    /**
     * Creates the instance lazily; the lock is taken only while instance is still null.
     */
    public static KeyExchangeManager getInstance() {
        if (instance == null) {
            synchronized (KeyExchangeManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two managers.
                if (instance == null) {
                    instance = new KeyExchangeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the key is absent.
     */
    public final String get(String key) {
        return entries.get(key);
    }


    /**
     * Maps server field params to an ExchangeStatus code by the local role (starter or follower)
     * and by whether this device's appId matches the stored one. For example, if this user is the
     * starter with this appId and the state is KEY_PART_EXCHANGED, the result is EXCHANGED; with
     * another appId it is EXCHANGED_REMOTE.
     */
    public static int getExchangeStatus(DFFieldParams fParams) {
        // Missing params mean no exchange has begun.
        if (fParams == null) {
            return KeyExchangeManager.ExchangeStatus.IDLE;
        }

        if (fParams.starter.IID.equals(UserAccount.getInstance().myContact.userId)) {
            // With no starter appId, only WAITING_FOR_STARTER_KEY_PART is matched here; any other
            // state falls through to the follower check and usually ends at IDLE.
            if (fParams.starter.appId == null) {
                switch (fParams.state) {
                    case WAITING_FOR_STARTER_KEY_PART:
                        return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                }
            } else {
                if (fParams.starter.appId.equals(UserAccount.getInstance().appId)) {
                    switch (fParams.state) {
                        case WAITING_FOR_STARTER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case WAITING_FOR_FOLLOWER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER_SELF;
                        case WAITING_FOR_STARTER_KEY_PART_CONFIRMATION:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case KEY_PART_EXCHANGED:
                            return KeyExchangeManager.ExchangeStatus.EXCHANGED;
                    }
                } else {
                    // The starter is this account on a different device, so every state short of
                    // KEY_PART_EXCHANGED reports AWAITING_STARTER.
                    switch (fParams.state) {
                        case WAITING_FOR_STARTER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case WAITING_FOR_FOLLOWER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case WAITING_FOR_STARTER_KEY_PART_CONFIRMATION:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case KEY_PART_EXCHANGED:
                            return KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE;
                    }
                }
            }
        }

        // Also reached when this user is the starter but the state matched no case above.
        if (fParams.follower.IID.equals(UserAccount.getInstance().myContact.userId)) {
            // With no follower appId, only the first two states are matched; confirmation or
            // exchanged states fall through to IDLE.
            if (fParams.follower.appId == null) {
                switch (fParams.state) {
                    case WAITING_FOR_STARTER_KEY_PART:
                        return KeyExchangeManager.ExchangeStatus.IDLE;
                    case WAITING_FOR_FOLLOWER_KEY_PART:
                        return KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER;
                }
            } else {
                if (fParams.follower.appId.equals(UserAccount.getInstance().appId)) {
                    switch (fParams.state) {
                        case WAITING_FOR_STARTER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.IDLE;
                        case WAITING_FOR_FOLLOWER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER;
                        case WAITING_FOR_STARTER_KEY_PART_CONFIRMATION:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case KEY_PART_EXCHANGED:
                            return KeyExchangeManager.ExchangeStatus.EXCHANGED;
                    }
                } else {
                    switch (fParams.state) {
                        case WAITING_FOR_STARTER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.IDLE;
                        case WAITING_FOR_FOLLOWER_KEY_PART:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER;
                        case WAITING_FOR_STARTER_KEY_PART_CONFIRMATION:
                            return KeyExchangeManager.ExchangeStatus.AWAITING_STARTER;
                        case KEY_PART_EXCHANGED:
                            return KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE;
                    }
                }
            }
        }

        // Fallback when this user is neither party or no case matched.
        return KeyExchangeManager.ExchangeStatus.IDLE;
    }




    /**
     * Converts the peer id to the local conversation id first, because the stored conversation is
     * keyed by it.
     */
    public static DFFieldParams getFieldParams(long iid) {
        long localIid = ChatManager.getInstance().ensureLocalIID(iid);
        DFFieldParams newFParam = loadFieldParams(localIid, iid);

        return newFParam;
    }

    /**
     * Prefers params saved on the conversation and falls back to a pending outgoing message for
     * the peer; returns null if neither holds a payload.
     */
    private static DFFieldParams loadFieldParams(long localIid, long iid) {
        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
        if (conversation != null && conversation.subscriber != null && conversation.subscriber.payload != null) {
            try {
                return DFFieldParams.ADAPTER.decode(conversation.subscriber.payload);
            } catch (IOException e) {
                // A payload that fails to decode gives null at once, without trying the pending
                // outgoing message.
                Main.logger.error(e);
                return null;
            }
        }
        // Covers a peer whose conversation has not been created yet.
        Message2 outgoingMessage = ChatManager.getInstance().getSendingInfo(iid);
        if (outgoingMessage != null && outgoingMessage.payload != null) {
            try {
                return DFFieldParams.ADAPTER.decode(outgoingMessage.payload);
            } catch (IOException e) {
                Main.logger.error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the derived key text that startKeyExchange, handleKeyPart or finishKeyExchange wrote
     * into senderName, or null before any derivation.
     */
    public static String getSharedKey(long iid) {
        long localIid = ChatManager.getInstance().ensureLocalIID(iid);
        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);

        if (conversation != null && conversation.subscriber != null && conversation.subscriber.senderName != null) {
            return conversation.subscriber.senderName;
        }
        return null;
    }

    /**
     * Asks the server for the current field params of the conversation and passes the reply to
     * handleFieldParams, creating the conversation first if it does not exist yet.
     */
    public final void fetchFieldParams(final long iid) {
        final long localIid = ChatManager.getInstance().ensureLocalIID(iid);

        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                DFGetFieldParams dfGetFieldParams = new DFGetFieldParams(localIid);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(dfGetFieldParams,
                        MessageTypeRegistry.getTypeCode(DFGetFieldParams.class).shortValue(), new MessageSender() {
                    @Override
                    public final void send(Message message, Runnable walFinalizer) {
                        // The finalizer runs before any branch, so every reply, including
                        // failures, completes its queued request.
                        walFinalizer.run();
                        if (message instanceof Failure) {
                            switch (((Failure) message).code) {
                                case DF_PERMISSION_DENIED:
                                case INVALID_REQUEST:
                                    // For these two codes the server state is cleaned, and a fresh
                                    // fetch starts only if clean reports success, so a failed
                                    // clean does not retry.
                                    clean(iid, new Callback2<Boolean>() {
                                        @Override
                                        public final void onResult(Boolean cleaned) {
                                            if (cleaned) {
                                                fetchFieldParams(iid);
                                            }
                                        }
                                    });
                                default:
                            }
                        }

                        // Failure replies stop here, after any clean has been scheduled.
                        if (!(message instanceof DFFieldParams)) {
                            return;
                        }

                        final DFFieldParams dfFieldParams = (DFFieldParams) message;

                        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
                        // With no conversation, the params are encoded onto the pending outgoing
                        // message, so the conversation built by resolveConversation already
                        // carries them. If there is no pending message either, the reply is
                        // dropped.
                        if (conversation == null) {
                            final Message2 outgoingMessage = ChatManager.getInstance().getSendingInfo(iid);
                            if (outgoingMessage != null) {
                                outgoingMessage.payload = DFFieldParams.ADAPTER.encode(dfFieldParams);
                                ChatManager.getInstance().resolveConversation(outgoingMessage, new Callback2() {
                                    @Override
                                    public final void onResult(Object conv) {
                                        ConversationItem conversation = (ConversationItem) conv;
                                        handleFieldParams(dfFieldParams, localIid, conversation);
                                    }
                                });
                            }
                        } else {
                            handleFieldParams(dfFieldParams, localIid, conversation);
                        }
                    }
                }));

                return null;
            }
        });
    }

    /**
     * Sends this device's updated params (its new starter or follower key part) and stores the
     * params the server returns.
     */
    final void sendSetKeyParam(final long iid, final DFFieldParams params) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                DFSetKeyParam setKeyParam = new DFSetKeyParam(iid, params);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(setKeyParam,
                        MessageTypeRegistry.getTypeCode(DFSetKeyParam.class).shortValue(), new MessageSender() {
                    @Override
                    public final void send(Message message, Runnable walFinalizer) {
                        walFinalizer.run();
                        if (message instanceof Failure) {
                            switch (((Failure) message).code) {
                                case INVALID_REQUEST:
                                    break;
                                case DF_PERMISSION_DENIED:
                                    break;
                            }
                        }

                        // Failure codes change nothing locally; only a DFFieldParams reply is
                        // applied.
                        if (!(message instanceof DFFieldParams)) {
                            return;
                        }

                        DFFieldParams dfFieldParams = (DFFieldParams) message;
                        // Callers pass the local conversation id, so it serves as both the request
                        // id and the lookup key.
                        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(iid);
                        if (conversation == null) {
                            return;
                        }
                        // Marks progress: KIND_THREE while the follower part is pending, KIND_FIVE
                        // while the starter's confirmation is pending. Other states keep the old
                        // marker.
                        if (dfFieldParams.state == DFState.WAITING_FOR_FOLLOWER_KEY_PART) {
                            conversation.subscriber.retryCount = Message2.MessageKind.KIND_THREE;
                        } else if (dfFieldParams.state == DFState.WAITING_FOR_STARTER_KEY_PART_CONFIRMATION) {
                            conversation.subscriber.retryCount = Message2.MessageKind.KIND_FIVE;
                        }
                        // Stores the server's returned params, not the ones sent, so the local
                        // copy follows the server's state.
                        conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(dfFieldParams);
                        ChatManager.getInstance().saveConversation(conversation, true);
                    }
                }));

                return null;
            }
        });
    }

    /**
     * Tells the server the starter accepts the follower's key part; on a DFFieldParams reply the
     * conversation is marked KIND_ONE.
     */
    void confirmKeyPart(final long localIid, final DFFieldParams params) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {

            @Override
            public final Object call() throws Exception {
                DFConfirmKeyPart dfConfirmKeyPart = new DFConfirmKeyPart(localIid, params);

                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(dfConfirmKeyPart,
                        MessageTypeRegistry.getTypeCode(DFConfirmKeyPart.class).shortValue(), new MessageSender() {
                    @Override
                    public final void send(Message message, Runnable walFinalizer) {
                        walFinalizer.run();

                        if (message instanceof Failure) {
                            switch (((Failure) message).code) {
                                case INVALID_REQUEST:
                                    break;
                                case DF_PERMISSION_DENIED:
                                    break;
                            }
                        }

                        if (!(message instanceof DFFieldParams)) {
                            return;
                        }

                        DFFieldParams dfFieldParams = (DFFieldParams) message;

                        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
                        if (conversation == null) {
                            return;
                        }
                        conversation.subscriber.retryCount = Message2.MessageKind.KIND_ONE;
                        conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(dfFieldParams);

                        ChatManager.getInstance().saveConversation(conversation, true);

                        // Besides saving the conversation, queues a separate database update of
                        // the new marker for the conversation's parentId.
                        WriteQueue.queue.putSafely(new UpdateChatSecureStateRunnable(conversation.subscriber.retryCount, conversation.subscriber.parentId));
                    }
                }));

                return null;
            }
        });
    }

    /**
     * Asks the server to drop the exchange state, then clears the local key fields. The callback
     * gets true only for a Done reply.
     */
    public final void clean(final long iid, final Callback2<Boolean> callback) {
        final long localIid = ChatManager.getInstance().ensureLocalIID(iid);

        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                DFClean dfClean = new DFClean(localIid);

                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(dfClean,
                        MessageTypeRegistry.getTypeCode(DFClean.class).shortValue(), new MessageSender() {
                    @Override
                    public final void send(Message message, Runnable walFinalizer) {
                        walFinalizer.run();
                        if (message instanceof Failure) {
                            switch (((Failure) message).code) {
                                case INVALID_REQUEST:
                                    break;
                                // The server has no state to drop, so the local fields are wiped
                                // just as on success. The reply is not Done, so the callback still
                                // gets false below.
                                case DF_STATE_NOT_EXIST: {
                                    ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
                                    if (conversation == null) {
                                        return;
                                    }

                                    conversation.subscriber.payload = null;
                                    conversation.subscriber.retryCount = Message2.MessageKind.KIND_TWO;
                                    conversation.subscriber.senderPno = null;
                                    conversation.subscriber.senderName = null;
                                    ChatManager.getInstance().saveConversation(conversation, true);
                                }
                                break;
                                case DF_PERMISSION_DENIED:
                                    break;
                            }
                        }

                        // Any reply that is not Done, including each Failure handled above,
                        // reports false.
                        if (!(message instanceof Done)) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            return;
                        }
                        // The callback runs before the local wipe, so a refetch started by
                        // fetchFieldParams is queued while the old fields are still in place.
                        if (callback != null) {
                            callback.onResult(true);
                        }

                        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
                        if (conversation == null) {
                            return;
                        }
                        // Clears the stored params, exponent and key, and sets KIND_TWO, the same
                        // reset used by the failure branch and by reset.
                        conversation.subscriber.payload = null;
                        conversation.subscriber.retryCount = Message2.MessageKind.KIND_TWO;
                        conversation.subscriber.senderPno = null;
                        conversation.subscriber.senderName = null;

                        ChatManager.getInstance().saveConversation(conversation, true);
                    }
                }));

                return null;
            }
        });
    }

    /**
     * Clears the local exchange state with no server request and dismisses the peer's notification
     * first, even when no conversation is found.
     */
    public static void reset(Long peerIid) {
        NotificationGenerator.getInstance().dismissNotification(peerIid);

        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(peerIid);
        if (conversation == null) {
            return;
        }
        conversation.subscriber.payload = null;
        conversation.subscriber.retryCount = Message2.MessageKind.KIND_TWO;
        conversation.subscriber.senderPno = null;
        conversation.subscriber.senderName = null;
        ChatManager.getInstance().saveConversation(conversation, true);
    }

    /**
     * Applies a key part pushed by the server. A params that is waiting for the follower is stored
     * for this user as follower. A params that is waiting for starter confirmation is confirmed,
     * and the shared key is derived from it.
     */
    public final void handleKeyPart(DFDoKeyPart dfDoKeyPart, boolean publicInfo) {
        // Any missing part ends handling after logging, with nothing stored.
        if (dfDoKeyPart == null || dfDoKeyPart.FP == null || dfDoKeyPart.CID == null) {
            Main.logger.error("something is wrong!");
            return;
        }

        if (dfDoKeyPart.FP.state == DFState.WAITING_FOR_FOLLOWER_KEY_PART) {
            // With publicInfo set, only the notification is shown and nothing is stored.
            if (publicInfo) {
                NotificationGenerator.getInstance().notifyChatMessage(dfDoKeyPart.FP.starter.IID, dfDoKeyPart.CID);
                return;
            }
            NotificationGenerator.getInstance().notifyChatMessage(dfDoKeyPart.FP.starter.IID, dfDoKeyPart.CID);
            ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(dfDoKeyPart.CID);
            // With no conversation, the params go onto a pending outgoing message to the starter
            // when one exists; otherwise generateMessage creates a new one from the conversation
            // id, starter id and params.
            if (conversation == null) {
                Message2 outgoingMessage = ChatManager.getInstance().getSendingInfo(dfDoKeyPart.FP.starter.IID);
                if (outgoingMessage != null) {
                    outgoingMessage.payload = DFFieldParams.ADAPTER.encode(dfDoKeyPart.FP);
                    ChatManager.getInstance().resolveConversation(outgoingMessage, null);
                } else {
                    ChatManager.getInstance().generateMessage(dfDoKeyPart.CID, dfDoKeyPart.FP.starter.IID, dfDoKeyPart.FP);
                }
                return;
            }
            conversation.subscriber.retryCount = Message2.MessageKind.KIND_THREE;
            conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(dfDoKeyPart.FP);
            // Keeps the server's lastSecureTouch in fileSize alongside the params.
            conversation.subscriber.fileSize = dfDoKeyPart.FP.lastSecureTouch;
            ChatManager.getInstance().saveConversation(conversation, true);
        } else if (dfDoKeyPart.FP.state == DFState.WAITING_FOR_STARTER_KEY_PART_CONFIRMATION) {
            // Confirmation is queued before the local update; its reply later sets KIND_ONE.
            confirmKeyPart(dfDoKeyPart.CID, dfDoKeyPart.FP);

            ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(dfDoKeyPart.CID);
            if (conversation == null) {
                return;
            }
            // Combines the follower's key part with the exponent this device saved in senderPno
            // under p. senderPno must hold the decimal string that handleFieldParams wrote,
            // because BigInteger parses it here.
            String sharedKey = BigIntegerUtil.modPowText(dfDoKeyPart.FP.follower.keyPart, new BigInteger(conversation.subscriber.senderPno), dfDoKeyPart.FP.p);
            conversation.subscriber.retryCount = Message2.MessageKind.KIND_FIVE;
            conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(dfDoKeyPart.FP);
            conversation.subscriber.senderName = sharedKey;
            conversation.subscriber.fileSize = dfDoKeyPart.FP.lastSecureTouch;
            ChatManager.getInstance().saveConversation(conversation, true);
        }

    }

    /**
     * Marks a confirmed exchange as finished (KIND_ONE) and stores the confirmed params.
     */
    public static void handleConfirmed(DFConfirmed dfConfirmed) {
        if (dfConfirmed == null) {
            Main.logger.error("dfConfirmed should not be null");
            return;
        }

        if (dfConfirmed.FP.starter.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            // Only a starter on another device of this account is updated here; when this device
            // is the starter, the confirmKeyPart reply handler sets KIND_ONE.
            if (dfConfirmed.FP.starter.appId.intValue() != UserAccount.getInstance().appId) {
                ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(dfConfirmed.CID);
                if (conversation == null) {
                    return;
                }
                conversation.subscriber.retryCount = Message2.MessageKind.KIND_ONE;
                conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(dfConfirmed.FP);
                ChatManager.getInstance().saveConversation(conversation, true);
                return;
            }
        } else if (dfConfirmed.FP.follower.IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(dfConfirmed.CID);
            if (conversation == null) {
                return;
            }
            conversation.subscriber.retryCount = Message2.MessageKind.KIND_ONE;
            conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(dfConfirmed.FP);
            ChatManager.getInstance().saveConversation(conversation, true);
        }
    }

    /**
     * Does the same local derivation as the confirmation branch of handleKeyPart for params
     * already held by the caller, but it leaves payload unchanged; the confirmKeyPart reply writes
     * it.
     */
    public final void finishKeyExchange(long localIid, DFFieldParams fieldParams) {
        confirmKeyPart(localIid, fieldParams);

        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
        if (conversation == null) {
            return;
        }
        // Needs senderPno to hold the starter exponent saved by handleFieldParams.
        String shared = BigIntegerUtil.modPowText(fieldParams.follower.keyPart, new BigInteger(conversation.subscriber.senderPno), fieldParams.p);
        conversation.subscriber.retryCount = Message2.MessageKind.KIND_FIVE;
        conversation.subscriber.senderName = shared;
        ChatManager.getInstance().saveConversation(conversation, false);
    }


    /**
     * Follower side: reads the stored params, makes a random exponent and a key part, sends them
     * as the follower peer, and derives the shared key from the starter's part.
     */
    public final void startKeyExchange(long peerIid) {
        DFFieldParams fieldParams = getFieldParams(peerIid);
        // No stored params means there is no exchange to join, so nothing is sent.
        if (fieldParams == null) {
            return;
        }
        long localIid = ChatManager.getInstance().ensureLocalIID(peerIid);

        BigInteger numberId = randomExponent(fieldParams.p);
        BigInteger peerKeyPart = BigIntegerUtil.modPowOf(fieldParams.p, fieldParams.g, numberId);

        DFPeer follower = new DFPeer(UserAccount.getInstance().myContact.userId, UserAccount.getInstance().appId, peerKeyPart.toString());
        // Copies every field but follower; the state is sent unchanged, and the server's reply
        // sets the next state through sendSetKeyParam.
        DFFieldParams newFParam = new DFFieldParams(fieldParams.state, fieldParams.p, fieldParams.g, fieldParams.timeout, fieldParams.starter, follower, fieldParams.lastSecureTouch);

        // Sending is queued before the local save; the payload and marker are written only when
        // the reply arrives.
        sendSetKeyParam(localIid, newFParam);

        String shared = BigIntegerUtil.modPowText(fieldParams.starter.keyPart, numberId, fieldParams.p);
        ConversationItem conversation = ChatManager.getInstance().findMessageByPeer(localIid);
        // Without a conversation, the exponent and shared key are not kept anywhere.
        if (conversation != null) {
            conversation.subscriber.senderPno = numberId.toString();
            conversation.subscriber.senderName = shared;
            ChatManager.getInstance().saveConversation(conversation, false);
        }
    }

    /**
     * Draws a uniform value with one bit fewer than p, so it is always below p. For example, p =
     * 23 has bitLength 5, so the exponent falls in 0 to 15.
     */
    private static BigInteger randomExponent(String p) {
        return new BigInteger(new BigInteger(p).bitLength() - 1, RANDOM);
    }

    // While the starter key part is missing, generates our own part and sends it; otherwise stores the params.
    private void handleFieldParams(DFFieldParams params, long localIid, ConversationItem conversation) {
        // The exponent is saved in senderPno so that handleKeyPart or finishKeyExchange can derive
        // the key later. The payload is left for the sendSetKeyParam reply to fill in.
        if (params.state == DFState.WAITING_FOR_STARTER_KEY_PART) {
            BigInteger numberId = randomExponent(params.p);
            BigInteger starterKeyPart = BigIntegerUtil.modPowOf(params.p, params.g, numberId);
            DFPeer starter = new DFPeer(UserAccount.getInstance().myContact.userId, UserAccount.getInstance().appId, starterKeyPart.toString());
            DFFieldParams newFParam = new DFFieldParams(params.state, params.p, params.g, params.timeout, starter, params.follower, params.lastSecureTouch);
            conversation.subscriber.senderPno = numberId.toString();
            sendSetKeyParam(localIid, newFParam);
        } else {
            conversation.subscriber.payload = DFFieldParams.ADAPTER.encode(params);
            conversation.subscriber.fileSize = params.lastSecureTouch;
        }
        // Runs on both branches, so the saved exponent or the stored params are written either
        // way.
        ChatManager.getInstance().saveConversation(conversation, true);
    }



    /**
     * Integer status codes returned by getExchangeStatus, kept as int constants, not an enum.
     */
    public static final class ExchangeStatus {
        public static final int EXCHANGED = 1;
        public static final int IDLE = 2;
        public static final int EXCHANGED_REMOTE = 3;
        public static final int AWAITING_STARTER = 4;
        public static final int AWAITING_FOLLOWER = 5;
        public static final int AWAITING_FOLLOWER_SELF = 6;

        private static final int[] VALUES = new int[]{EXCHANGED, IDLE, EXCHANGED_REMOTE,
                AWAITING_STARTER, AWAITING_FOLLOWER, AWAITING_FOLLOWER_SELF};

        /**
         * Returns a copy, so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ExchangeStatus() {
        }

    }


}
