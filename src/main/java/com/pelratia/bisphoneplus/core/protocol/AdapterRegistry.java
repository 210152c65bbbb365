/*
 * Maps numeric wire type codes to the Wire ProtoAdapter that decodes each message type, so code
 * that reads a type code off the network can turn the payload bytes into a typed message. The
 * single instance is created lazily by getInstance, using double-checked locking. Its constructor
 * fills the adapters SparseArray in one pass, asking MessageTypeRegistry for each class's code.
 * After that, readers go straight to the public adapters field, and the class itself adds no
 * entries once construction ends. networkManager is held here but is neither set nor read anywhere
 * in the class.
 */
package com.pelratia.bisphoneplus.core.protocol;

import android.util.SparseArray;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.IncomingListener;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import core.bord.func.CreateGroupLink;
import core.bord.func.Demote;
import core.bord.func.GetGroupLink;
import core.bord.func.GetGroupLinkByShake;
import core.bord.func.JoinByGroupLink;
import core.bord.func.Kick;
import core.bord.func.Promote;
import core.bord.func.SetSubscriberSeq;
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
import core.comn.type.Done;
import core.comn.type.Failure;
import core.comn.type.MessageChangePermissions;
import core.comn.type.SignalCount;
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
import core.misc.type.Entity;
import core.pmnt.comn.type.PaymentConfig;
import core.stat.type.MessagesStatByTimeline;
import core.voip.calg.type.CallLog;
import core.voip.calg.type.CallLogs;
import core.voip.calg.type.SeqState;
import core.voip.cals.type.CallConfiguration;
import core.voip.cals.type.TalkingRoomMembers;
import core.voip.cost.type.CallCostRates;
import core.voip.type.CallSignal;
import core.voip.type.Signal;
import core.wllt.type.Wallet;

/**
 * Singleton lookup from wire type code to the Wire ProtoAdapter that decodes that message type.
 * Keys are the codes from MessageTypeRegistry narrowed to short and then widened to the
 * SparseArray's int key. A code outside -32768..32767 therefore wraps to a different key. Every
 * code must also be distinct, since SparseArray.put on a repeated key silently replaces the
 * earlier adapter.
 */
