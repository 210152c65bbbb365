/*
 * Builds one shared set of short message codes, one per request class listed in the constructor,
 * by asking MessageTypeRegistry for the code of each class. getInstance creates the single
 * instance the first time it is called, so the set is filled once and then every caller sees it
 * through the public messageCodes field. The codes are read from MessageTypeRegistry during
 * construction, so that registry must be able to answer for every listed class by the time
 * getInstance is first called. getPayloadSize is a separate static helper that adds a fixed 10 to
 * a byte array's length and does not touch the registry.
 */
package com.pelratia.bisphoneplus.core.protocol;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;

import core.bord.func.Accept;
import core.bord.func.ChangeBoardPID;
import core.bord.func.CloseBoard;
import core.bord.func.CreateBoard;
import core.bord.func.CreateGroupLink;
import core.bord.func.Delete;
import core.bord.func.DeleteMsg;
import core.bord.func.Demote;
import core.bord.func.DoBoardInfo;
import core.bord.func.EditMsg;
import core.bord.func.FlashbackMsgTL;
import core.bord.func.GetGroupLink;
import core.bord.func.GetGroupLinkByShake;
import core.bord.func.GetMessageChangePermission;
import core.bord.func.Ignore;
import core.bord.func.Invite;
import core.bord.func.JoinByGroupLink;
import core.bord.func.Kick;
import core.bord.func.Leave;
import core.bord.func.Promote;
import core.bord.func.PublishMsg;
import core.bord.func.PublishTalkingRoom;
import core.bord.func.RemoveBoardPID;
import core.bord.func.ReopenBoard;
import core.bord.func.RetrieveBoard;
import core.bord.func.RetrieveChangedMessages;
import core.bord.func.RetrieveInvitedBoards;
import core.bord.func.RetrieveLapsedSubscriptionsByIteration;
import core.bord.func.RetrieveLastMsgTL;
import core.bord.func.RetrieveModerators;
import core.bord.func.RetrieveMsg;
import core.bord.func.RetrieveMsgTL;
import core.bord.func.RetrieveMyInviteds;
import core.bord.func.RetrieveSubscriber;
import core.bord.func.RetrieveSubscribers;
import core.bord.func.RetrieveSubscribersChanges;
import core.bord.func.RetrieveSubscriptions;
import core.bord.func.SendSubscriberStatus;
import core.bord.func.SetBoardConf;
import core.bord.func.SetBoardPID;
import core.bord.func.SetMembersPermissions;
import core.bord.func.SetSubscriberSeq;
import core.bord.func.SetSubscriberSetting;
import core.bord.func.Subscribe;
import core.bord.func.SubscribeAndPromote;
import core.bord.func.UnSubscribe;
import core.bord.type.GroupLink;
import core.comn.func.GetSignalCount;
import core.comn.func.Ping;
import core.comn.func.ValidatePublicID;
import core.conv.func.DFClean;
import core.conv.func.DFConfirmKeyPart;
import core.conv.func.DFGetFieldParams;
import core.conv.func.DFSetKeyParam;
import core.conv.func.DelConv;
import core.conv.func.DelMsg;
import core.conv.func.ForwardMsg;
import core.conv.func.GetConv;
import core.conv.func.GetConvs;
import core.conv.func.GetMsgTL;
import core.conv.func.GetPeerSetting;
import core.conv.func.NewConv;
import core.conv.func.RecvMsg;
import core.conv.func.SeenMsg;
import core.conv.func.SendMsg;
import core.conv.func.SendUserStatus;
import core.conv.func.SetPeerSetting;
import core.mems.func.AddSticker;
import core.mems.func.DelContacts;
import core.mems.func.DelSticker;
import core.mems.func.DoUserInfo;
import core.mems.func.EnterAuthFlow;
import core.mems.func.EnterVerifFlow;
import core.mems.func.GetApps;
import core.mems.func.GetConnState;
import core.mems.func.GetContacts;
import core.mems.func.GetInboxLastSeq;
import core.mems.func.GetInboxMsgs;
import core.mems.func.GetLastActivity;
import core.mems.func.GetSessState;
import core.mems.func.GetStickers;
import core.mems.func.GetVerifState;
import core.mems.func.RevokeApp;
import core.mems.func.SendVerifPassword;
import core.mems.func.SendVerifToken;
import core.mems.func.SetAppState;
import core.mems.func.SetContacts;
import core.mems.func.SetPushToken;
import core.misc.func.GetEntityByPID;
import core.misc.func.ReportSpam;
import core.pmnt.comn.func.PaymentAccess;
import core.pmnt.comn.func.PaymentLog;
import core.stat.func.GetMessagesStatByTimeline;
import core.stat.func.SetMessageInteractionByTimeline;
import core.voip.calg.func.ClearAllCallLogs;
import core.voip.calg.func.DeleteUserCallLogs;
import core.voip.calg.func.GetSeqState;
import core.voip.calg.func.RetrieveUserCallLogs;
import core.voip.calg.func.SetCallRate;
import core.voip.calg.func.SetSeenSeq;
import core.voip.cals.func.AddMemberToTalkingRoom;
import core.voip.cals.func.GetCallConfig;
import core.voip.cals.func.GetTalkingRoomMembers;
import core.voip.cals.func.KickMemberFromTalkingRoom;
import core.voip.cost.func.GetCallCostRates;
import core.voip.cost.func.GetCallCostRatesByCountry;
import core.voip.cost.func.GetCallCostRatesByPrefix;
import core.voip.func.NewCall;
import core.voip.func.SendSignal;
import core.wllt.func.GetWallet;

import java.util.HashSet;
import java.util.Set;

public class MessageRegistry {

