/*
 * Registers one handler with the messaging server for each conversation request, and the handlers
 * change conversations held in the shared State. Most of them first look up the conversation and
 * refuse a caller who is not one of its two peers. Each new message gets the list size plus one as
 * its seq, so seq s is stored at index s - 1. For each peer, first marks the deleted prefix, and
 * received and seen only ever grow.
 */
package stubs.server;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import core.comn.type.Author;
import core.comn.type.Channel;
import core.comn.type.Done;
import core.comn.type.FailureCode;
import core.comn.type.ForwardInfo;
import core.comn.type.MessageRef;
import core.comn.type.User;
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
import core.conv.type.Conv;
import core.conv.type.Convs;
import core.conv.type.DFConfirmed;
import core.conv.type.DFDestroyed;
import core.conv.type.DFDoKeyPart;
import core.conv.type.DFFieldParams;
import core.conv.type.DFPeer;
import core.conv.type.DFState;
import core.conv.type.Msg;
import core.conv.type.MsgInfo;
import core.conv.type.Msgs;
import core.conv.type.Peer;
import core.conv.type.PeerSeq;
import core.conv.type.PeerSetting;
import core.conv.type.Recv;
import core.conv.type.Seen;
import core.conv.type.TLQuery;
import core.conv.type.UserStatus;

import static stubs.server.State.refuse;

/**
 * Stand-in handlers of the messaging server's one-to-one conversations: opening, sending with a
 * contiguous seq per conversation and a push to the peer, receipts, history paging, deletion,
 * peer settings, forwarding, typing relay and the secret-chat key exchange relay.
 */
final class ConversationHandlers {
    private final State state;
    private final MessagingServer server;

    ConversationHandlers(MessagingServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(NewConv.class, this::newConv);
        server.on(GetConv.class, (request, get) -> conv(conv(request, get.CID)));
        server.on(GetConvs.class, this::getConvs);
        server.on(SendMsg.class, this::sendMsg);
        server.on(RecvMsg.class, (request, recv) -> receipt(request, recv.CID, recv.seq, false));
        server.on(SeenMsg.class, (request, seen) -> receipt(request, seen.CID, seen.seq, true));
        server.on(GetMsgTL.class, this::getMsgTL);
        server.on(DelConv.class, this::delConv);
        server.on(DelMsg.class, this::delMsg);
        server.on(SetPeerSetting.class, this::setPeerSetting);
        server.on(GetPeerSetting.class, this::getPeerSetting);
        server.on(ForwardMsg.class, this::forwardMsg);
        server.on(SendUserStatus.class, this::sendUserStatus);
        server.on(DFGetFieldParams.class, this::dfGetFieldParams);
        server.on(DFSetKeyParam.class, this::dfSetKeyParam);
        server.on(DFConfirmKeyPart.class, this::dfConfirmKeyPart);
        server.on(DFClean.class, this::dfClean);
    }

    static Conv conv(State.Conv conv) {
        return new Conv(conv.cid, (long) conv.msgs.size(), conv.lastTimestamp, peer(conv.starter), peer(conv.follower), conv.df);
    }

    private static Peer peer(State.Peer peer) {
        return new Peer(peer.iid, new PeerSeq(peer.first, peer.received, peer.seen), peer.setting);
    }

    /**
     * The conversation, which the caller must be a peer of.
     */
    private State.Conv conv(MessagingServer.Request request, Long cid) {
        State.Conv conv = cid == null ? null : state.convs.get(cid);
        if (conv == null || conv.peer(request.user.iid) == null) {
            throw refuse(FailureCode.CONVERSATION_NOT_EXISTS, "no conversation " + cid);
        }
        return conv;
    }

