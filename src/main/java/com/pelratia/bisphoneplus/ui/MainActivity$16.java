/*
 * Callback that receives a SubscriberInfo for boardId. When that info is non-null or BoardManager
 * already holds the board, it builds a CHANNEL ChatFragment for boardId and targetId and posts
 * MainActivity$16$1 with it on Main.mainHandler; otherwise nothing happens.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import core.bord.type.BoardType;

final class MainActivity$16 implements Callback2 {
    final Long boardId;
    final MainActivity activity;
    final Long targetId;

    MainActivity$16(MainActivity mainactivity, Long long1, Long long2) {
        activity = mainactivity;
        boardId = long1;
        targetId = long2;
    }

    @Override
    public final void onResult(Object obj) {
        SubscriberInfo subscriberinfo = (SubscriberInfo) obj;
        if (subscriberinfo != null || BoardManager.getInstance().getBoard(boardId.longValue()) != null) {
            // boardId is unboxed here and in the check above, so it must not be null.
            long l = boardId.longValue();
            BoardType boardtype = BoardType.CHANNEL;
            GroupParcel groupparcel;
            ChatFragment chatFragment;
            boolean flag;
            boolean flag1;
            Long long1;
            // A GroupParcel built from the subscriber is passed only when one arrived. With a null
            // subscriber the board must already be in BoardManager, and null is passed.
            if (subscriberinfo == null) {
                groupparcel = null;
            } else {
                groupparcel = new GroupParcel(subscriberinfo);
            }
            flag = false;
            flag1 = false;
            long1 = targetId;
            chatFragment = ChatFragment.newBoardChatInstance(l, boardtype, groupparcel, null, null, flag, flag1, long1);
            Main.mainHandler.post(new MainActivity$16$1(this, chatFragment));
        }
    }
}