    /**
     * Holds the lazily created singleton. Because it is volatile, a thread that reads a non-null
     * value here also sees everything the constructor wrote into messageCodes, and the unlocked
     * first check in getInstance relies on that.
     */
    private static volatile MessageRegistry instance = null;

    private final int flagOne = 0x2;
    private final int flagTwo = 0x2;
    private final int flagThree = 0x2;
    private final int flagFour = 0x2;

    /**
     * Codes of the registered message types, filled only by the constructor. A HashSet keeps one
     * copy of each value, so if two classes map to the same code they leave a single entry, and
     * the 111 add calls can yield fewer than 111 codes. The 84 is only an initial capacity:
     * HashSet rounds it up to a 128-slot table with a resize threshold of 96, and the set grows
     * past that as codes are added. The field is public, not final and not synchronized, so any
     * code holding the instance can modify or replace it without locking.
     */
    public Set<Short> messageCodes = new HashSet<>(84);

    /**
     * Private, so getInstance is the only way to build a registry. Each line looks up the code for
     * one class and adds it. Insertion order has no effect on the result because a HashSet keeps
     * no order.
     */
    private MessageRegistry() {
        // Entries from core.comn.
        messageCodes.add(MessageTypeRegistry.getTypeCode(Ping.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetSignalCount.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(ValidatePublicID.class));
        // Entries from core.mems, covering connection and verification state, auth flow, user
        // info, contacts, session and app state, push token, stickers and inbox.
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetConnState.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetVerifState.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(EnterVerifFlow.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SendVerifToken.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SendVerifPassword.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(EnterAuthFlow.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DoUserInfo.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetContacts.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DelContacts.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetContacts.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetSessState.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RevokeApp.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetAppState.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetPushToken.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetLastActivity.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetApps.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetStickers.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(AddSticker.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DelSticker.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetInboxMsgs.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetInboxLastSeq.class));
        // Entries from core.conv, apart from ForwardMsg and the DF classes, which come later.
        messageCodes.add(MessageTypeRegistry.getTypeCode(NewConv.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DelConv.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetConvs.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetConv.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SendMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DelMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RecvMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SeenMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetMsgTL.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetPeerSetting.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetPeerSetting.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SendUserStatus.class));
        // Entries from core.bord, covering boards, subscribers, moderators, board messages and
        // group links.
        messageCodes.add(MessageTypeRegistry.getTypeCode(CreateBoard.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetMembersPermissions.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DoBoardInfo.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Invite.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveSubscribers.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetBoardConf.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveSubscriptions.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveLapsedSubscriptionsByIteration.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Leave.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(PublishMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveMsgTL.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveInvitedBoards.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveBoard.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveSubscribersChanges.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Accept.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Ignore.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Delete.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetSubscriberSetting.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetSubscriberSeq.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SendSubscriberStatus.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveMyInviteds.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveLastMsgTL.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(CloseBoard.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(ReopenBoard.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Promote.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SubscribeAndPromote.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Demote.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetBoardPID.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DeleteMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveModerators.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(UnSubscribe.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Subscribe.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(FlashbackMsgTL.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveSubscriber.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(ChangeBoardPID.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RemoveBoardPID.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(Kick.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(EditMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetMessageChangePermission.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveChangedMessages.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetGroupLink.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetGroupLinkByShake.class));
        // GroupLink is taken from core.bord.type, while every other class listed comes from a func
        // package.
        messageCodes.add(MessageTypeRegistry.getTypeCode(GroupLink.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(JoinByGroupLink.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(CreateGroupLink.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(PublishTalkingRoom.class));
        // From here through the talking-room entries, classes come from core.voip and its calg,
        // cals and cost subpackages.
        messageCodes.add(MessageTypeRegistry.getTypeCode(SendSignal.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(NewCall.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetCallConfig.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetCallCostRates.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetCallCostRatesByPrefix.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetCallCostRatesByCountry.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetSeqState.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(RetrieveUserCallLogs.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetSeenSeq.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DeleteUserCallLogs.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(ClearAllCallLogs.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetCallRate.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetTalkingRoomMembers.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(AddMemberToTalkingRoom.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(KickMemberFromTalkingRoom.class));
        // Single entries from core.wllt, core.misc and core.pmnt.comn follow.
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetWallet.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetEntityByPID.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(ReportSpam.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(PaymentAccess.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(PaymentLog.class));
        // Two different classes share the simple name ForwardMsg. The imported one is from
        // core.conv, so the core.bord one has to be written fully qualified, and each gets its own
        // lookup.
        messageCodes.add(MessageTypeRegistry.getTypeCode(ForwardMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(core.bord.func.ForwardMsg.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(GetMessagesStatByTimeline.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(SetMessageInteractionByTimeline.class));
        // These DF classes also come from core.conv.
        messageCodes.add(MessageTypeRegistry.getTypeCode(DFGetFieldParams.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DFSetKeyParam.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DFConfirmKeyPart.class));
        messageCodes.add(MessageTypeRegistry.getTypeCode(DFClean.class));
    }

    /**
     * Double-checked locking. After the first call, the outer check returns the existing instance
     * without taking the class lock. The inner check stops two threads that both saw null from
     * each building a registry.
     */
    public static MessageRegistry getInstance() {
        if (instance == null) {
            synchronized (MessageRegistry.class) {
                if (instance == null) {
                    // The constructor runs while the class lock is held, so each getTypeCode
                    // lookup happens once per successful construction. If any lookup throws, the
                    // exception propagates before instance is assigned, so instance stays null and
                    // a later call builds the registry again.
                    instance = new MessageRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the array length plus a fixed 10. For example, a 32-byte payload gives 42 and an
     * empty array gives 10. A null payload throws NullPointerException when its length is read.
     * The method is static and needs no registry instance.
     */
    public static int getPayloadSize(byte[] payload) {
        return payload.length + 10;
    }

}
