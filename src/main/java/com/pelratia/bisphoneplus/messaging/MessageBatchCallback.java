/*
 * Gathers converted incoming chat messages one at a time until the batch is complete. Media
 * messages are reported to the send queue and to the playlist, and when their body has security
 * parameters, the object key is recorded under the media OID. Text messages are marked as
 * complete. When every input has a result, notifications are raised and the whole batch is
 * inserted. MessagesStoredCallback then posts the UI events.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;

import core.comn.type.MsgBody;

import java.io.IOException;
import java.util.ArrayList;

final class MessageBatchCallback implements Callback2 {
    /**
     * Raw input messages for the batch. Only its size, which decides when the batch is done, and
     * its first element are read.
     */
    final ArrayList inputs;
    /**
     * Shared accumulator of converted ChatMessage results. onResult fills it, and
     * MessagesStoredCallback reads it after the insert.
     */
    final ArrayList results;
    final MessageSender2 sender;

    MessageBatchCallback(MessageSender2 sender, ArrayList results, ArrayList inputs) {
        this.sender = sender;
        this.results = results;
        this.inputs = inputs;
    }

    @Override
    public final void onResult(Object arg) {
        ChatMessage m = (ChatMessage) arg;
        // Photo, video, file and audio differ only in which body field gives the OID used as the
        // key in the entries map.
        switch (m.msgType) {
            case PHOTO:
                SendQueueManager.getInstance().onUploadCancelled(m.modifiedTime, m.modifiedTime);
                MusicPlayer.getInstance().addMessageToPlaylist(m);
                // A decode failure only prints the stack trace. The message is still added to the
                // results below.
                try {
                    MsgBody msgBody = MsgBody.ADAPTER.decode(m.bodyBytes);
                    if (msgBody.securityParams != null) {
                        KeyExchangeManager.getInstance().entries.put(msgBody.photoMsg.OID, msgBody.securityParams.objectKey);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case VIDEO:
                SendQueueManager.getInstance().onUploadCancelled(m.modifiedTime, m.modifiedTime);
                MusicPlayer.getInstance().addMessageToPlaylist(m);
                try {
                    MsgBody msgBody = MsgBody.ADAPTER.decode(m.bodyBytes);
                    if (msgBody.securityParams != null) {
                        KeyExchangeManager.getInstance().entries.put(msgBody.videoMsg.OID, msgBody.securityParams.objectKey);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case FILE:
                SendQueueManager.getInstance().onUploadCancelled(m.modifiedTime, m.modifiedTime);
                MusicPlayer.getInstance().addMessageToPlaylist(m);
                try {
                    MsgBody msgBody = MsgBody.ADAPTER.decode(m.bodyBytes);
                    if (msgBody.securityParams != null) {
                        KeyExchangeManager.getInstance().entries.put(msgBody.fileMsg.OID, msgBody.securityParams.objectKey);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case AUDIO:
                SendQueueManager.getInstance().onUploadCancelled(m.modifiedTime, m.modifiedTime);
                MusicPlayer.getInstance().addMessageToPlaylist(m);
                try {
                    MsgBody msgBody = MsgBody.ADAPTER.decode(m.bodyBytes);
                    if (msgBody.securityParams != null) {
                        KeyExchangeManager.getInstance().entries.put(msgBody.audioMsg.OID, msgBody.securityParams.objectKey);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Map and sticker get the same queue and playlist calls as media, but no body decoding
            // and no key entry.
            case MAP:
            case STICKER:
                SendQueueManager.getInstance().onUploadCancelled(m.modifiedTime, m.modifiedTime);
                MusicPlayer.getInstance().addMessageToPlaylist(m);
                break;
            // Text is reported through onSendComplete, not onUploadCancelled. Other types fall to
            // default and are only added to the results.
            case TEXT:
                SendQueueManager.getInstance().onSendComplete(m.modifiedTime, m.modifiedTime);
                break;
            default:
                break;
        }

        results.add(m);
        // The batch is complete when the two sizes match, so it finishes only if each input
        // produces exactly one callback. For example, three inputs finish on the third result.
        if (results.size() == inputs.size()) {
            try {
                // A copy of the results is passed to the notifier, separate from the list that is
                // then stored. A notification error is logged and does not stop the insert.
                NotificationGenerator.getInstance().notifyNewMessages(new ArrayList(results), Conversation2.ConversationType.CHAT);
            } catch (Exception e) {
                Main.logger.error(e);
            }

            MessageDao.insertMessages(results, new MessagesStoredCallback(MessageBatchCallback.this));
        }
    }
}
