/*
 * Turns the cursor produced by the board queries into SubscriberInfo objects, and removes the
 * stored data for one board. readBoards expects the column aliases selected by AllBoardsQuery and
 * BoardsByStateQuery. For each row it builds a BoardEvent, BoardInfo2, ContactEntity and
 * MuteSetting, and it closes the cursor once the rows run out. clearBoardData runs three deletes
 * at once and queues a fourth on WriteQueue.
 */
package com.pelratia.bisphoneplus.database.store;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriptionType;
import core.bord.type.Verification;
import core.comn.type.MsgType;
import core.comn.type.MutePolicy;

import java.util.ArrayList;
import java.util.List;

public final class BoardQuery {
    /**
     * Returns an empty list for a null cursor, and closes the cursor and returns an empty list
     * when it has no rows. Otherwise one SubscriberInfo is added per row in cursor order, and the
     * cursor is closed before returning.
     */
    public static List<SubscriberInfo> readBoards(Cursor cursor) {
        List<SubscriberInfo> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        // Column positions are looked up once, before the loop. Every alias must be present in the
        // query, since getColumnIndex gives -1 for a missing one and the reads below would use
        // that index.
        int boardBIdIndex = cursor.getColumnIndex("boardBId");
        int mBodyIndex = cursor.getColumnIndex("boardMBody");
        int mTypeIndex = cursor.getColumnIndex("boardMType");
        int mStatusIndex = cursor.getColumnIndex("boardMStatus");
        int mTimestampIndex = cursor.getColumnIndex("boardMTimestamp");
        int lastSeqIndex = cursor.getColumnIndex("boardLastSeq");
        int sFirstSeqIndex = cursor.getColumnIndex("boardSFirstSeq");
        int sSeenSeqIndex = cursor.getColumnIndex("boardSSeenSeq");
        int sDeliverySeqIndex = cursor.getColumnIndex("boardSDeliverySeq");
        int bSeenSeqIndex = cursor.getColumnIndex("boardBSeenSeq");
        int bDeliverySeqIndex = cursor.getColumnIndex("boardBDeliverySeq");
        int mIIdIndex = cursor.getColumnIndex("boardMIId");
        int eIndex = cursor.getColumnIndex("boardEx");
        int veritficationIndex = cursor.getColumnIndex("boardVerif");
        int mLastChangeIndex = cursor.getColumnIndex("boardLastChange");
        int bIdIndex = cursor.getColumnIndex("boardInfoBid");
        int stateIndex = cursor.getColumnIndex("boardInfoState");
        int nameIndex = cursor.getColumnIndex("boardInfoName");
        int bioIndex = cursor.getColumnIndex("boardInfoBio");
        int avatarIndex = cursor.getColumnIndex("boardInfoAvatar");
        int coverIndex = cursor.getColumnIndex("boardInfoCover");
        int lockContentIndex = cursor.getColumnIndex("boardInfoLockContent");
        int discoverableIndex = cursor.getColumnIndex("boardInfoDiscoverable");
        int subTypeIndex = cursor.getColumnIndex("boardInfoSubType");
        int memPerIndex = cursor.getColumnIndex("boardInfoMemPer");
        int pIdIndex = cursor.getColumnIndex("boardInfoPId");
        int bTypeIndex = cursor.getColumnIndex("boardInfoBType");
        int mCapacityIndex = cursor.getColumnIndex("boardInfoCapacity");
        int bRoleStateIndex = cursor.getColumnIndex("boardInfoRoleState");
        int mMemberCountIndex = cursor.getColumnIndex("boardInfoMemberCount");
        int mInvitedCountIndex = cursor.getColumnIndex("boardInfoInvitedCount");
        int mIterationTokenIndex = cursor.getColumnIndex("boardInfoIterationToken");
        int subscriberChangeIndex = cursor.getColumnIndex("boardInfoSubscribeChange");
        int tagsIndex = cursor.getColumnIndex("boardInfoTags");
        int categoryIndex = cursor.getColumnIndex("boardInfoCategory");
        int settingScIdIndex = cursor.getColumnIndex("scId");
        int sNotificationPolicyIndex = cursor.getColumnIndex("snotifPolicy");
        int sNotificationPriorityIndex = cursor.getColumnIndex("snotifPriority");
        int sLedColorIndex = cursor.getColumnIndex("sledColor");
        int contactIIdIndex = cursor.getColumnIndex("uIId");
        int contactPIdIndex = cursor.getColumnIndex("cPId");
        int contactNameIndex = cursor.getColumnIndex("cName");
        int contactLPhotoIndex = cursor.getColumnIndex("cLPhoto");
        int contactPhotoIndex = cursor.getColumnIndex("cPhoto");
        int contactTypeIndex = cursor.getColumnIndex("cType");
        int contactNogIndex = cursor.getColumnIndex("cNOG");
        // Loops until moveToNext fails; the cursor already sits on the first row because of the
        // moveToFirst check above.
        while (true) {
            BoardEvent boardEvent = new BoardEvent();
            boardEvent.extras = cursor.getString(eIndex);
            boardEvent.content = cursor.getString(mBodyIndex);
            boardEvent.boardId = cursor.getLong(boardBIdIndex);
            // Several board columns go into fields with other names: bDeliverySeq goes to endedAt,
            // lastSeq to updatedAt, bSeenSeq to startedAt and mIId to readAt.
            boardEvent.endedAt = cursor.getLong(bDeliverySeqIndex);
            boardEvent.updatedAt = cursor.getLong(lastSeqIndex);
            boardEvent.startedAt = cursor.getLong(bSeenSeqIndex);
            boardEvent.readAt = cursor.getLong(mIIdIndex);
            int typeInt = cursor.getInt(mTypeIndex);
            boardEvent.type = MsgType.fromValue(typeInt);
            // The stored status is an ordinal of ChatMessage.Status. A value outside 0 to
            // values().length-1 throws ArrayIndexOutOfBoundsException and ends the whole read.
            boardEvent.kind = ChatMessage.Status.values()[cursor.getInt(mStatusIndex)];
            boardEvent.changeSeq = cursor.getLong(sDeliverySeqIndex);
            boardEvent.sequence = cursor.getLong(sFirstSeqIndex);
            boardEvent.sentAt = cursor.getLong(sSeenSeqIndex);
            boardEvent.createdAt = cursor.getLong(mTimestampIndex);
            boardEvent.version = cursor.getLong(mLastChangeIndex);
            Verification verification = null;
            // verification stays null when the blob column is null or when decoding throws. The
            // exception is dropped, so one bad blob does not stop the remaining rows.
            byte[] blob = cursor.getBlob(veritficationIndex);
            boardEvent.verification = null;
            if (blob != null) {
                try {
                    verification = Verification.ADAPTER.decode(blob);
                    boardEvent.verification = verification;
                } catch (Exception e) {
                }
            }
            BoardInfo2 boardInfo = new BoardInfo2();
            boardInfo.description = cursor.getString(nameIndex);
            boardInfo.ownerName = cursor.getString(bioIndex);
            boardInfo.topic = cursor.getString(avatarIndex);
            boardInfo.link = cursor.getString(coverIndex);
            boardInfo.boardId = cursor.getLong(bIdIndex);
            // state holds a BoardLifecycle ordinal, the same encoding the query classes bind as
            // arguments. Reordering the enum constants changes which lifecycle each stored row
            // maps to.
            boardInfo.lifecycle = BoardInfo2.BoardLifecycle.values()[cursor.getInt(stateIndex)];
            boardInfo.boardType = BoardType.fromValue(cursor.getInt(bTypeIndex));
            boardInfo.subscriberCount = cursor.getInt(mCapacityIndex);
            boardInfo.unreadCount = cursor.getInt(mInvitedCountIndex);
            // Both flags treat only the value 1 as true. A lockContent of 1 sets open to true,
            // while 0, 2 or any other value sets it false; discoverable is read into archived the
            // same way.
            boolean lockContent = true;
            boardInfo.archived = cursor.getInt(discoverableIndex) == 1;
            if (cursor.getInt(lockContentIndex) != 1) {
                lockContent = false;
            }
            boardInfo.open = lockContent;
            boardInfo.pendingCount = cursor.getInt(mMemberCountIndex);
            boardInfo.title = cursor.getString(pIdIndex);
            boardInfo.maxSubscribers = cursor.getInt(memPerIndex);
            boardInfo.subscriptionType = SubscriptionType.fromValue(cursor.getInt(subTypeIndex));
            boardInfo.role = SubscriberRole.fromValue(cursor.getInt(bRoleStateIndex));
            boardInfo.expiresAt = cursor.getLong(mIterationTokenIndex);
            boardInfo.priority = cursor.getInt(subscriberChangeIndex);
            // The tags blob is passed to unpackTags, while the category text column goes to
            // tagsText.
            boardInfo.unpackTags(cursor.getBlob(tagsIndex));
            boardInfo.tagsText = cursor.getString(categoryIndex);
            ContactEntity contact = new ContactEntity();
            // userId comes from the joined contact's iId, not from the board's mIId column.
            contact.userId = cursor.getLong(contactIIdIndex);
            contact.phoneId = cursor.getString(contactPIdIndex);
            contact.name = cursor.getString(contactNameIndex);
            contact.localAvatarId = cursor.getLong(contactLPhotoIndex);
            contact.avatarUrl = cursor.getString(contactPhotoIndex);
            contact.type = cursor.getInt(contactTypeIndex);
            contact.groupCount = cursor.getInt(contactNogIndex);
            // A MuteSetting is created for every row, so a board with no matching settings row
            // still gets one, holding whatever the constructor sets.
            MuteSetting muteSetting = new MuteSetting(boardEvent.boardId);
            // Stored settings are only applied when the joined row belongs to this board
            if (cursor.getLong(settingScIdIndex) == boardEvent.boardId) {
                muteSetting.timestamp = cursor.getLong(settingScIdIndex);
                // Scope and level are indexes into the copyValues() arrays, read from the ledColor
                // and notifPriority columns. As with the status, an out-of-range value throws.
                muteSetting.notifyScope = MuteSetting.NotifyScope.copyValues()[cursor.getInt(sLedColorIndex)];
                muteSetting.policy = MutePolicy.fromValue(cursor.getInt(sNotificationPolicyIndex));
                muteSetting.notifyLevel = MuteSetting.NotifyLevel.copyValues()[cursor.getInt(sNotificationPriorityIndex)];
            }
            // The SubscriberInfo is keyed by changeSeq, which was read from the sDeliverySeq
            // column.
            SubscriberInfo subscriberInfo = new SubscriberInfo(boardEvent.changeSeq);
            subscriberInfo.subscriberStatus = boardEvent;
            subscriberInfo.subscriber = boardInfo;
            subscriberInfo.contact = contact;
            subscriberInfo.mute = muteSetting;
            result.add(subscriberInfo);
            // Once the last row has been added, the cursor is closed here and the list is
            // returned.
            if (!cursor.moveToNext()) {
                cursor.close();
                return result;
            }
        }
    }

    /**
     * The three store deletes are called directly, while DeleteByChannelTask is only posted to
     * WriteQueue.queue. Its work can therefore still be pending when this method returns.
     */
    public static void clearBoardData(long boardId) {
        BoardDao.deleteBoard(boardId);
        BoardInfoDao.deleteBoardInfo(boardId);
        BoardMemberStore.deleteMembersOfBoard(boardId);
        WriteQueue.queue.putSafely(new DeleteByChannelTask(boardId));
    }
}
