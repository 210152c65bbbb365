/*
 * Applies the reply to a timeline request for one conversation on a background thread. The reply's
 * messages are sorted to pick the two boundary messages. Then either the hole table is narrowed or
 * cleared for the requested range, or the conversation summary is created or refreshed from
 * firstMsg and the manager's cached Conv record. Several of these paths report through
 * ChatManager.onMessagesSaved, and the summary path also sends a receipt with sendRecv.
 * Afterwards, local pending file, photo, audio and video messages register their object keys with
 * KeyExchangeManager.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.model.MessageCursor;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.core.ConvUtils;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.conv.type.Conv;
import core.conv.type.DFFieldParams;
import core.conv.type.Msg;
import core.conv.type.Msgs;
import core.conv.type.Peer;
import core.conv.type.TLQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable wrapper that lets the work run on the background pool; all inputs come through the
 * callback it was built with.
 */
final class MessageSyncTask implements Callable {
    final MessageSyncCallback callback;

    MessageSyncTask(MessageSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        return loadMessages();
    }

    /**
     * Returns null on every path. A conversation that is unknown both locally and in convByCid is
     * flushed, and the method returns before the pending-message handling at the end.
     */
    private Void loadMessages() throws Exception {
        // Sort local pending messages if present
        if (callback.pendingMessages != null && callback.pendingMessages.size() > 0) {
            // Sorting uses the elements' natural ordering, so they must be Comparable; the list is
            // sorted in place.
            Collections.sort(callback.pendingMessages);
        }

        Msgs rawResponse = callback.msgs;
        long convId = callback.rawRequest.CID;
        ChatManager chatManager = callback.chatManager;
        ConversationItem convItem = ChatManager.getInstance().findMessageByPeer(convId);
        // cursor is the local summary's seq before any change and is passed unchanged to every
        // onMessagesSaved call; it is 0 when no item is loaded.
        long cursor = convItem != null ? convItem.subscriber.seq : 0L;
        Msg firstMsg = null;
        Msg lastMsg = null;

        if (rawResponse.msgs.size() > 0) {
            List<Msg> sortedMsgs = new ArrayList<>(rawResponse.msgs);
            // The copy leaves the response list untouched. Whatever order ConvMsgSeqComparator gives,
            // the last element becomes firstMsg and the first becomes lastMsg; both stay null for
            // an empty response.
            Collections.sort(sortedMsgs, new ConvMsgSeqComparator(this));

            firstMsg = ChatManager.unwrapMsg(sortedMsgs.get(sortedMsgs.size() - 1));
            lastMsg = ChatManager.unwrapMsg(sortedMsgs.get(0));
        }

        // When lastMsg has a lower seq than the local summary's sentAt, the reply is treated as
        // filling a known hole. With no local item, the bound is 0.
        if (lastMsg != null && lastMsg.msgInfo.seq < (convItem != null ? convItem.subscriber.sentAt : 0)) {

            // A BACKWARD request covers topBoundSeq to seq. Reaching the beginning (isBOT) deletes
            // that range; otherwise, for top 10, seq 50 and lastMsg 30, updateHole is given the
            // range 10..50 and the new range 10..30.
            if (callback.rawRequest.query == TLQuery.BACKWARD) {
                if (rawResponse.isBOT) {
                    HoleTable.deleteHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.seq);
                } else {
                    HoleTable.updateHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.seq, callback.rawRequest.topBoundSeq, lastMsg.msgInfo.seq);
                }
            } else if (callback.rawRequest.query == TLQuery.FORWARD) {
                // A FORWARD request covers seq to downBoundSeq. isEOT deletes that range;
                // otherwise the new range starts at firstMsg's seq and keeps downBoundSeq.
                if (rawResponse.isEOT) {
                    HoleTable.deleteHole(convId, callback.rawRequest.seq, callback.rawRequest.downBoundSeq);
                } else {
                    HoleTable.updateHole(convId, callback.rawRequest.seq, callback.rawRequest.downBoundSeq, firstMsg.msgInfo.seq, callback.rawRequest.downBoundSeq);
                }
            } else if (callback.rawRequest.query == TLQuery.FLASHBACK) {
                // A FLASHBACK request covers topBoundSeq to downBoundSeq. Reaching both ends
                // deletes the range, and reaching only one end trims the range from the other
                // side.
                if (rawResponse.isEOT && rawResponse.isBOT) {
                    HoleTable.deleteHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.downBoundSeq);
                } else if (rawResponse.isBOT) {
                    HoleTable.updateHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.downBoundSeq, firstMsg.msgInfo.seq, callback.rawRequest.downBoundSeq);
                } else if (rawResponse.isEOT) {
                    HoleTable.updateHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.downBoundSeq,
                            callback.rawRequest.topBoundSeq, lastMsg.msgInfo.seq);
                } else {
                    // If neither end is reached, the range is split around the received messages.
                    // For top 10, down 100, lastMsg 40 and firstMsg 60, updateHole is given
                    // 10..100 and 10..40, and a new hole 60..100 is saved.
                    HoleTable.updateHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.downBoundSeq, callback.rawRequest.topBoundSeq, lastMsg.msgInfo.seq);
                    HoleTable.saveHole(new ConversationData(null, convId, firstMsg.msgInfo.seq, callback.rawRequest.downBoundSeq));
                }
            }

            // In this branch only the hole table changes before reporting; the local summary is
            // left as it was.
            callback.chatManager.onMessagesSaved(cursor, convId, firstMsg, callback.rawRequest, callback.syncing, callback.pendingMessages);
        } else {

            // convRecord may be null here; every later read of selfPeer comes only after
            // convRecord has been checked as non-null.
            Conv convRecord = chatManager.convByCid.get(convId);
            Peer selfPeer = ConvUtils.getSelfPeer(convRecord);

            if (convItem == null) {
                if (convRecord == null) {
                    // With no local item and no cached record, the conversation is flushed and the
                    // method returns, skipping sendRecv and the pending-message handling.
                    chatManager.flushConversation(convId);
                    return null;
                }

                // Builds a new summary from the cached record. Without firstMsg, only the parent
                // id, the payload and the peer counters are filled.
                convItem = new ConversationItem();
                Message2.MessageBuilder builder = new Message2.MessageBuilder();
                builder.parentId = convId;

                Peer otherPeer = ConvUtils.getOtherPeer(convRecord);
                long peerIid = otherPeer.IID;

                if (convRecord.dfFieldParams != null) {
                    builder.payload = DFFieldParams.ADAPTER.encode(convRecord.dfFieldParams);
                }
                builder.editedAt = otherPeer.seq.received;
                builder.pinnedAt = otherPeer.seq.seen;

                Long peerFirst = selfPeer.seq.first;
                builder.expiresAt = peerFirst;

                if (firstMsg != null) {
                    long peerSeen = selfPeer.seq.seen;
                    long firstSeq = firstMsg.msgInfo.seq;
                    // deliveredAt takes the smaller of the self peer's seen seq and firstMsg's
                    // seq: 80 and 75 give 75.
                    builder.deliveredAt = Math.min(peerSeen, firstSeq);
                    builder.readAt = firstMsg.msgInfo.seq;
                    builder.sentAt = firstMsg.msgInfo.seq;
                    // Only TEXT messages decode their body into text; other types leave text null.
                    builder.text = firstMsg.msgInfo.type == MsgType.TEXT ? MsgBody.ADAPTER.decode(firstMsg.msgBody).txtMsg.body : null;
                    builder.type = firstMsg.msgInfo.type;
                    builder.fileSize = firstMsg.msgInfo.timestamp;

                    // The state depends on whether the message's sender id equals the signed-in
                    // user's id.
                    if (firstMsg.msgInfo.senderIID.equals(UserAccount.getInstance().myContact.userId)) {
                        builder.state = ChatMessage.Status.SENT;
                    } else {
                        builder.state = ChatMessage.Status.RECEIVED;
                    }
                    builder.seq = otherPeer.IID;
                }

                convItem.subscriber = builder.build();
                convItem.mute = new MuteSetting(otherPeer.IID);
                // The board cursor starts at firstMsg's seq, or at 0 when there are no messages.
                convItem.board = new MessageCursor(firstMsg != null ? firstMsg.msgInfo.seq : 0);
                ChatStore.saveChat(builder.build(), null);

                // A hole from the self peer's first seq (expiresAt) to lastMsg's seq is recorded
                // when a BACKWARD reply did not reach topBoundSeq.
                if (lastMsg != null && callback.rawRequest.query == TLQuery.BACKWARD && lastMsg.msgInfo.seq.longValue() != callback.rawRequest.topBoundSeq.longValue()) {

                    ConversationData hole = new ConversationData(null, convId, builder.expiresAt, lastMsg.msgInfo.seq);
                    HoleTable.saveHole(hole);
                }


                // PeerLookupCallback completes the item once the peer's contact loads; this branch
                // does not call onMessagesSaved itself.
                ContactManager.getInstance().loadContact(otherPeer.IID, new PeerLookupCallback(this,otherPeer,convItem,
                        peerIid,convId,firstMsg));
            } else if (callback.rawRequest.query == TLQuery.FORWARD && callback.rawRequest.seq.longValue() == convItem.subscriber.sentAt) {
                // A FORWARD request whose seq equals the local sentAt refreshes the summary from
                // firstMsg and the record, saves it and reports, without touching the hole table.
                ChatManager.applyFetchedState(convItem, firstMsg, convRecord);
                ChatManager.getInstance().updateConversation(convItem, true);
                ChatStore.saveChat(convItem.subscriber, null);
                callback.chatManager.onMessagesSaved(cursor, convId, firstMsg, callback.rawRequest, callback.syncing, callback.pendingMessages);
            } else if (lastMsg != null) {
                // Any other non-empty reply records a hole. It runs from the larger of the self
                // peer's first seq (0 without a record) and the local readAt, up to lastMsg's seq:
                // first 5, readAt 20 and lastMsg 90 save 20..90.
                ConversationData hole = new ConversationData(null, convId, Math.max(convRecord == null ? 0L : selfPeer.seq.first.longValue(), convItem.subscriber.readAt), lastMsg.msgInfo.seq);
                HoleTable.saveHole(hole);
                ChatManager.applyFetchedState(convItem, firstMsg, convRecord);
                ChatManager.getInstance().updateConversation(convItem, true);
                ChatStore.saveChat(convItem.subscriber, null);
                callback.chatManager.onMessagesSaved(cursor, convId, firstMsg, callback.rawRequest, callback.syncing, callback.pendingMessages);
            } else if (callback.rawRequest.query == TLQuery.BACKWARD && callback.rawRequest.seq <= convItem.subscriber.sentAt) {
                // An empty BACKWARD reply at or below sentAt deletes the requested hole and does
                // not report to onMessagesSaved.
                HoleTable.deleteHole(convId, callback.rawRequest.topBoundSeq, callback.rawRequest.seq);
            } else {
                callback.chatManager.onMessagesSaved(cursor, convId, firstMsg, callback.rawRequest, callback.syncing, callback.pendingMessages);
            }

            // This runs for every outcome of this branch except the early flush, using the
            // summary's seq.
            ChatManager.getInstance().sendRecv(convId, convItem.subscriber.seq, false);
        }

        // Pending messages are handled after either branch; message types other than the four
        // below are ignored.
        if (callback.pendingMessages != null) {

            for (ChatMessage cm : (List<ChatMessage>) callback.pendingMessages) {
                switch (cm.msgType) {
                    // FILE and AUDIO entries also notify SendQueueManager, passing modifiedTime as
                    // both arguments, and join the music playlist; PHOTO and VIDEO only register
                    // keys.
                    case FILE:
                        SendQueueManager.getInstance().onUploadCancelled(cm.modifiedTime, cm.modifiedTime);
                        MusicPlayer.getInstance().addMessageToPlaylist(cm);


                        try {
                            // When the body carries security parameters, the object key is stored
                            // in KeyExchangeManager under the attachment's OID. A body that fails
                            // to decode is logged and skipped.
                            MsgBody warpMsg = MsgBody.ADAPTER.decode(cm.bodyBytes);
                            if (warpMsg.securityParams != null) {
                                KeyExchangeManager.getInstance().entries.put(warpMsg.fileMsg.OID, warpMsg.securityParams.objectKey);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PHOTO:

                        try {
                            MsgBody warpMsg = MsgBody.ADAPTER.decode(cm.bodyBytes);
                            if (warpMsg.securityParams != null) {
                                KeyExchangeManager.getInstance().entries.put(warpMsg.photoMsg.OID, warpMsg.securityParams.objectKey);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case AUDIO:
                        SendQueueManager.getInstance().onUploadCancelled(cm.modifiedTime, cm.modifiedTime);
                        MusicPlayer.getInstance().addMessageToPlaylist(cm);
                        try {
                            MsgBody warpMsg = MsgBody.ADAPTER.decode(cm.bodyBytes);
                            if (warpMsg.securityParams != null) {
                                KeyExchangeManager.getInstance().entries.put(warpMsg.audioMsg.OID, warpMsg.securityParams.objectKey);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case VIDEO:
                        try {
                            MsgBody warpMsg = MsgBody.ADAPTER.decode(cm.bodyBytes);
                            if (warpMsg.securityParams != null) {
                                KeyExchangeManager.getInstance().entries.put(warpMsg.videoMsg.OID, warpMsg.securityParams.objectKey);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        return null;
    }
}
