/*
 * Collects the stored chat messages made for a batch of uploaded Msg objects, one per onResult
 * call, and acts only when the count reaches the batch size. It then either notifies about new
 * messages or applies an edit to the board's preview, moves the board's version forward, saves the
 * board and inserts the whole batch. After the insert, AllUploadedCallback posts the UI events
 * from the same shared lists.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;

import core.bord.type.BoardType;
import core.bord.type.Msg;

import java.util.ArrayList;

final class UploadDoneCallback implements Callback2 {
    final com.pelratia.bisphoneplus.messaging.MessageSender sender;

    /**
     * Grows by one with each onResult and is shared with AllUploadedCallback; the size of msgs
     * sets its target.
     */
    final ArrayList chatMessages;

    final ArrayList msgs;

    final boolean edited;

    final Msg msg;

    UploadDoneCallback(final com.pelratia.bisphoneplus.messaging.MessageSender messageSender,
                       final ArrayList chatMessageList, final ArrayList
                               msgList, final
                       boolean isEdited, final
                       Msg message) {
        sender = messageSender;
        chatMessages = chatMessageList;
        msgs = msgList;
        edited = isEdited;
        msg = message;
    }

    @Override
    public final
    void onResult(final Object chatMessage) {
        final ChatMessage timeLine = (ChatMessage) chatMessage;

        MusicPlayer.getInstance().addMessageToPlaylist(timeLine);

        chatMessages.add(timeLine);

        // Any call that leaves the count different from the Msg count stops here, whether it comes
        // before or after the target; with two Msgs, only the second call goes on.
        if (chatMessages.size() != msgs.size()) return;

        try {
            SubscriberInfo info = BoardManager.getInstance().
                    getBoard(((ChatMessage) chatMessages.get(0)).messageId);
            if (info != null) {
                if (!edited) {
                    ArrayList<ChatMessage> temp = new ArrayList<ChatMessage>(chatMessages);

                    // A copy of the list is handed over, and any board type other than GROUP is
                    // reported as CHANNEL.
                    NotificationGenerator.getInstance().notifyNewMessages(temp, info.subscriber.boardType
                            == BoardType.GROUP ? ConversationType.GROUP : ConversationType.CHANNEL);
                }

                if (edited &&
                        info.subscriberStatus.changeSeq == msg.msgInfo.seq) {
                    // Uses the text of the chat message whose arrival completed the batch.
                    info.subscriberStatus.content = timeLine.text;
                }

                if (msg.BoardLastChange != null) {
                    info.subscriberStatus.version = msg.BoardLastChange;
                }

                // The version was just set from BoardLastChange, so this holds whenever
                // BoardLastChange is non-null. A delete time then overrides an edit time when both
                // exist.
                if (msg.BoardLastChange != null && msg.BoardLastChange.longValue() == info.subscriberStatus.version) {
                    if (msg.msgInfo.changeInfo != null) {
                        if (msg.msgInfo.changeInfo.editeInfo != null) {
                            info.subscriberStatus.version = msg.msgInfo.changeInfo.editeInfo.time;
                        }

                        if (msg.msgInfo.changeInfo.deleteInfo != null) {
                            info.subscriberStatus.version = msg.msgInfo.changeInfo.deleteInfo.time;
                        }
                    }
                }

                BoardManager.getInstance().updateBoard(info, true);

                SubscriberEventList list = new SubscriberEventList(this, info);

                BoardDao.saveBoards(list, null);
            }

        } catch (Exception e) {
            // Errors while updating the board are only logged, so the batch is still inserted
            // below.
            Main.logger.error(e);
        }

        MessageDao.insertMessages(chatMessages, new AllUploadedCallback(this));
    }
}