    Conv newConv(MessagingServer.Request request, NewConv open) {
        long me = request.user.iid;
        if (open.starterIID != null && open.starterIID != me) {
            throw refuse(FailureCode.FORBIDDEN_REQUEST, "the starter must be the caller");
        }
        State.User other = state.user(open.followerIID);
        for (State.Conv conv : state.convs.values()) {
            if (conv.peer(me) != null && conv.peer(other.iid) != null && (me != other.iid || conv.starter.iid == conv.follower.iid)) {
                return conv(conv);
            }
        }
        State.Conv conv = new State.Conv();
        conv.cid = state.newId();
        conv.starter = new State.Peer(me);
        conv.follower = new State.Peer(other.iid);
        conv.lastTimestamp = System.currentTimeMillis();
        state.convs.put(conv.cid, conv);
        return conv(conv);
    }

    /**
     * The caller's conversations changed after timeFilter, oldest change first; the iteration token
     * is the count already returned.
     */
    private Convs getConvs(MessagingServer.Request request, GetConvs get) {
        List<State.Conv> mine = new ArrayList<>();
        for (State.Conv conv : state.convs.values()) {
            if (conv.peer(request.user.iid) != null && (get.timeFilter == null || conv.lastTimestamp > get.timeFilter)) {
                mine.add(conv);
            }
        }
        mine.sort(Comparator.comparingLong((State.Conv c) -> c.lastTimestamp).thenComparingLong(c -> c.cid));
        int from = get.iterationToken == null ? 0 : (int) Math.min(get.iterationToken, mine.size());
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        List<Conv> page = new ArrayList<>();
        for (int i = from; i < mine.size() && page.size() < limit; i++) {
            page.add(conv(mine.get(i)));
        }
        long next = from + page.size();
        return new Convs(page, next < mine.size(), System.currentTimeMillis(), next);
    }

    private boolean blocked(State.Conv conv) {
        return Boolean.TRUE.equals(conv.starter.setting.blockState) || Boolean.TRUE.equals(conv.follower.setting.blockState);
    }

    /**
     * Stores a message with the next seq of the conversation and pushes it to the peer's apps and
     * the sender's other apps.
     */
    private Msg append(MessagingServer.Request request, State.Conv conv, MsgInfo sent, okio.ByteString body, ForwardInfo forward) {
        long me = request.user.iid;
        if (blocked(conv)) {
            throw refuse(FailureCode.CONVERSATION_IS_BLOCKED, "conversation is blocked");
        }
        long now = System.currentTimeMillis();
        long seq = conv.msgs.size() + 1;
        State.Peer other = conv.other(me);
        MsgInfo info = new MsgInfo(conv.cid, me, other.iid, now, seq, sent.type, sent.appScopeID, forward, sent.securityInfo);
        Msg msg = new Msg(info, body == null ? okio.ByteString.EMPTY : body);
        conv.msgs.add(msg);
        conv.lastTimestamp = now;
        State.Peer self = conv.peer(me);
        self.received = Math.max(self.received, seq);
        self.seen = Math.max(self.seen, seq);
        request.user.lastActivity = now;
        if (other.iid != me) {
            state.push(state.user(other.iid), msg, null);
        }
        state.push(request.user, msg, request.app);
        return msg;
    }

    private Msg resent(State.Conv conv, long sender, Long appScopeID) {
        if (appScopeID == null) return null;
        for (Msg msg : conv.msgs) {
            if (msg.msgInfo.senderIID == sender && appScopeID.equals(msg.msgInfo.appScopeID)) return msg;
        }
        return null;
    }

    MsgInfo sendMsg(MessagingServer.Request request, SendMsg send) {
        State.Conv conv = conv(request, send.msgInfo.CID);
        if (Boolean.TRUE.equals(send.resend)) {
            Msg earlier = resent(conv, request.user.iid, send.msgInfo.appScopeID);
            if (earlier != null) return earlier.msgInfo;
        }
        return append(request, conv, send.msgInfo, send.msgBody, send.msgInfo.forwardInfo).msgInfo;
    }

