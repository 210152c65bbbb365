/*
 * Runs the same joined board select as AllBoardsQuery, but keeps only boards whose boardInfo state
 * is one of eight BoardLifecycle values, and hands the resulting cursor to the callback. The state
 * filter is built from enum ordinals bound as arguments, and the rows use the aliases that
 * BoardQuery.readBoards reads.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class BoardsByStateQuery extends PrioritizedRunnable {
    /**
     * Gets the unread cursor; closing it is left to the code that handles onResult.
     */
    final CursorCallback callback;

    public BoardsByStateQuery(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Ordinals of the eight lifecycle states to match, bound in order to the placeholders.
        // Since the stored state is the ordinal, a board in STATE_PENDING matches, and a board in
        // any state not listed here does not.
        String[] args = {String.valueOf(BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_PENDING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_JOINING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_LEAVING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_CLOSING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_OPENING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_DELETING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_REJECTING.ordinal())};
        // The count passed to WriteQueue.placeholders must equal args.length, which is 8. A board
        // with no boardInfo row has a null state, and NULL IN (...) is not true in SQL, so such
        // boards are left out here while AllBoardsQuery keeps them.
        String query = "SELECT board.bId AS boardBId, board.mBody AS boardMBody, board.mType AS boardMType, board.mStatus AS boardMStatus, board.mTimestamp AS boardMTimestamp, board.lastSeq AS boardLastSeq, board.sFirstSeq AS boardSFirstSeq, board.sSeenSeq AS boardSSeenSeq, board.sDeliverySeq AS boardSDeliverySeq, board.bSeenSeq AS boardBSeenSeq, board.bDeliverySeq AS boardBDeliverySeq, board.mIId AS boardMIId, board.ex AS boardEx, board.verification AS boardVerif, board.bLastChange AS boardLastChange, boardInfo.bid AS boardInfoBid, boardInfo.state AS boardInfoState, boardInfo.name AS boardInfoName, boardInfo.bio AS boardInfoBio, boardInfo.avatar AS boardInfoAvatar, boardInfo.cover AS boardInfoCover, boardInfo.lockContent AS boardInfoLockContent, boardInfo.discoverable AS boardInfoDiscoverable, boardInfo.subType AS boardInfoSubType, boardInfo.memPer AS boardInfoMemPer, boardInfo.pId AS boardInfoPId, boardInfo.bType AS boardInfoBType, boardInfo.capacity AS boardInfoCapacity, boardInfo.roleState AS boardInfoRoleState, boardInfo.memberCount AS boardInfoMemberCount, boardInfo.invitedCount AS boardInfoInvitedCount, boardInfo.subscriberChange AS boardInfoSubscribeChange, boardInfo.iterationToken AS boardInfoIterationToken, boardInfo.category AS boardInfoCategory, boardInfo.tags AS boardInfoTags, contact.iId AS uIId, contact.pId AS cPId, contact.name AS cName, contact.lphoto AS cLPhoto, contact.photo AS cPhoto, contact.type AS cType, contact.nog AS cNOG, convSetting.cId AS scId, convSetting.ledColor AS sledColor, convSetting.notifPolicy AS snotifPolicy, convSetting.notifPriority AS snotifPriority FROM board LEFT JOIN boardInfo ON boardBId=boardInfoBid LEFT JOIN contact ON boardMIId=uIId LEFT JOIN convSetting ON boardBId=scId WHERE boardInfoState IN ("
                + WriteQueue.placeholders(8) + ")";
        this.callback.onResult(DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, args));
    }
}
