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
     * Builds one SubscriberInfo per row of the joined board cursor from AllBoardsQuery or
     * BoardsByStateQuery. A null cursor gives an empty list. Any other cursor is closed on both
     * normal exits, so callers must not reuse it.
     */
    public static List<SubscriberInfo> readBoards(Cursor cursor) {
        List<SubscriberInfo> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        // The read loop below assumes a current row, so an empty cursor is closed and returned
        // here first.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        // Indexes are looked up once by the aliases set in the board queries. A renamed alias
        // gives -1, and reading that column then fails.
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
        // The only normal exit is when moveToNext has no more rows. The cursor is closed there.
        while (true) {
            BoardEvent boardEvent = new BoardEvent();
            boardEvent.extra = cursor.getString(eIndex);
            boardEvent.messageBody = cursor.getString(mBodyIndex);
            boardEvent.boardId = cursor.getLong(boardBIdIndex);
            boardEvent.bDeliverySeq = cursor.getLong(bDeliverySeqIndex);
            boardEvent.lastSeq = cursor.getLong(lastSeqIndex);
            boardEvent.bSeenSeq = cursor.getLong(bSeenSeqIndex);
            boardEvent.messageSenderId = cursor.getLong(mIIdIndex);
            int typeInt = cursor.getInt(mTypeIndex);
            boardEvent.messageType = MsgType.fromValue(typeInt);
            // Status is stored as the ChatMessage.Status ordinal. Reordering that enum changes
            // what stored rows mean, and a value beyond its length throws.
            boardEvent.messageStatus = ChatMessage.Status.values()[cursor.getInt(mStatusIndex)];
            boardEvent.sDeliverySeq = cursor.getLong(sDeliverySeqIndex);
            boardEvent.sFirstSeq = cursor.getLong(sFirstSeqIndex);
            boardEvent.sSeenSeq = cursor.getLong(sSeenSeqIndex);
            boardEvent.messageTimestamp = cursor.getLong(mTimestampIndex);
            boardEvent.lastChange = cursor.getLong(mLastChangeIndex);
            Verification verification = null;
            // A null blob or one that fails to decode leaves verification null. The row is still
            // read.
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
            boardInfo.name = cursor.getString(nameIndex);
            boardInfo.bio = cursor.getString(bioIndex);
            boardInfo.avatar = cursor.getString(avatarIndex);
            boardInfo.cover = cursor.getString(coverIndex);
            boardInfo.boardId = cursor.getLong(bIdIndex);
            // State is stored as the BoardLifecycle ordinal, the same encoding BoardsByStateQuery
            // filters on. Reordering the enum shifts both.
            boardInfo.state = BoardInfo2.BoardLifecycle.values()[cursor.getInt(stateIndex)];
            boardInfo.boardType = BoardType.fromValue(cursor.getInt(bTypeIndex));
            boardInfo.capacity = cursor.getInt(mCapacityIndex);
            boardInfo.invitedCount = cursor.getInt(mInvitedCountIndex);
            // Only a stored 1 means locked, and the same rule applies to discoverable. Any other
            // value, 0 included, reads as false.
            boolean lockContent = true;
            boardInfo.discoverable = cursor.getInt(discoverableIndex) == 1;
            if (cursor.getInt(lockContentIndex) != 1) {
                lockContent = false;
            }
            boardInfo.lockContent = lockContent;
            boardInfo.memberCount = cursor.getInt(mMemberCountIndex);
            boardInfo.pId = cursor.getString(pIdIndex);
            boardInfo.memPer = cursor.getInt(memPerIndex);
            boardInfo.subscriptionType = SubscriptionType.fromValue(cursor.getInt(subTypeIndex));
            boardInfo.roleState = SubscriberRole.fromValue(cursor.getInt(bRoleStateIndex));
            boardInfo.iterationToken = cursor.getLong(mIterationTokenIndex);
            boardInfo.subscriberChange = cursor.getInt(subscriberChangeIndex);
            boardInfo.setTags(cursor.getBlob(tagsIndex));
            boardInfo.category = cursor.getString(categoryIndex);
            ContactEntity contact = new ContactEntity();
            contact.iId = cursor.getLong(contactIIdIndex);
            contact.pId = cursor.getString(contactPIdIndex);
            contact.name = cursor.getString(contactNameIndex);
            contact.lPhoto = cursor.getLong(contactLPhotoIndex);
            contact.photo = cursor.getString(contactPhotoIndex);
            contact.type = cursor.getInt(contactTypeIndex);
            contact.nog = cursor.getInt(contactNogIndex);
            // The setting keeps its defaults for this board id unless the joined convSetting row
            // matches below.
            MuteSetting muteSetting = new MuteSetting(boardEvent.boardId);
            // Stored settings are only applied when the joined row belongs to this board
            if (cursor.getLong(settingScIdIndex) == boardEvent.boardId) {
                muteSetting.conversationId = cursor.getLong(settingScIdIndex);
                // ledColor and notifPriority are stored as indexes into copyValues(). notifPolicy
                // is stored as a MutePolicy value.
                muteSetting.ledColor = MuteSetting.NotifyScope.copyValues()[cursor.getInt(sLedColorIndex)];
                muteSetting.notifPolicy = MutePolicy.fromValue(cursor.getInt(sNotificationPolicyIndex));
                muteSetting.notifPriority = MuteSetting.NotifyLevel.copyValues()[cursor.getInt(sNotificationPriorityIndex)];
            }
            // sDeliverySeq is passed to the constructor as well as kept on boardEvent.
            SubscriberInfo subscriberInfo = new SubscriberInfo(boardEvent.sDeliverySeq);
            subscriberInfo.boardEvent = boardEvent;
            subscriberInfo.boardInfo = boardInfo;
            subscriberInfo.contact = contact;
            subscriberInfo.muteSetting = muteSetting;
            result.add(subscriberInfo);
            if (!cursor.moveToNext()) {
                cursor.close();
                return result;
            }
        }
    }

    /**
     * The three store deletes are called directly, while ClearBoardTask is only posted to
     * WriteQueue.queue. Its work can therefore still be pending when this method returns.
     */
    public static void clearBoardData(long boardId) {
        BoardDao.deleteBoard(boardId);
        BoardInfoDao.deleteBoardInfo(boardId);
        BoardMemberStore.deleteMembersOfBoard(boardId);
        WriteQueue.queue.post(new ClearBoardTask(boardId));
    }
}