public class AdapterRegistry {
    /**
     * volatile is what makes the double-checked locking in getInstance correct. Under the Java
     * memory model, a thread that sees a non-null value here also sees the fully filled adapters
     * array. Without volatile, it could see the reference before the constructor's puts are
     * visible.
     */
    private static volatile AdapterRegistry instance;
    /**
     * Starts as null. Nothing in this class assigns it or calls through it, so whatever uses it
     * must set it after getInstance returns.
     */
    public IncomingListener networkManager;
    /**
     * 77 is only a sizing hint. The constructor registers 81 adapters, so the array grows once
     * past it.
     */
    public SparseArray<ProtoAdapter<? extends Message>> adapters = new SparseArray<>(77);
    /**
     * Registers every type that can be decoded from the wire. A class left out here has no entry,
     * so looking up its code returns null. getTypeCode must return a code for every class listed,
     * because shortValue() on a null code throws NullPointerException and aborts construction.
     */
    private AdapterRegistry() {
        // SparseArray keeps its keys sorted and finds them by binary search. With the 81 entries
        // registered here, a lookup takes at most 7 probes, since 2^6 = 64 < 81 <= 128 = 2^7.
        // Registration order therefore does not affect lookups. It matters only when two classes
        // share a code, because then the later put wins.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Failure.class).shortValue(), Failure.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Done.class).shortValue(), Done.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SignalCount.class).shortValue(), SignalCount.ADAPTER);

        // From here to Stickers are the session, verification and account types. Each is looked up
        // by its own class, so reordering these lines changes nothing as long as every code stays
        // distinct.
        this.adapters.put(MessageTypeRegistry.getTypeCode(ConnState.class).shortValue(), ConnState.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(VerifFlow.class).shortValue(), VerifFlow.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(VerifResult.class).shortValue(), VerifResult.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(VerifState.class).shortValue(), VerifState.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(AuthResult.class).shortValue(), AuthResult.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(UserInfo.class).shortValue(), UserInfo.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Contacts.class).shortValue(), Contacts.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SessState.class).shortValue(), SessState.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(LastActivity.class).shortValue(), LastActivity.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Apps.class).shortValue(), Apps.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Stickers.class).shortValue(), Stickers.ADAPTER);

        // InboxMsg and InboxMsgs are separate classes with separate codes. Decoding a single
        // message with the list adapter, or the reverse, would misread the bytes, so each must
        // keep its own entry.
        this.adapters.put(MessageTypeRegistry.getTypeCode(InboxMsgs.class).shortValue(), InboxMsgs.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(InboxLastSeq.class).shortValue(), InboxLastSeq.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(InboxMsg.class).shortValue(), InboxMsg.ADAPTER);

        // Conv and Peer decoded here are the same core.conv.type classes that
        // ConvUtils.getSelfPeer and getOtherPeer inspect. Their IID fields come straight from
        // these adapters.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Conv.class).shortValue(), Conv.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(PeerSetting.class).shortValue(), PeerSetting.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Peer.class).shortValue(), Peer.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Convs.class).shortValue(), Convs.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(MsgInfo.class).shortValue(), MsgInfo.ADAPTER);
        // This is the conversation Msg that ConvUtils.getPreviewText(Msg) and getDirection(Msg)
        // read. It is distinct from the board Msg registered further down.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Msg.class).shortValue(), Msg.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Msgs.class).shortValue(), Msgs.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Recv.class).shortValue(), Recv.ADAPTER);
        // Seen here is the conversation receipt whose senderIID and recipientIID
        // ConvUtils.getOtherIID compares. The board package's Seen needs a different code.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Seen.class).shortValue(), Seen.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(UserStatus.class).shortValue(), UserStatus.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(Board.class).shortValue(), Board.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(BoardConf.class).shortValue(), BoardConf.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(BoardInfo.class).shortValue(), BoardInfo.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(BoardInfoChanges.class).shortValue(), BoardInfoChanges.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(BoardMeta.class).shortValue(), BoardMeta.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(BoardSeq.class).shortValue(), BoardSeq.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Subscription.class).shortValue(), Subscription.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(LapsedSubscription.class).shortValue(), LapsedSubscription.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(LapsedSubscriptions.class).shortValue(), LapsedSubscriptions.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(MembersPermissions.class).shortValue(), MembersPermissions.ADAPTER);

        // The board package has its own Msg, MsgInfo, Msgs, Recv and Seen, which are separate
        // classes from the conversation ones registered above. Each set must map to its own codes,
        // or the later put replaces the earlier adapter.
        this.adapters.put(MessageTypeRegistry.getTypeCode(core.bord.type.Msg.class).shortValue(), core.bord.type.Msg.ADAPTER);
        // core.bord.type.Msg, registered just above, is the board message that ConvUtils' board
        // getPreviewText and getDirection take. Its msgInfo carries publisherIID rather than a
        // sender.
        this.adapters.put(MessageTypeRegistry.getTypeCode(core.bord.type.MsgInfo.class).shortValue(), core.bord.type.MsgInfo.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(core.bord.type.Msgs.class).shortValue(), core.bord.type.Msgs.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(core.bord.type.Recv.class).shortValue(), core.bord.type.Recv.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(core.bord.type.Seen.class).shortValue(), core.bord.type.Seen.ADAPTER);

        // Subscriber, Subscribers and SubscribersChanges form single, list and change-set
        // variants. Each needs its own code, because a list adapter cannot decode a lone entry.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Subscriber.class).shortValue(), Subscriber.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SubscriberChange.class).shortValue(), SubscriberChange.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Subscribers.class).shortValue(), Subscribers.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SubscribersChanges.class).shortValue(), SubscribersChanges.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SubscriberSeq.class).shortValue(), SubscriberSeq.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SubscriberSetting.class).shortValue(), SubscriberSetting.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SubscriberStatus.class).shortValue(), SubscriberStatus.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Subscriptions.class).shortValue(), Subscriptions.ADAPTER);

        // Function classes such as Kick, Promote and Demote are registered by the same rule as the
        // plain types. Any class with a type code and a Wire ADAPTER can be decoded here.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Kick.class).shortValue(), Kick.ADAPTER);
        // Promote and Demote follow Kick with no extra handling. An incoming request or reply of
        // these kinds decodes through the same lookup as any plain data type.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Promote.class).shortValue(), Promote.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Demote.class).shortValue(), Demote.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(InvitedBoards.class).shortValue(), InvitedBoards.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Invited.class).shortValue(), Invited.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(MyInviteds.class).shortValue(), MyInviteds.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(SetSubscriberSeq.class).shortValue(), SetSubscriberSeq.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(BoardStat.class).shortValue(), BoardStat.ADAPTER);

        // MessageChangePermissions is a core.comn type registered among the board entries. The
        // array is flat, so package grouping has no effect on lookup.
        this.adapters.put(MessageTypeRegistry.getTypeCode(MessageChangePermissions.class).shortValue(), MessageChangePermissions.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Changed.class).shortValue(), Changed.ADAPTER);

        // GetGroupLink and GetGroupLinkByShake are separate requests with separate adapters, even
        // though GroupLink below is the type that carries the link itself.
        this.adapters.put(MessageTypeRegistry.getTypeCode(GetGroupLink.class).shortValue(), GetGroupLink.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(GetGroupLinkByShake.class).shortValue(), GetGroupLinkByShake.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(GroupLink.class).shortValue(), GroupLink.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(JoinByGroupLink.class).shortValue(), JoinByGroupLink.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(CreateGroupLink.class).shortValue(), CreateGroupLink.ADAPTER);

        // Signal and CallSignal are separate classes from separate voip packages. A shared code
        // would let one silently replace the other's adapter.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Signal.class).shortValue(), Signal.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(CallSignal.class).shortValue(), CallSignal.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(CallConfiguration.class).shortValue(), CallConfiguration.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(CallCostRates.class).shortValue(), CallCostRates.ADAPTER);

        // SeqState, CallLogs and CallLog come from the call log package. The single-log and list
        // adapters need distinct codes, for the same reason as the inbox pair.
        this.adapters.put(MessageTypeRegistry.getTypeCode(SeqState.class).shortValue(), SeqState.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(CallLogs.class).shortValue(), CallLogs.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(CallLog.class).shortValue(), CallLog.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(TalkingRoomMembers.class).shortValue(), TalkingRoomMembers.ADAPTER);

        // Wallet and Entity come from different packages. They sit together here only by position
        // in the list.
        this.adapters.put(MessageTypeRegistry.getTypeCode(Wallet.class).shortValue(), Wallet.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(Entity.class).shortValue(), Entity.ADAPTER);

        this.adapters.put(MessageTypeRegistry.getTypeCode(PaymentConfig.class).shortValue(), PaymentConfig.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(MessagesStatByTimeline.class).shortValue(), MessagesStatByTimeline.ADAPTER);

        // These four types are the last entries. Adding a class means a new put like these, plus a
        // code for it in MessageTypeRegistry, or construction fails with NullPointerException.
        this.adapters.put(MessageTypeRegistry.getTypeCode(DFFieldParams.class).shortValue(), DFFieldParams.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(DFDoKeyPart.class).shortValue(), DFDoKeyPart.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(DFDestroyed.class).shortValue(), DFDestroyed.ADAPTER);
        this.adapters.put(MessageTypeRegistry.getTypeCode(DFConfirmed.class).shortValue(), DFConfirmed.ADAPTER);
    }


    /**
     * Builds the registry on the first call, so that call pays for all the registrations in the
     * constructor. Later calls return the same instance.
     */
    public static AdapterRegistry getInstance() {
        // This first check runs without the lock, so once the registry exists each later call is a
        // single volatile read and never contends on the class monitor.
        if (instance == null)
            synchronized (AdapterRegistry.class) {
                // The second check runs under the lock. Two threads that both saw null above would
                // otherwise each build a registry, and one caller could keep an instance that the
                // other then overwrote.
                if (instance == null)
                    instance = new AdapterRegistry();
            }
        // If the constructor threw, instance was never assigned and stays null, and the exception
        // reaches the caller. The next call then tries construction again, rather than returning a
        // half-filled registry.
        return instance;
    }


}
