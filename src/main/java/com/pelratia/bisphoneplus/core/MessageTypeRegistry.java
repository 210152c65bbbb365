/*
 * Maps each protocol message class to the short code that identifies its type, and answers lookups
 * by class. The static initializer puts all pairs into one static HashMap when the class is first
 * used, and getTypeCode only reads that map afterwards. The puts are grouped by package family,
 * and within most families the type classes and the function classes occupy separate numeric runs.
 * Put order does not affect lookups, so later entries that extend an earlier family can sit
 * anywhere in the initializer.
 */
package com.pelratia.bisphoneplus.core;

import com.squareup.wire.Message;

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
import core.bord.func.ForwardMsg;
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
import core.bord.type.Board;
import core.bord.type.BoardConf;
import core.bord.type.BoardInfo;
import core.bord.type.BoardInfoChanges;
import core.bord.type.BoardMeta;
import core.bord.type.BoardSeq;
import core.bord.type.BoardStat;
import core.bord.type.Changed;
import core.bord.type.GroupLink;
import core.bord.type.Invited;
import core.bord.type.InvitedBoards;
import core.bord.type.LapsedSubscription;
import core.bord.type.LapsedSubscriptions;
import core.bord.type.MembersPermissions;
import core.bord.type.MyInviteds;
import core.bord.type.Subscriber;
import core.bord.type.SubscriberChange;
import core.bord.type.SubscriberSeq;
import core.bord.type.SubscriberSetting;
import core.bord.type.SubscriberStatus;
import core.bord.type.Subscribers;
import core.bord.type.SubscribersChanges;
import core.bord.type.Subscription;
import core.bord.type.Subscriptions;
import core.comn.func.GetSignalCount;
import core.comn.func.Ping;
import core.comn.func.ValidatePublicID;
import core.comn.type.Done;
import core.comn.type.Failure;
import core.comn.type.MessageChangePermissions;
import core.comn.type.MessageRef;
import core.comn.type.SignalCount;
import core.conv.func.DFClean;
import core.conv.func.DFConfirmKeyPart;
import core.conv.func.DFGetFieldParams;
import core.conv.func.DFSetKeyParam;
import core.conv.func.DelConv;
import core.conv.func.DelMsg;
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
import core.conv.type.Conv;
import core.conv.type.Convs;
import core.conv.type.DFConfirmed;
import core.conv.type.DFDestroyed;
import core.conv.type.DFDoKeyPart;
import core.conv.type.DFFieldParams;
import core.conv.type.Msg;
import core.conv.type.MsgInfo;
import core.conv.type.Msgs;
import core.conv.type.Peer;
import core.conv.type.PeerSetting;
import core.conv.type.Recv;
import core.conv.type.Seen;
import core.conv.type.UserStatus;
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
import core.mems.type.Apps;
import core.mems.type.AuthResult;
import core.mems.type.ConnState;
import core.mems.type.Contacts;
import core.mems.type.InboxLastSeq;
import core.mems.type.InboxMsg;
import core.mems.type.InboxMsgs;
import core.mems.type.LastActivity;
import core.mems.type.SessState;
import core.mems.type.Stickers;
import core.mems.type.UserInfo;
import core.mems.type.VerifFlow;
import core.mems.type.VerifResult;
import core.mems.type.VerifState;
import core.misc.func.GetEntityByPID;
import core.misc.func.ReportSpam;
import core.misc.type.Entity;
import core.pmnt.comn.func.PaymentAccess;
import core.pmnt.comn.func.PaymentLog;
import core.pmnt.comn.type.PaymentConfig;
import core.stat.func.GetMessagesStatByTimeline;
import core.stat.func.SetMessageInteractionByTimeline;
import core.stat.type.MessagesStatByTimeline;
import core.voip.calg.func.ClearAllCallLogs;
import core.voip.calg.func.DeleteUserCallLogs;
import core.voip.calg.func.GetSeqState;
import core.voip.calg.func.RetrieveUserCallLogs;
import core.voip.calg.func.SetCallRate;
import core.voip.calg.func.SetSeenSeq;
import core.voip.calg.type.CallLog;
import core.voip.calg.type.CallLogs;
import core.voip.calg.type.SeqState;
import core.voip.cals.func.AddMemberToTalkingRoom;
import core.voip.cals.func.GetCallConfig;
import core.voip.cals.func.GetTalkingRoomMembers;
import core.voip.cals.func.KickMemberFromTalkingRoom;
import core.voip.cals.type.CallConfiguration;
import core.voip.cals.type.TalkingRoomMembers;
import core.voip.cost.func.GetCallCostRates;
import core.voip.cost.func.GetCallCostRatesByCountry;
import core.voip.cost.func.GetCallCostRatesByPrefix;
import core.voip.cost.type.CallCostRates;
import core.voip.func.NewCall;
import core.voip.func.SendSignal;
import core.voip.type.CallSignal;
import core.voip.type.Signal;
import core.wllt.func.GetWallet;
import core.wllt.type.Wallet;

