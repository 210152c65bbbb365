/*
 * Runs, as a prioritized task, a read-only query that returns every board row joined with its
 * boardInfo, contact and convSetting rows, and passes the raw cursor to the callback given at
 * construction. The column aliases it selects are the names BoardQuery.readBoards looks up, so the
 * two must change together. No filtering is done here; BoardsByStateQuery runs the same select
 * restricted by lifecycle state.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class AllBoardsQuery extends PrioritizedRunnable {
    /**
     * Receives the cursor from run; the query neither reads nor closes it, so that is left to
     * whoever handles onResult, as BoardQuery.readBoards does by closing the cursor it is given.
     */
    final CursorCallback callback;

    public AllBoardsQuery(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Not bound: the query below takes no arguments
        String[] args = {String.valueOf(BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_PENDING.ordinal()),
                String.valueOf(BoardInfo2.BoardLifecycle.STATE_REJECTING.ordinal())};
        // LEFT JOINs keep boards that have no matching boardInfo, contact or convSetting row; the
        // columns of the missing table come back null for that board. The contact is matched on
        // the board's mIId column and the settings on its bId.
        this.callback.onResult(DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT board.bId AS boardBId, board.mBody AS boardMBody, board.mType AS boardMType, board.mStatus AS boardMStatus, board.mTimestamp AS boardMTimestamp, board.lastSeq AS boardLastSeq, board.sFirstSeq AS boardSFirstSeq, board.sSeenSeq AS boardSSeenSeq, board.sDeliverySeq AS boardSDeliverySeq, board.bSeenSeq AS boardBSeenSeq, board.bDeliverySeq AS boardBDeliverySeq, board.mIId AS boardMIId, board.ex AS boardEx, board.verification AS boardVerif, board.bLastChange AS boardLastChange, boardInfo.bid AS boardInfoBid, boardInfo.state AS boardInfoState, boardInfo.name AS boardInfoName, boardInfo.bio AS boardInfoBio, boardInfo.avatar AS boardInfoAvatar, boardInfo.cover AS boardInfoCover, boardInfo.lockContent AS boardInfoLockContent, boardInfo.discoverable AS boardInfoDiscoverable, boardInfo.subType AS boardInfoSubType, boardInfo.memPer AS boardInfoMemPer, boardInfo.pId AS boardInfoPId, boardInfo.bType AS boardInfoBType, boardInfo.capacity AS boardInfoCapacity, boardInfo.roleState AS boardInfoRoleState, boardInfo.memberCount AS boardInfoMemberCount, boardInfo.invitedCount AS boardInfoInvitedCount, boardInfo.subscriberChange AS boardInfoSubscribeChange, boardInfo.iterationToken AS boardInfoIterationToken, boardInfo.category AS boardInfoCategory, boardInfo.tags AS boardInfoTags, contact.iId AS uIId, contact.pId AS cPId, contact.name AS cName, contact.lphoto AS cLPhoto, contact.photo AS cPhoto, contact.type AS cType, contact.nog AS cNOG, convSetting.cId AS scId, convSetting.ledColor AS sledColor, convSetting.notifPolicy AS snotifPolicy, convSetting.notifPriority AS snotifPriority FROM board LEFT JOIN boardInfo ON boardBId=boardInfoBid LEFT JOIN contact ON boardMIId=uIId LEFT JOIN convSetting ON boardBId=scId", null));
    }
}