    Done receipt(MessagingServer.Request request, Long cid, Long seq, boolean seen) {
        State.Conv conv = conv(request, cid);
        long me = request.user.iid;
        long upTo = Math.min(seq == null ? 0 : seq, conv.msgs.size());
        State.Peer self = conv.peer(me);
        self.received = Math.max(self.received, upTo);
        if (seen) {
            self.seen = Math.max(self.seen, upTo);
        }
        long other = conv.other(me).iid;
        com.squareup.wire.Message receipt = seen ? new Seen(conv.cid, me, other, upTo) : new Recv(conv.cid, me, other, upTo);
        if (other != me) {
            state.push(state.user(other), receipt, null);
        }
        state.push(request.user, receipt, request.app);
        return new Done();
    }

    /**
     * FORWARD pages up from seq, BACKWARD down from seq, FLASHBACK around it; both bounds and the
     * part the caller deleted limit the range, and isBOT / isEOT say whether the page reaches
     * its oldest / newest end.
     */
    private Msgs getMsgTL(MessagingServer.Request request, GetMsgTL get) {
        State.Conv conv = conv(request, get.CID);
        State.Peer self = conv.peer(request.user.iid);
        long low = Math.max(self.first + 1, get.topBoundSeq == null || get.topBoundSeq <= 0 ? 1 : get.topBoundSeq);
        long high = conv.msgs.size();
        if (get.downBoundSeq != null && get.downBoundSeq > 0) high = Math.min(high, get.downBoundSeq);
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        long seq = get.seq == null ? high : get.seq;
        long from;
        long to;
        if (get.query == TLQuery.FORWARD) {
            from = Math.max(seq, low);
            to = Math.min(high, from + limit - 1);
        } else if (get.query == TLQuery.BACKWARD) {
            to = Math.min(seq, high);
            from = Math.max(low, to - limit + 1);
        } else {
            from = Math.max(low, seq - limit / 2);
            to = Math.min(high, from + limit - 1);
        }
        List<Msg> page = new ArrayList<>();
        for (long s = from; s <= to; s++) {
            if (!self.deleted.contains(s)) page.add(conv.msgs.get((int) s - 1));
        }
        return new Msgs(page, to >= high, from <= low);
    }

    private Done delConv(MessagingServer.Request request, DelConv delete) {
        State.Conv conv = conv(request, delete.CID);
        State.Peer self = conv.peer(request.user.iid);
        long upTo = Math.min(delete.seq == null ? conv.msgs.size() : delete.seq, conv.msgs.size());
        self.first = Math.max(self.first, upTo);
        self.received = Math.max(self.received, upTo);
        self.seen = Math.max(self.seen, upTo);
        return new Done();
    }

    private Done delMsg(MessagingServer.Request request, DelMsg delete) {
        State.Conv conv = conv(request, delete.CID);
        if (delete.seqFrom == null || delete.seqTo == null || delete.seqFrom < 1 || delete.seqTo < delete.seqFrom
                || delete.seqTo > conv.msgs.size()) {
            throw refuse(FailureCode.MESSAGE_NOT_EXISTS, "no messages " + delete.seqFrom + ".." + delete.seqTo);
        }
        State.Peer self = conv.peer(request.user.iid);
        for (long s = delete.seqFrom; s <= delete.seqTo; s++) {
            self.deleted.add(s);
        }
        return new Done();
    }

    private Done setPeerSetting(MessagingServer.Request request, SetPeerSetting set) {
        State.Conv conv = conv(request, set.CID);
        PeerSetting old = conv.peer(request.user.iid).setting;
        PeerSetting given = set.peerSetting;
        conv.peer(request.user.iid).setting = new PeerSetting(
                given.blockState != null ? given.blockState : old.blockState,
                given.muteState != null ? given.muteState : old.muteState,
                given.bucket != null ? given.bucket : old.bucket);
        state.push(request.user, conv(conv), request.app);
        return new Done();
    }

