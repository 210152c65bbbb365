/*
 * Overwrites one chat row, found by its current cId, with the message's fields, also moving the
 * row to cId = message.parentId. Columns line up with saveChats: lastSeq gets sentAt through
 * uDelSeq getting editedAt, and mTimestamp gets fileSize. uIId, shKey, secret, secureState and
 * dfFiledParams are left unchanged.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class UpdateChatRunnable extends PrioritizedRunnable {

    final Message2 message;
    final long chatId;

    public UpdateChatRunnable(Message2 message, long chatId) {
        this.message = message;
        this.chatId = chatId;
    }

    @Override
    public final void run() {

        // Entries match the placeholders by order: parentId sets the new cId, and the last entry,
        // chatId, selects the row.
        String[] args = {
                String.valueOf(message.parentId),
                String.valueOf(message.sentAt),
                String.valueOf(message.deliveredAt),
                String.valueOf(message.readAt),
                String.valueOf(message.expiresAt),
                String.valueOf(message.pinnedAt),
                String.valueOf(message.editedAt),
                message.text,
                String.valueOf(message.type.getValue()),
                String.valueOf(message.state.ordinal()),
                String.valueOf(message.fileSize),
                String.valueOf(chatId)
        };

        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("UPDATE chat SET cId=? " +
                ", " + "lastSeq=? " +
                ",sSeenSeq=? " +
                ",sDelSeq=? " +
                ",sFirstSeq=? " +
                ",uSeenSeq=? " +
                ",uDelSeq=? " +
                ",mBody=? " +
                ",mType=? " +
                ",mStatus=? " +
                ",mTimestamp=? " +
                "WHERE cId=?", args);

    }
}
