/*
 * Wraps one conversation, either a one-to-one chat or a group or channel board, and routes every
 * query and action by its type. The constructor or setConversation picks the type from whether a
 * board is given and from its board type. It also picks the matching sender as service:
 * MessageSender2 for chats, MessageSender for boards. Chat getters read chat and messages. Board
 * getters read board, or defaults.group when placeholder is set. The action methods pass the ids
 * those getters derive to ChatManager, BoardManager or the sender singletons.
 */
package com.pelratia.bisphoneplus.model;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.PendingSubscriptionList;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository.MessageListener;
import com.pelratia.bisphoneplus.messaging.MessageSender;
import com.pelratia.bisphoneplus.messaging.MessageSender2;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;

import core.bord.type.BoardType;
import core.comn.type.MsgBody;
import core.comn.type.SendingStatus;
import core.conv.func.GetMsgTL;
import core.conv.type.TLQuery;
import core.stat.type.Guest;
import core.stat.type.MessageRef;
import core.stat.type.Subscriber;
import core.stat.type.Viewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Conversation2 {

    /**
     * When placeholder is true, the board getters dereference defaults.group instead of board, so
     * it must be non-null by then.
     */
    public GroupParcel defaults;
    public ConversationType type;
    /**
     * MessageSender2 for CHAT and MessageSender for GROUP and CHANNEL. reportViewers, forwardAll
     * and sendMessages call through it.
     */
    public MessageListener service;
    public SubscriberInfo board;
    public ConversationItem chat;
    /**
     * The CHAT getters treat the entry at index 0 as the conversation's contact. Because
     * LongSparseArray keeps its keys sorted, that is the entry with the smallest key.
     */
    public LongSparseArray<ContactEntity> messages;
    public Long cachedId = null;
    /**
     * Marks a board conversation without a real board of its own. Board getters then answer from
     * defaults.group or return fixed fallbacks such as 0 or -1.
     */
    public boolean placeholder = false;

    /**
     * type stays null until setConversation sets it. Every switch (type) below throws
     * NullPointerException on a null type.
     */
    public Conversation2() {
        this.messages = new LongSparseArray<ContactEntity>();
    }

    public Conversation2(SubscriberInfo board, ConversationItem chat) {
        this.board = board;
        this.chat = chat;
        // messages starts empty here, so the CHAT getters return their fallback until it is
        // filled.
        this.messages = new LongSparseArray<ContactEntity>();
        // A missing board means a one-to-one chat. Any board other than GROUP is treated as a
        // channel.
        if (board == null) {
            this.type = Conversation2.ConversationType.CHAT;
            this.service = MessageSender2.getInstance();
        } else {
            if (board.subscriber.boardType == BoardType.GROUP) {
                this.type = Conversation2.ConversationType.GROUP;
            } else {
                this.type = Conversation2.ConversationType.CHANNEL;
            }
            this.service = MessageSender.getInstance();
        }
    }

    /**
     * Unlike the constructor, this honours placeholder. board and chat are overwritten before any
     * check, so an early return leaves them replaced while type and service keep their old values.
     */
    public void setConversation(SubscriberInfo board, ConversationItem chat){
        this.board = board;
        this.chat = chat;
        // With placeholder set, a null board does not mean CHAT. It falls back to the default
        // group below.
        if (board == null && !placeholder) {
            this.type = Conversation2.ConversationType.CHAT;
            this.service = MessageSender2.getInstance();
        } else {
            if(board == null){
                this.board = defaults.group;
            }
            // Reached when both the given board and defaults.group are null.
            if(this.board == null){
                return;
            }
            if (this.board.subscriber.boardType == BoardType.GROUP) {
                this.type = Conversation2.ConversationType.GROUP;
            } else {
                this.type = Conversation2.ConversationType.CHANNEL;
            }
            this.service = MessageSender.getInstance();
        }
    }

    /**
     * CHAT uses chat.subscriber.seq, then the first key in messages, then 0. Example: with no chat
     * and messages keyed 57 and 42, keyAt(0) is 42. Boards take the placeholder group's
     * subscriber.boardId, or otherwise board.subscriberStatus.boardId.
     */
    public long getId() {
        switch (type) {
            case CHAT:
                if (chat == null) {
                    if (messages.size() > 0) {
                        return messages.keyAt(0);
                    } else {
                        return 0L;
                    }
                } else {
                    return chat.subscriber.seq;
                }
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return defaults.group.subscriber.boardId;
                } else {
                    return board.subscriberStatus.boardId;
                }
        }
        return 0;
    }

    /**
     * Returns -1 as the no-data value. Unlike getId, it ignores placeholder and reads
     * board.subscriber.boardId directly.
     */
    public Long getUsernameOrIdPlaceholder() {
        switch (type) {
            case CHAT:
                if (messages == null || messages.size() == 0) {
                    return -1L;
                }
                return messages.get(messages.keyAt(0)).userId;
            case GROUP:
            case CHANNEL:
                if (board == null || board.subscriber == null) {
                    return -1L;
                }

                return board.subscriber.boardId;
        }
        return -1L;
    }

    /**
     * CHAT returns the chat's parentId, or 0 without a chat. GROUP and CHANNEL fall out of the
     * switch to the board's boardId. markAsRead, fetchHistory, enqueueMessage and deleteMessages
     * all pass this id to the managers.
     */
    public long getConversationId() {
        switch (type) {
            case CHAT:
                if (chat == null) {
                    return 0;
                } else {
                    return chat.subscriber.parentId;
                }
        }
        if (placeholder) {
            return defaults.group.subscriber.boardId;
        } else {
            return board.subscriber.boardId;
        }
    }

    /**
     * A chat with no loaded entries shows the conversation_unknown string rather than null.
     */
    public String getTitle(Context context) {

        switch (type) {
            case CHAT:
                if (messages == null || messages.size() == 0) {
                    return context.getString(R.string.conversation_unknown);
                }
                return messages.get(messages.keyAt(0)).getDisplayName();
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return defaults.group.getTitle();
                }
                return board.getTitle();
        }
        return "";
    }

    /**
     * Returns null for a chat with no entries; getUsernameOrId depends on that null. Boards return
     * the board's getStatus() value instead.
     */
    public String getUsername() {
        switch (type) {
            case CHAT:
                if (messages.size() == 0) {
                    return null;
                }
                return messages.get(messages.keyAt(0)).phoneId;
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return defaults.group.getStatus();
                }
                return board.getStatus();
        }
        return "";
    }

    /**
     * Only CHAT yields a value. Boards always get null here.
     */
    public Long getUserId() {
        switch (type) {
            case CHAT:
                if (messages.size() == 0) {
                    return null;
                }
                return messages.get(messages.keyAt(0)).userId;
        }
        return null;
    }

    /**
     * Prefers getUsername and falls back to the decimal text of getUserId. Example: a chat whose
     * first entry has phoneId null and userId 1234 returns "1234". For a board whose getStatus()
     * is null, getUserId is also null, so the result is null.
     */
    public String getUsernameOrId() {
        if (getUsername() == null) {
            if (getUserId() == null) {
                return null;
            }
            return getUserId().toString();
        } else {
            return getUsername();
        }
    }

    /**
     * CHAT reports the chat's deliveredAt and boards report subscriberStatus.sentAt. Both give 0
     * when there is no chat or the board is a placeholder.
     */
    public long getLastSequence() {
        switch (type) {
            case CHAT:
                if (chat == null) {
                    return 0;
                }
                return chat.subscriber.deliveredAt;
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return 0;
                } else {
                    return board.subscriberStatus.sentAt;
                }
        }
        return 0;
    }

    /**
     * Unread count from the chat or board. It is 0 without a chat or for a placeholder.
     */
    public int getMessageCount() {
        switch (type) {
            case CHAT:
                if (chat == null) {
                    return 0;
                } else {
                    return chat.getUnreadCount();
                }
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return 0;
                } else {
                    return board.getUnreadCount();
                }
        }
        return 0;
    }

    /**
     * Only chats have a first entry. Boards and empty chats return null.
     */
    public ContactEntity getFirstMessage() {
        if (this.type != ConversationType.CHAT) {
            return null;
        }

        if (messages.size() == 0) {
            return null;
        }

        return messages.get(messages.keyAt(0));
    }

    /**
     * CHAT returns chat.subscriber.sentAt, or 0 without a chat. Boards return
     * subscriberStatus.updatedAt, or -1 for a placeholder.
     */
    public Long getThreadId() {
        switch (type) {
            case CHAT:
                if (chat == null) {
                    return 0L;
                } else {
                    return chat.subscriber.sentAt;
                }
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return -1L;
                } else {
                    return board.subscriberStatus.updatedAt;
                }
        }
        return null;
    }

    /**
     * Chats send a seen marker for getConversationId and getId. Boards look up the board again
     * through BoardManager and work on that copy, not on this.board.
     */
    public void markAsRead() {
        switch (type) {
            case CHAT:
                ChatManager.getInstance().sendSeen(getConversationId(), getId(), false);
                break;
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    break;
                }
                BoardManager boardManager = BoardManager.getInstance();
                long boardAddress = getConversationId();
                SubscriberInfo info = boardManager.getBoard(boardAddress);
                if (info != null) {
                    // Copying updatedAt into sentAt makes getLastSequence report the same value as
                    // getThreadId for this board.
                    info.subscriberStatus.sentAt = info.subscriberStatus.updatedAt;
                    boardManager.updateBoard(info, true);
                    // The manager is updated first, then the changed board is saved through
                    // BoardDao, then the subscriber sequence is updated.
                    BoardDao.saveBoards(new PendingSubscriptionList(boardManager, info), null);
                    boardManager.updateSubscriberSeq(boardAddress, false);
                    break;
                }
                // If BoardManager does not know the board, nothing is marked.
                break;
        }
    }

    /**
     * Chats retry the fetch with no pending request object. Boards resume any pending flashback
     * for the board id.
     */
    public void fetchHistory() {
        switch (type) {
            case CHAT:
                ChatManager.getInstance().retryFetch(getConversationId(), (GetMsgTL) null);
                break;
            case GROUP:
            case CHANNEL:
                BoardManager.getInstance().resumePendingFlashback(getConversationId());
                break;
        }
    }

    /**
     * Boards pass the hole straight to requestTimeline, even when it is null. Chats need a hole
     * and only log an error without it.
     */
    public void enqueueMessage(long timeStamp, ConversationData hole, TLQuery query) {
        switch (type) {
            case CHANNEL:
            case GROUP:
                BoardManager.getInstance().requestTimeline(hole, getConversationId(), timeStamp, query);
                break;
            case CHAT:
                ChatManager chatManager = ChatManager.getInstance();
                if (hole == null) {
                    Main.logger.error(new IllegalArgumentException("Why holeMessageEntity is null"));
                    return;
                }
                // lastFetches is keyed by the hole's cid, so at most one history request per hole
                // is sent from here.
                if (chatManager.lastFetches.get(hole.cid) != null) {
                    // a request for this hole is already running; only flashbacks are queued
                    if (query == TLQuery.FLASHBACK) {
                        chatManager.flashbackRequests.add(new ConversationRef(hole, timeStamp));
                    }
                } else {
                    // No request is running for this hole, so it is fetched now with the given
                    // query.
                    chatManager.requestHistory(timeStamp, hole, query);
                }
                break;
        }
    }

    /**
     * Only a CHANNEL with a titled subscriber or a CHAT whose contact has a non-zero verifType
     * passes. A GROUP always returns false.
     */
    public boolean isValid() {
        return (type == ConversationType.CHANNEL && board != null && board.subscriber != null && board.subscriber.title != null) ||
                (type == ConversationType.CHAT && chat != null && chat.contact != null && chat.contact.verifType != 0);

    }

    /**
     * All keys of the given array become the target list. Chats remove them with the false flag.
     * On boards, the subscriber's role picks the second list passed to dispatchBatch. Placeholders
     * and other roles send nothing and never invoke the callback.
     */
    public void deleteMessages(LongSparseArray<ChatMessage> messages, boolean deleteFiles, Callback2<Boolean> callback) {
        ArrayList<Long> itemsLocation = new ArrayList<Long>();
        for (int i = 0, size = messages.size(); i < size; i++) {
            itemsLocation.add(messages.keyAt(i));
        }
        switch (type) {
            case CHAT:
                MessageSender2.getInstance().removeMessages(getConversationId(), itemsLocation, false);
                break;
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return;
                }
                switch (this.board.subscriber.role) {
                    case ADMIN:
                    case LEADER:
                    case MODERATOR:
                        // Privileged roles pass the full list as both arguments.
                        MessageSender.getInstance().dispatchBatch(getConversationId(), itemsLocation, itemsLocation, deleteFiles, callback);
                        break;
                    case MEMBER:
                        // members may only remove their own messages for everyone
                        ArrayList<Long> myItemsLocation = new ArrayList<Long>();
                        for (int i = 0, size = messages.size(); i < size; i++) {
                            ChatMessage message = messages.get(messages.keyAt(i));
                            // Keeps only entries whose senderId equals the account's own userId.
                            // Their messageId values form the second list, while the first list
                            // still holds every key.
                            if (message.senderId == UserAccount.getInstance().myContact.userId.longValue()) {
                                myItemsLocation.add(message.messageId);
                            }
                        }
                        MessageSender.getInstance().dispatchBatch(getConversationId(), itemsLocation, myItemsLocation, deleteFiles, callback);
                        break;
                    default:
                }
                break;
        }
    }

    /**
     * Returns whatever MessageSender2.isPending or MessageSender.hasMessage report for getId() and
     * the given message id.
     */
    public boolean deleteMessage(long message) {
        switch (type) {
            case CHAT:
                return MessageSender2.getInstance().isPending(getId(), message);
            case GROUP:
            case CHANNEL:
                return MessageSender.getInstance().hasMessage(getId(), message);
        }
        return false;
    }

    /**
     * SUBSCRIBER entries are reported with the own userId as a Subscriber in the Viewer's first
     * slot. GUEST entries put it as a Guest in the second slot. ANONYMOUS entries are skipped.
     */
    public void reportViewers(long maxOffset, HashMap<Conversation2.ViewerType, List<MessageRef>> messageRefs) {
        for (Map.Entry<Conversation2.ViewerType, List<MessageRef>> messageRef : messageRefs.entrySet()) {
            if (messageRef.getKey() == Conversation2.ViewerType.SUBSCRIBER) {
                service.notifyViewers(maxOffset, type,
                        new Viewer(
                                new Subscriber(UserAccount.getInstance().myContact.userId),
                                null,
                                null), messageRef.getValue());
            } else if (messageRef.getKey() == Conversation2.ViewerType.GUEST) {
                service.notifyViewers(maxOffset, type,
                        new Viewer(
                                null,
                                new Guest(UserAccount.getInstance().myContact.userId),
                                null), messageRef.getValue());
            }
        }
    }

    /**
     * Sends each item again as a new message to forwardData.chatId, with a fresh sending id and
     * the current time. The original sender is not kept. Item types not listed in the switch are
     * skipped. An IOException from decoding stops the loop, and earlier items stay sent.
     */
    private void forwardAll(ForwardData forwardData) throws IOException {
        for (ChatMessage current : forwardData.items) {
            // Clears replyJson on the caller's item itself, so the list in forwardData is changed
            // too.
            if (current.replyJson != null) {
                current.replyJson = null;
            }
            switch (current.msgType) {
                case TEXT:
                    service.sendText(current.text, forwardData.chatId, null, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(), null);
                    break;
                case AUDIO:
                    // Media types rebuild their send call from the decoded MsgBody fields,
                    // converting the sizes and dimensions to float or int as each send method
                    // needs.
                    MsgBody body = MsgBody.ADAPTER.decode(current.bodyBytes);
                    service.sendAudio(
                            body.audioMsg.OID, body.audioMsg.size.floatValue(),
                            body.audioMsg.duration.floatValue(), forwardData.chatId,
                            null, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(),
                            null, true
                    );
                    break;
                case STICKER:
                    body = MsgBody.ADAPTER.decode(current.bodyBytes);
                    service.sendSticker(forwardData.chatId, null, SendingIdGenerator.getInstance().nextId(),
                            System.currentTimeMillis(), null, body.stickerMsg.packID,
                            body.stickerMsg.stickerID.intValue(), body.stickerMsg.stringyID,
                            body.stickerMsg.width.intValue(), body.stickerMsg.height.intValue());
                    break;
                case VIDEO:
                    body = MsgBody.ADAPTER.decode(current.bodyBytes);
                    service.sendVideo(body.videoMsg.OID, body.videoMsg.width.floatValue(),
                            body.videoMsg.height.floatValue(), body.videoMsg.caption, body.videoMsg.size.floatValue(),
                            body.videoMsg.duration.floatValue(), forwardData.chatId,
                            null, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(),
                            null, false, true, null);
                    break;
                case PHOTO:
                    body = MsgBody.ADAPTER.decode(current.bodyBytes);
                    service.sendPhoto(body.photoMsg.OID, body.photoMsg.width.floatValue(),
                            body.photoMsg.height.floatValue(), body.photoMsg.caption, forwardData.chatId,
                            null, SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(),
                            null, false, true);
                    break;
                case FILE:
                    body = MsgBody.ADAPTER.decode(current.bodyBytes);
                    service.sendFile(body.fileMsg.OID, body.fileMsg.size.floatValue(),
                            body.fileMsg.mimeType, body.fileMsg.name, forwardData.chatId, null,
                            SendingIdGenerator.getInstance().nextId(), System.currentTimeMillis(),
                            null, true);
                    break;
                case MAP:
                    body = MsgBody.ADAPTER.decode(current.bodyBytes);
                    service.sendLocation(forwardData.chatId, body.mapMsg.address, body.mapMsg.latitude.doubleValue(),
                            body.mapMsg.longitude.doubleValue(), null, SendingIdGenerator.getInstance().nextId(),
                            System.currentTimeMillis(), null);
                    break;
            }
        }
    }

    /**
     * Forwards the given {@link ForwardData} to the specific receiver address and conversation.
     */
    public void sendMessages(ForwardData forwardData) throws IOException {
        // A null forward request is ignored silently.
        if (forwardData == null) {
            return;
        }
        // Anonymous forwards resend copies through forwardAll. Otherwise only items whose
        // messageId is in entriesById are relayed, together with that entry.
        if (forwardData.anonymous) {
            forwardAll(forwardData);
        } else {
            for (ChatMessage message : forwardData.items) {
                if (forwardData.entriesById.containsKey(message.messageId)) {
                    if (forwardData.type == ConversationType.CHAT) {
                        ConversationItem myMessage = ChatManager.getInstance().getMessage(UserAccount.getInstance().myContact.userId);
                        // This branch is taken when the chat item found for the account's own
                        // userId has a parentId equal to this message's id.
                        if (myMessage != null && myMessage.subscriber.parentId == message.messageId) {
                            // A message with no forward info is forwarded anonymously as a
                            // one-item ForwardData. An IOException there is printed rather than
                            // thrown, so the remaining items still go out.
                            if (message.getForwardInfo() == null) {
                                try {
                                    List<ChatMessage> messageList = new ArrayList<>();
                                    messageList.add(message);
                                    ForwardData singleForward = new ForwardData(forwardData.type, messageList, forwardData.entriesById, true);
                                    singleForward.chatId = forwardData.chatId;
                                    forwardAll(singleForward);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                service.relayMessage(forwardData.createdAt, forwardData.chatId, message, forwardData.entriesById.get(message.messageId),
                                        forwardData.type, SendingIdGenerator.getInstance().nextId(), false, null);
                            }
                        } else {
                            service.relayMessage(forwardData.createdAt, forwardData.chatId, message, forwardData.entriesById.get(message.messageId),
                                    forwardData.type, SendingIdGenerator.getInstance().nextId(), false, null);
                        }
                    } else {
                        service.relayMessage(forwardData.createdAt, forwardData.chatId, message, forwardData.entriesById.get(message.messageId),
                                forwardData.type, SendingIdGenerator.getInstance().nextId(), false, null);
                    }
                }
            }
        }
    }

    /**
     * Chats skip the update while getId() is 0, meaning no chat and no entries. Boards send only
     * the status through the static notifySendingStatus, and only when board and its
     * subscriberStatus exist.
     */
    public void updateSendingStatus(SendingStatus status) {
        switch (type) {
            case CHAT:
                long conversationId = getId();
                if (conversationId == 0) {
                    return;
                }
                ChatManager.getInstance().updateSendingStatus(conversationId, status);
                break;
            case GROUP:
            case CHANNEL:
                if (board != null && board.subscriberStatus != null) {
                    BoardManager.getInstance();
                    long boardId = board.subscriberStatus.boardId;
                    BoardManager.notifySendingStatus(status);
                }
                break;
        }
    }

    /**
     * Returns stored text only when the chat or board state is DRAFT. Otherwise it returns null,
     * and always null for a placeholder.
     */
    public String getDraft() {
        switch (type) {
            case CHAT:
                if (chat == null) {
                    return null;
                }
                if (chat.subscriber.state == ChatMessage.Status.DRAFT) {
                    return chat.subscriber.text;
                }
                return null;
            case GROUP:
            case CHANNEL:
                if (placeholder) {
                    return null;
                }
                if (board.subscriberStatus.kind == ChatMessage.Status.DRAFT) {
                    return board.subscriberStatus.content;
                }
                return null;
        }
        return null;
    }

    public enum ConversationType {
        CHAT,
        GROUP,
        CHANNEL
    }

    /**
     * ANONYMOUS has no branch in reportViewers, so its entries are not reported.
     */
    public enum ViewerType {
        SUBSCRIBER,
        GUEST,
        ANONYMOUS
    }
}