    private PeerSetting getPeerSetting(MessagingServer.Request request, GetPeerSetting get) {
        State.Conv conv = conv(request, get.CID);
        State.Peer peer = conv.peer(get.IID == null ? request.user.iid : get.IID);
        if (peer == null) {
            throw refuse(FailureCode.USER_NOT_EXISTS, "not a peer: " + get.IID);
        }
        return peer.setting;
    }

    /**
     * Copies a message of a conversation, group or channel the caller can read into the target
     * conversation, with forward info naming its author and origin.
     */
    private Msg forwardMsg(MessagingServer.Request request, ForwardMsg forward) {
        State.Conv conv = conv(request, forward.CID);
        Forwarded source = forwarded(state, request, forward.source);
        if (Boolean.TRUE.equals(forward.resend)) {
            Msg earlier = resent(conv, request.user.iid, forward.appScopeID);
            if (earlier != null) return earlier;
        }
        MsgInfo sent = new MsgInfo(conv.cid, request.user.iid, 0L, 0L, null, source.type, forward.appScopeID, null, null);
        return append(request, conv, sent, source.body, source.forwardInfo);
    }

    /**
     * A message named by a MessageRef, with the forward info that a copy of it carries.
     */
    static final class Forwarded {
        core.comn.type.MsgType type;
        okio.ByteString body;
        ForwardInfo forwardInfo;
    }

    static Forwarded forwarded(State state, MessagingServer.Request request, MessageRef ref) {
        Forwarded result = new Forwarded();
        long seq = ref.seq == null ? 0 : ref.seq;
        if (ref.timeline != null && ref.timeline.conversation != null) {
            State.Conv conv = state.convs.get(ref.timeline.conversation.CID);
            State.Peer self = conv == null ? null : conv.peer(request.user.iid);
            if (self == null || seq <= self.first || seq > conv.msgs.size()) {
                throw refuse(FailureCode.MESSAGE_NOT_EXISTS, "no message " + seq);
            }
            Msg msg = conv.msgs.get((int) seq - 1);
            result.type = msg.msgInfo.type;
            result.body = msg.msgBody;
            if (msg.msgInfo.forwardInfo != null) {
                result.forwardInfo = msg.msgInfo.forwardInfo.newBuilder().source(ref).build();
            } else {
                State.User author = state.user(msg.msgInfo.senderIID);
                result.forwardInfo = new ForwardInfo(new Author(author.nickname == null ? "" : author.nickname,
                        new User(author.iid), null), ref, null, false, ref);
            }
            return result;
        }
        Long bid = ref.timeline == null ? null : ref.timeline.channel != null ? ref.timeline.channel.BID
                : ref.timeline.group != null ? ref.timeline.group.BID : null;
        State.Board board = bid == null ? null : state.boards.get(bid);
        if (board == null || !BoardHandlers.readable(board, request.user.iid) || seq < 1 || seq > board.msgs.size()) {
            throw refuse(FailureCode.MESSAGE_NOT_EXISTS, "no message " + seq);
        }
        core.bord.type.Msg msg = board.msgs.get((int) seq - 1);
        board.forwards.merge(seq, 1, Integer::sum);
        result.type = msg.msgInfo.type;
        result.body = msg.msgBody;
        boolean channel = board.type == core.bord.type.BoardType.CHANNEL;
        if (msg.msgInfo.forwardInfo != null) {
            result.forwardInfo = msg.msgInfo.forwardInfo.newBuilder().source(ref)
                    .hasPassedChannel(channel || Boolean.TRUE.equals(msg.msgInfo.forwardInfo.hasPassedChannel)).build();
        } else if (channel) {
            result.forwardInfo = new ForwardInfo(new Author(board.info.name, null, new Channel(board.bid)), ref,
                    new core.comn.type.FirstChannel(new Channel(board.bid), seq), true, ref);
        } else {
            State.User author = state.user(msg.msgInfo.publisherIID);
            result.forwardInfo = new ForwardInfo(new Author(author.nickname == null ? "" : author.nickname,
                    new User(author.iid), null), ref, null, false, ref);
        }
        return result;
    }

