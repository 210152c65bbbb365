/*
 * Runs one query as a prioritized task and hands the resulting cursor to a callback. The query
 * lists every chat row LEFT JOINed with its contact row and its conversation-setting row. Its
 * column aliases are the names that ConversationReader.readConversations looks up.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class ConversationReader$1
extends PrioritizedRunnable {
    final CursorCallback callback;

    public ConversationReader$1(CursorCallback cursorCallback) {
        this.callback = cursorCallback;
    }

    @Override
    public final void run() {
        // The LEFT JOINs keep chats that have no matching contact or setting row, and those
        // columns then come back null. The aliases must match the names the reader looks up, so
        // renaming one here needs the same change there.
        final Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase()
                .rawQuery("SELECT chat.cId AS ccId,chat.uIId AS cUIId,chat.lastSeq AS cUnreadCount,chat.sDelSeq AS cMyDelSeq,chat.sSeenSeq AS cMySeenSeq,chat.sFirstSeq AS cMyFirstSeq,chat.uDelSeq AS cUserDelSeq,chat.uSeenSeq AS cUserSeenSeq,chat.mBody AS cMBody,chat.mType AS cMType,chat.mStatus AS cMStatus,chat.shKey AS cSharedKey,chat.secret AS cSecret,chat.secureState AS cSecureState,chat.dfFiledParams AS cFieldParams,chat.mTimestamp AS cMTimestamp,contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.nog AS cNOG,convSetting.cId AS scId,convSetting.ledColor AS sledColor,convSetting.notifPolicy AS snotifPolicy,convSetting.notifPriority AS snotifPriority FROM chat LEFT JOIN contact ON chat.uIId=contact.iId LEFT JOIN convSetting ON chat.uIId=convSetting.cId", null);
        // The cursor is not closed here, so the callback receives it open.
        this.callback.onResult(cursor);
    }
}