import java.util.HashMap;
import java.util.Map;

public final class MessageTypeRegistry {

    /**
     * Keyed by Class object, which compares by identity, so a subclass or a same-named class from
     * another package is a separate key with its own code or none. Nothing here checks that codes
     * are distinct, so a new code has to be compared by hand against every existing one. Putting a
     * class a second time would silently replace its earlier code.
     */
    private static final Map<Class<? extends Message>, Short> typeCodes = new HashMap<>();

    static {
        // Done and Failure from core.comn.type open the 200xx run of COMN types, which MessageRef
        // (20029) and MessageChangePermissions (20037) continue further down.
        typeCodes.put(Done.class, (short) 20001);
        typeCodes.put(Failure.class, (short) 20002);

        // SignalCount sits at 20008; no class here maps to 20003 through 20007.
        typeCodes.put(SignalCount.class, (short) 20008);

        // COMN MODEL
        typeCodes.put(Ping.class, (short) 20201);
        // COMN function classes run consecutively from Ping at 20201 to ValidatePublicID at 20203.
        typeCodes.put(GetSignalCount.class, (short) 20202);
        typeCodes.put(ValidatePublicID.class, (short) 20203);

// MEMS Model

        typeCodes.put(VerifState.class, (short) 21003);
        // MEMS classes from core.mems.type take 210xx codes; numbers missing from the run, such as
        // 21007 or 21010, are assigned to no class here.
        typeCodes.put(VerifFlow.class, (short) 21004);
        typeCodes.put(VerifResult.class, (short) 21005);
        typeCodes.put(ConnState.class, (short) 21006);
        typeCodes.put(AuthResult.class, (short) 21008);
        typeCodes.put(UserInfo.class, (short) 21009);
        typeCodes.put(Contacts.class, (short) 21011);
        typeCodes.put(SessState.class, (short) 21012);
        typeCodes.put(LastActivity.class, (short) 21015);
        typeCodes.put(Apps.class, (short) 21019);
        typeCodes.put(Stickers.class, (short) 21021);
        typeCodes.put(InboxMsg.class, (short) 21034);
        typeCodes.put(InboxMsgs.class, (short) 21035);
        typeCodes.put(InboxLastSeq.class, (short) 21036);

        // MEMS function classes from core.mems.func fill 21201 to 21221 without a gap, in the
        // order they are written.
        typeCodes.put(GetVerifState.class, (short) 21201);
        typeCodes.put(EnterVerifFlow.class, (short) 21202);
        typeCodes.put(SendVerifToken.class, (short) 21203);
        typeCodes.put(SendVerifPassword.class, (short) 21204);
        typeCodes.put(GetConnState.class, (short) 21205);
        typeCodes.put(EnterAuthFlow.class, (short) 21206);
        typeCodes.put(DoUserInfo.class, (short) 21207);
        typeCodes.put(SetContacts.class, (short) 21208);
        typeCodes.put(DelContacts.class, (short) 21209);
        typeCodes.put(GetContacts.class, (short) 21210);
        typeCodes.put(GetSessState.class, (short) 21211);
        typeCodes.put(SetPushToken.class, (short) 21212);
        typeCodes.put(SetAppState.class, (short) 21213);
        typeCodes.put(GetLastActivity.class, (short) 21214);
        typeCodes.put(GetApps.class, (short) 21215);
        typeCodes.put(RevokeApp.class, (short) 21216);
        typeCodes.put(AddSticker.class, (short) 21217);
        typeCodes.put(DelSticker.class, (short) 21218);
        typeCodes.put(GetStickers.class, (short) 21219);
        typeCodes.put(GetInboxMsgs.class, (short) 21220);
        typeCodes.put(GetInboxLastSeq.class, (short) 21221);

// CONV Model

        typeCodes.put(PeerSetting.class, (short) 22004);
        // CONV types take 220xx and its functions take 222xx. The imports bind the simple names
        // Msg, MsgInfo, Msgs, Recv, Seen and ForwardMsg to one package each, so same-named classes
        // from other packages must be written fully qualified below.
        typeCodes.put(Peer.class, (short) 22005);
        typeCodes.put(Conv.class, (short) 22006);
        typeCodes.put(Convs.class, (short) 22007);
        typeCodes.put(MsgInfo.class, (short) 22008);
        typeCodes.put(Msg.class, (short) 22009);
        typeCodes.put(Msgs.class, (short) 22010);
        typeCodes.put(UserStatus.class, (short) 22011);
        typeCodes.put(Recv.class, (short) 22012);
        typeCodes.put(Seen.class, (short) 22013);
        typeCodes.put(DFFieldParams.class, (short) 22016);
        typeCodes.put(DFDoKeyPart.class, (short) 22017);
        typeCodes.put(DFDestroyed.class, (short) 22018);
        typeCodes.put(DFConfirmed.class, (short) 22019);

        // 22213 is left out of this run; core.conv.func.ForwardMsg takes it near the end of the
        // initializer, written fully qualified because the simple name ForwardMsg refers to the
        // BORD function at 23243.
        typeCodes.put(NewConv.class, (short) 22201);
        typeCodes.put(DelConv.class, (short) 22202);
        typeCodes.put(SetPeerSetting.class, (short) 22203);
        typeCodes.put(GetPeerSetting.class, (short) 22204);
        typeCodes.put(GetConv.class, (short) 22205);
        typeCodes.put(GetConvs.class, (short) 22206);
        typeCodes.put(SendMsg.class, (short) 22207);
        typeCodes.put(DelMsg.class, (short) 22208);
        typeCodes.put(RecvMsg.class, (short) 22209);
        typeCodes.put(SeenMsg.class, (short) 22210);
        typeCodes.put(GetMsgTL.class, (short) 22211);
        typeCodes.put(SendUserStatus.class, (short) 22212);
        typeCodes.put(DFGetFieldParams.class, (short) 22214);
        typeCodes.put(DFSetKeyParam.class, (short) 22215);
        typeCodes.put(DFConfirmKeyPart.class, (short) 22216);
        typeCodes.put(DFClean.class, (short) 22217);

// BORD Model

        typeCodes.put(BoardInfo.class, (short) 23008);
        // BORD types take 230xx, from 23008 here up to GroupLink at 23045 at the very end; 23033
        // and 23036 through 23043 are assigned to no class.
        typeCodes.put(BoardInfoChanges.class, (short) 23009);
        typeCodes.put(BoardConf.class, (short) 23010);
        typeCodes.put(BoardMeta.class, (short) 23011);
        typeCodes.put(BoardSeq.class, (short) 23012);
        typeCodes.put(Board.class, (short) 23013);
        typeCodes.put(MembersPermissions.class, (short) 23014);
        typeCodes.put(SubscriberSetting.class, (short) 23015);
        typeCodes.put(SubscriberSeq.class, (short) 23016);
        typeCodes.put(Subscriber.class, (short) 23017);
        typeCodes.put(SubscriberChange.class, (short) 23018);
        typeCodes.put(SubscribersChanges.class, (short) 23019);
        typeCodes.put(Subscribers.class, (short) 23020);
        typeCodes.put(Subscription.class, (short) 23021);
        typeCodes.put(Subscriptions.class, (short) 23022);
        typeCodes.put(LapsedSubscription.class, (short) 23023);
        typeCodes.put(LapsedSubscriptions.class, (short) 23024);
        typeCodes.put(SubscriberStatus.class, (short) 23025);
        // Fully qualified because MsgInfo, Msg, Msgs, Recv and Seen mean the CONV classes in this
        // file. The keys differ, so getTypeCode(core.conv.type.Msg.class) gives 22009 while
        // getTypeCode(core.bord.type.Msg.class) gives 23027.
        typeCodes.put(core.bord.type.MsgInfo.class, (short) 23026);
        typeCodes.put(core.bord.type.Msg.class, (short) 23027);
        typeCodes.put(core.bord.type.Msgs.class, (short) 23028);
        typeCodes.put(core.bord.type.Recv.class, (short) 23029);
        typeCodes.put(core.bord.type.Seen.class, (short) 23030);
        typeCodes.put(Invited.class, (short) 23031);
        typeCodes.put(InvitedBoards.class, (short) 23032);
        typeCodes.put(MyInviteds.class, (short) 23034);
        typeCodes.put(BoardStat.class, (short) 23035);
        typeCodes.put(Changed.class, (short) 23044);

        // BORD function classes take 232xx; 23211, 23213 and 23237 are skipped in this run, and
        // 23246 to 23248 and 23250 are put at the end with the group-link functions.
        typeCodes.put(CreateBoard.class, (short) 23201);
        typeCodes.put(SetBoardPID.class, (short) 23202);
        typeCodes.put(ChangeBoardPID.class, (short) 23203);
        typeCodes.put(RemoveBoardPID.class, (short) 23204);
        typeCodes.put(DoBoardInfo.class, (short) 23205);
        typeCodes.put(SetBoardConf.class, (short) 23206);
        typeCodes.put(SetMembersPermissions.class, (short) 23207);
        typeCodes.put(CloseBoard.class, (short) 23208);
        typeCodes.put(ReopenBoard.class, (short) 23209);
        typeCodes.put(RetrieveBoard.class, (short) 23210);
        typeCodes.put(RetrieveSubscriptions.class, (short) 23212);
        typeCodes.put(RetrieveLapsedSubscriptionsByIteration.class, (short) 23214);
        typeCodes.put(RetrieveSubscribers.class, (short) 23215);
        typeCodes.put(RetrieveSubscribersChanges.class, (short) 23216);
        typeCodes.put(Subscribe.class, (short) 23217);
        typeCodes.put(UnSubscribe.class, (short) 23218);
        typeCodes.put(Invite.class, (short) 23219);
        typeCodes.put(Accept.class, (short) 23220);
        typeCodes.put(Ignore.class, (short) 23221);
        typeCodes.put(Kick.class, (short) 23222);

        typeCodes.put(Leave.class, (short) 23223);
        typeCodes.put(Delete.class, (short) 23224);
        typeCodes.put(Promote.class, (short) 23225);

        typeCodes.put(Demote.class, (short) 23226);
        typeCodes.put(SetSubscriberSeq.class, (short) 23227);
        typeCodes.put(SetSubscriberSetting.class, (short) 23228);
        typeCodes.put(SendSubscriberStatus.class, (short) 23229);
        typeCodes.put(PublishMsg.class, (short) 23230);
        typeCodes.put(EditMsg.class, (short) 23231);
        typeCodes.put(DeleteMsg.class, (short) 23232);
        typeCodes.put(RetrieveMsg.class, (short) 23233);
        typeCodes.put(RetrieveMsgTL.class, (short) 23234);
        typeCodes.put(FlashbackMsgTL.class, (short) 23235);
        typeCodes.put(RetrieveInvitedBoards.class, (short) 23236);
        typeCodes.put(RetrieveLastMsgTL.class, (short) 23238);
        typeCodes.put(RetrieveMyInviteds.class, (short) 23239);
        typeCodes.put(RetrieveModerators.class, (short) 23240);
        typeCodes.put(RetrieveSubscriber.class, (short) 23241);
        typeCodes.put(SubscribeAndPromote.class, (short) 23242);
        typeCodes.put(ForwardMsg.class, (short) 23243);
        typeCodes.put(GetMessageChangePermission.class, (short) 23244);
        typeCodes.put(RetrieveChangedMessages.class, (short) 23245);
        // PublishTalkingRoom takes 23249, above the gap that the three group-link functions at the
        // end of the initializer fill.
        typeCodes.put(PublishTalkingRoom.class, (short) 23249);

// CALS Model

        typeCodes.put(Signal.class, (short) 24006);
        // core.voip.type classes take 240xx and core.voip.func classes take 242xx, while
        // core.voip.cals types use 244xx and its functions use 245xx; more CALS entries are put
        // further down.
        typeCodes.put(CallSignal.class, (short) 24009);

        typeCodes.put(NewCall.class, (short) 24201);
        typeCodes.put(SendSignal.class, (short) 24202);

        // CallConfiguration opens the 244xx CALS type run; TalkingRoomMembers joins it at 24410
        // much later.
        typeCodes.put(CallConfiguration.class, (short) 24403);

        // GetCallConfig opens the 245xx CALS function run; 24505 to 24507 are put further down.
        typeCodes.put(GetCallConfig.class, (short) 24501);


// COST Model

        typeCodes.put(CallCostRates.class, (short) 24602);

        // COST functions take 24701 to 24703, after the COST type CallCostRates at 24602.
        typeCodes.put(GetCallCostRates.class, (short) 24701);
        typeCodes.put(GetCallCostRatesByPrefix.class, (short) 24702);
        typeCodes.put(GetCallCostRatesByCountry.class, (short) 24703);

// CALG Model

        typeCodes.put(CallLog.class, (short) 24808);
        typeCodes.put(CallLogs.class, (short) 24809);
        typeCodes.put(SeqState.class, (short) 24810);

        // CALG types run from 24808 to 24810, and its functions run from 24901 to 24906, six codes
        // in a row.
        typeCodes.put(GetSeqState.class, (short) 24901);
        typeCodes.put(RetrieveUserCallLogs.class, (short) 24902);
        typeCodes.put(SetSeenSeq.class, (short) 24903);
        typeCodes.put(DeleteUserCallLogs.class, (short) 24904);
        typeCodes.put(ClearAllCallLogs.class, (short) 24905);
        typeCodes.put(SetCallRate.class, (short) 24906);

// CALS Model

        typeCodes.put(GetTalkingRoomMembers.class, (short) 24505);
        // These talking-room functions continue the 245xx run after GetCallConfig, leaving 24502
        // to 24504 assigned to no class.
        typeCodes.put(AddMemberToTalkingRoom.class, (short) 24506);
        typeCodes.put(KickMemberFromTalkingRoom.class, (short) 24507);

        typeCodes.put(TalkingRoomMembers.class, (short) 24410);

// WLLT Model

        typeCodes.put(Wallet.class, (short) 25001);

        // WLLT has one type at 25001 and one function at 25201, the same 0xx/2xx split as COMN,
        // MEMS, CONV and BORD.
        typeCodes.put(GetWallet.class, (short) 25201);

// ENTY Model

        typeCodes.put(Entity.class, (short) 29001);

        // ENTY follows that split too: Entity at 29001, with functions from 29201.
        typeCodes.put(GetEntityByPID.class, (short) 29201);

        // The (short) casts keep every code here intact, because the largest, 29202 for
        // ReportSpam, is below Short.MAX_VALUE of 32767; any code above that would wrap to a
        // negative value.
        typeCodes.put(ReportSpam.class, (short) 29202);

// PMNT Model

        typeCodes.put(PaymentAccess.class, (short) 26101);
        // In PMNT the functions take 261xx and the type PaymentConfig takes 26003, so the 2xx
        // function offset of other families does not carry over, and codes here can't be inferred
        // from a neighbouring family.
        typeCodes.put(PaymentLog.class, (short) 26102);
        typeCodes.put(PaymentConfig.class, (short) 26003);

// CONV Model

        typeCodes.put(core.conv.func.ForwardMsg.class, (short) 22213);

// COMN Model

        typeCodes.put(MessageRef.class, (short) 20029);

// STAT Model

        typeCodes.put(GetMessagesStatByTimeline.class, (short) 27101);
        // STAT likewise puts its functions at 271xx and its type MessagesStatByTimeline at 27018.
        typeCodes.put(SetMessageInteractionByTimeline.class, (short) 27102);

        typeCodes.put(MessagesStatByTimeline.class, (short) 27018);

        // From here to the end, each put extends an earlier family: 20037 joins the COMN types,
        // 23246 to 23248 and 23250 join the BORD functions, and 23045 joins the BORD types.
        typeCodes.put(MessageChangePermissions.class,(short)20037);

        typeCodes.put(JoinByGroupLink.class,(short)23248);

        typeCodes.put(GetGroupLink.class,(short)23247);

        // 23250 is the only BORD function code above PublishTalkingRoom's 23249.
        typeCodes.put(GetGroupLinkByShake.class,(short)23250);

        typeCodes.put(CreateGroupLink.class,(short)23246);

        // GroupLink at 23045 comes right after Changed at 23044, the highest BORD type code put
        // earlier.
        typeCodes.put(GroupLink.class,(short)23045);
    }

    /**
     * Returns the code put for exactly this class, or null when none was put; for example,
     * Ping.class gives 20201 and an unregistered class gives null. The result is a boxed Short, so
     * unboxing a null result into a short throws NullPointerException.
     */
    public static Short getTypeCode(final Class<? extends Message> messageClass) {
        // HashMap.get does no superclass or interface fallback, so the argument must be the
        // concrete registered class.
        return typeCodes.get(messageClass);
    }
}