    private Done sendUserStatus(MessagingServer.Request request, SendUserStatus send) {
        UserStatus status = send.userStatus;
        State.Conv conv = conv(request, status.CID);
        long other = conv.other(request.user.iid).iid;
        if (other != request.user.iid && !blocked(conv)) {
            state.push(state.user(other), status.newBuilder().senderIID(request.user.iid).recipientIID(other).build(), null);
        }
        return new Done();
    }

    private DFFieldParams dfGetFieldParams(MessagingServer.Request request, DFGetFieldParams get) {
        State.Conv conv = conv(request, get.CID);
        if (conv.df == null) {
            BigInteger p = BigInteger.probablePrime(512, state.random);
            conv.df = new DFFieldParams(DFState.WAITING_FOR_STARTER_KEY_PART, p.toString(), "2", 60,
                    new DFPeer(conv.starter.iid, null, null), new DFPeer(conv.follower.iid, null, null), null);
        }
        return conv.df;
    }

    /**
     * Takes the caller's key part, as the starter when it names itself so and no starter part is
     * held yet, else as the follower, and passes the parameters on to the other peer.
     */
    DFFieldParams dfSetKeyParam(MessagingServer.Request request, DFSetKeyParam set) {
        State.Conv conv = conv(request, set.CID);
        DFFieldParams df = dfGetFieldParams(request, new DFGetFieldParams(conv.cid));
        DFFieldParams given = set.dFFieldParams;
        long me = request.user.iid;
        if (given.starter != null && given.starter.keyPart != null && given.starter.IID == me && df.starter.keyPart == null) {
            df = df.newBuilder().starter(new DFPeer(me, request.app.appId, given.starter.keyPart))
                    .follower(new DFPeer(conv.other(me).iid, null, null))
                    .state(DFState.WAITING_FOR_FOLLOWER_KEY_PART).build();
        } else if (given.follower != null && given.follower.keyPart != null && given.follower.IID == me && df.follower.IID == me) {
            if (df.starter.keyPart == null) {
                throw refuse(FailureCode.DF_STATE_NOT_EXIST, "the starter has not sent its key part");
            }
            df = df.newBuilder().follower(new DFPeer(me, request.app.appId, given.follower.keyPart))
                    .state(DFState.WAITING_FOR_STARTER_KEY_PART_CONFIRMATION).build();
        } else {
            throw refuse(FailureCode.DF_INVALID_PARAMS, "no key part of the caller");
        }
        conv.df = df;
        state.push(state.user(conv.other(me).iid), new DFDoKeyPart(conv.cid, df), null);
        return df;
    }

    private DFFieldParams dfConfirmKeyPart(MessagingServer.Request request, DFConfirmKeyPart confirm) {
        State.Conv conv = conv(request, confirm.CID);
        if (conv.df == null || conv.df.state != DFState.WAITING_FOR_STARTER_KEY_PART_CONFIRMATION) {
            throw refuse(FailureCode.DF_STATE_NOT_EXIST, "nothing to confirm");
        }
        if (request.user.iid != conv.df.starter.IID) {
            throw refuse(FailureCode.DF_PERMISSION_DENIED, "only the starter confirms");
        }
        conv.df = conv.df.newBuilder().state(DFState.KEY_PART_EXCHANGED).lastSecureTouch(System.currentTimeMillis()).build();
        state.push(state.user(conv.other(request.user.iid).iid), new DFConfirmed(conv.cid, conv.df), null);
        return conv.df;
    }

    private Done dfClean(MessagingServer.Request request, DFClean clean) {
        State.Conv conv = conv(request, clean.CID);
        conv.df = null;
        state.push(state.user(conv.other(request.user.iid).iid), new DFDestroyed(conv.cid), null);
        state.push(request.user, new DFDestroyed(conv.cid), request.app);
        return new Done();
    }
}
