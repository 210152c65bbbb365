/*
 * Answers the call, call-log, cost-rate, talking-room, wallet and payment requests that register()
 * binds, reading and writing the shared State. Each call configuration stores a new State.Call
 * under a random 12-character token and points both SIP endpoints at StubServer.HOST on port 5060.
 * A user's call logs live in a map keyed by seq: addLog raises callLogLast and callLogChangeSeq
 * before it stores and pushes each log, while deleting or clearing logs raises only the change
 * seq. Cost-rate pages use an iteration token that is the index of the next matching rate.
 * paymentAccess records a payment, and paymentLog later fills in its result, but only for the user
 * who owns it.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import core.comn.type.Done;
import core.comn.type.FailureCode;
import core.comn.type.StringPair;
import core.pmnt.comn.func.PaymentAccess;
import core.pmnt.comn.func.PaymentLog;
import core.pmnt.comn.type.PaymentConfig;
import core.voip.calg.func.ClearAllCallLogs;
import core.voip.calg.func.DeleteUserCallLogs;
import core.voip.calg.func.GetSeqState;
import core.voip.calg.func.RetrieveUserCallLogs;
import core.voip.calg.func.SetCallRate;
import core.voip.calg.func.SetSeenSeq;
import core.voip.calg.type.CallLog;
import core.voip.calg.type.CallLogs;
import core.voip.calg.type.Callee;
import core.voip.calg.type.CalleeResult;
import core.voip.calg.type.Caller;
import core.voip.calg.type.CallerResult;
import core.voip.calg.type.Result;
import core.voip.calg.type.Role;
import core.voip.calg.type.SeqState;
import core.voip.calg.type.Type;
import core.voip.cals.func.AddMemberToTalkingRoom;
import core.voip.cals.func.GetCallConfig;
import core.voip.cals.func.GetTalkingRoomMembers;
import core.voip.cals.func.KickMemberFromTalkingRoom;
import core.voip.cals.type.CallConfiguration;
import core.voip.cals.type.CallType;
import core.voip.cals.type.CallSwitch;
import core.voip.cals.type.TalkingRoomMembers;
import core.voip.cost.func.GetCallCostRates;
import core.voip.cost.func.GetCallCostRatesByCountry;
import core.voip.cost.func.GetCallCostRatesByPrefix;
import core.voip.cost.type.CallCostRates;
import core.voip.cost.type.CostRate;
import core.wllt.func.GetWallet;
import core.wllt.type.Wallet;

import static stubs.server.State.refuse;

/**
 * Stand-in handlers of the messaging server's calls, wallet and payments: call settings pointing
 * at this machine, the per-user call log, call cost rates from the stand-in data file, talking
 * rooms, the wallet balance and the payment access and log records.
 */
final class CallHandlers {
    static final int SIP_PORT = 5060;
    private static final int CALL_TIMEOUT_MILLIS = 60000;
    private static final int PAYMENT_TIMEOUT_SECONDS = 600;

    private final State state;
    private final MessagingServer server;

    CallHandlers(MessagingServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(GetCallConfig.class, this::getCallConfig);
        server.on(GetSeqState.class, (request, get) -> seqState(request.user));
        server.on(RetrieveUserCallLogs.class, this::retrieveUserCallLogs);
        server.on(SetSeenSeq.class, this::setSeenSeq);
        server.on(DeleteUserCallLogs.class, this::deleteUserCallLogs);
        server.on(ClearAllCallLogs.class, this::clearAllCallLogs);
        server.on(SetCallRate.class, this::setCallRate);
        server.on(GetCallCostRates.class, (request, get) -> costRates(null, null, Integer.MAX_VALUE, null));
        server.on(GetCallCostRatesByPrefix.class, (request, get) -> costRates(get.prefix, null, get.limit, null));
        server.on(GetCallCostRatesByCountry.class, (request, get) -> costRates(null, get.country, get.limit, get.iterationToken));
        server.on(GetTalkingRoomMembers.class, (request, get) -> new TalkingRoomMembers(get.RID, new ArrayList<>(room(get.RID).members)));
        server.on(AddMemberToTalkingRoom.class, this::addMemberToTalkingRoom);
        server.on(KickMemberFromTalkingRoom.class, this::kickMemberFromTalkingRoom);
        server.on(GetWallet.class, (request, get) -> new Wallet(request.user.rial));
        server.on(PaymentAccess.class, this::paymentAccess);
        server.on(PaymentLog.class, this::paymentLog);
    }

    /**
     * A new call id and traversal token on the call switch of this machine.
     */
    private CallConfiguration getCallConfig(MessagingServer.Request request, GetCallConfig get) {
        return callConfiguration(request.user.iid, get.type);
    }

    private CallConfiguration callConfiguration(long callerIid, CallType type) {
        State.Call call = new State.Call();
        call.callId = state.token(12);
        call.callerIid = callerIid;
        call.type = String.valueOf(type);
        state.calls.put(call.callId, call);
        CallSwitch callSwitch = new CallSwitch(StubServer.HOST, SIP_PORT, StubServer.HOST, SIP_PORT, call.callId,
                CALL_TIMEOUT_MILLIS, CALL_TIMEOUT_MILLIS, CALL_TIMEOUT_MILLIS, state.token(16));
        return new CallConfiguration(type, callSwitch);
    }

    /**
     * Pushes the callee's apps the configuration of an app-to-app call from the caller, as the
     * caller's GetCallConfig would.
     */
    void pushCall(long callerIid, long calleeIid) {
        synchronized (state) {
            state.push(state.user(calleeIid), callConfiguration(callerIid, CallType.APP_TO_APP), null);
        }
    }

    private static SeqState seqState(State.User user) {
        long first = user.callLogs.isEmpty() ? user.callLogLast + 1 : user.callLogs.firstKey();
        return new SeqState(first, user.callLogSeen, user.callLogLast, user.callLogChangeSeq, false);
    }

    /**
     * The logs with seq in the window of limit seqs ending at lessThan, down to til (both
     * inclusive), newest first; hasMore tells of logs below the window, which the client asks for
     * with lessThan lowered by the limit.
     */
    private CallLogs retrieveUserCallLogs(MessagingServer.Request request, RetrieveUserCallLogs get) {
        State.User user = request.user;
        long top = get.lessThan == null || get.lessThan <= 0 ? user.callLogLast : get.lessThan;
        long bottom = get.til == null ? 0 : get.til;
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        long windowBottom = Math.max(bottom, top - limit + 1);
        List<CallLog> page = new ArrayList<>();
        if (top >= windowBottom) {
            page.addAll(user.callLogs.subMap(windowBottom, true, top, true).descendingMap().values());
        }
        boolean more = windowBottom > bottom && !user.callLogs.subMap(bottom, true, windowBottom, false).isEmpty();
        return new CallLogs(page, more);
    }

    private Done setSeenSeq(MessagingServer.Request request, SetSeenSeq set) {
        State.User user = request.user;
        long seen = Math.min(set.seen == null ? 0 : set.seen, user.callLogLast);
        if (seen > user.callLogSeen) {
            user.callLogSeen = seen;
        }
        return new Done();
    }

    private Done deleteUserCallLogs(MessagingServer.Request request, DeleteUserCallLogs delete) {
        for (Long seq : delete.seq) {
            if (request.user.callLogs.remove(seq) != null) request.user.callLogChangeSeq++;
        }
        return new Done();
    }

    private Done clearAllCallLogs(MessagingServer.Request request, ClearAllCallLogs clear) {
        long upTo = clear.seq == null ? request.user.callLogLast : clear.seq;
        request.user.callLogs.headMap(upTo, true).clear();
        request.user.callLogChangeSeq++;
        return new Done();
    }

    private Done setCallRate(MessagingServer.Request request, SetCallRate set) {
        State.Call call = set.cid == null ? null : state.calls.get(set.cid);
        for (CallLog log : request.user.callLogs.values()) {
            if (call == null && log.VID.equals(set.cid)) {
                call = new State.Call();
                call.callId = log.VID;
                call.callerIid = log.caller.IID;
                call.type = String.valueOf(log.type);
                state.calls.put(call.callId, call);
            }
        }
        if (call == null) {
            throw refuse(FailureCode.NOT_FOUND, "no call " + set.cid);
        }
        if (set.rate == null || set.rate < 0 || set.rate > 5) {
            throw refuse(FailureCode.INVALID_REQUEST, "a rate is 0 to 5");
        }
        call.rate = set.rate;
        call.comment = set.comment;
        return new Done();
    }

    /**
     * The data file's rates, filtered by country, or by the number that a prefix gives ("+" and
     * all), longest prefix first; the iteration token is the count already returned.
     */
    private CallCostRates costRates(String prefix, String country, Integer limit, String token) {
        List<CostRate> matching = new ArrayList<>();
        String number = prefix == null ? null : prefix.replaceFirst("^\\+", "");
        for (CostRate rate : StandInData.costRates()) {
            if (number != null && !number.startsWith(rate.prefixCode)) continue;
            if (country != null && !rate.country.equalsIgnoreCase(country)) continue;
            matching.add(rate);
        }
        if (number != null) matching.sort((first, second) -> second.prefixCode.length() - first.prefixCode.length());
        int from;
        try {
            from = token == null || token.isEmpty() ? 0 : Math.min(Integer.parseInt(token), matching.size());
        } catch (NumberFormatException e) {
            throw refuse(FailureCode.INVALID_REQUEST, "bad iteration token");
        }
        int max = limit == null || limit <= 0 ? 20 : limit;
        int to = (int) Math.min(matching.size(), (long) from + max);
        return new CallCostRates(new ArrayList<>(matching.subList(from, to)), to < matching.size() ? String.valueOf(to) : null);
    }

    private State.TalkingRoom room(String rid) {
        State.TalkingRoom room = rid == null ? null : state.talkingRooms.get(rid);
        if (room == null) {
            throw refuse(FailureCode.NOT_FOUND, "no talking room " + rid);
        }
        if (System.currentTimeMillis() > room.expiresAt) {
            throw refuse(FailureCode.VOIP_ROOM_EXPIRED, "talking room expired");
        }
        return room;
    }

    private Done addMemberToTalkingRoom(MessagingServer.Request request, AddMemberToTalkingRoom add) {
        State.TalkingRoom room = room(add.RID);
        for (Long iid : add.IID) {
            state.user(iid);
            if (!room.members.contains(iid) && room.members.size() >= room.capacity) {
                throw refuse(FailureCode.VOIP_ROOM_MAX_MEMBERS_REACHED, "talking room is full");
            }
            room.members.add(iid);
        }
        return new Done();
    }

    private Done kickMemberFromTalkingRoom(MessagingServer.Request request, KickMemberFromTalkingRoom kick) {
        State.TalkingRoom room = room(kick.RID);
        room.members.removeAll(kick.IID);
        return new Done();
    }

    private PaymentConfig paymentAccess(MessagingServer.Request request, PaymentAccess access) {
        State.Payment payment = new State.Payment();
        payment.paymentId = state.token(10);
        payment.iid = request.user.iid;
        payment.serviceType = String.valueOf(access.serviceType);
        for (StringPair pair : access.serviceParams) {
            payment.params.put(pair.key, pair.value);
        }
        state.payments.put(payment.paymentId, payment);
        return new PaymentConfig(payment.paymentId, HttpStandIns.MERCHANT_ID, PAYMENT_TIMEOUT_SECONDS);
    }

    /**
     * Records the result the app reports; the balance changes only through payments the
     * card-payment stand-in approved.
     */
    private Done paymentLog(MessagingServer.Request request, PaymentLog log) {
        State.Payment payment = log.log == null ? null : state.payments.get(log.log.paymentID);
        if (payment == null || payment.iid != request.user.iid) {
            throw refuse(FailureCode.NOT_FOUND, "no payment " + (log.log == null ? null : log.log.paymentID));
        }
        payment.resultCode = log.log.resultCode;
        payment.resultMsg = log.log.resultMsg;
        payment.userRefNum = log.log.userRefNum;
        payment.merchantRefNum = log.log.merchantRefNum;
        return new Done();
    }

    /**
     * Adds the call logs of a finished call, as the call switch reports it, and pushes each.
     */
    void recordCall(long callerIid, String calleePhone, boolean answered, long durationMillis) {
        synchronized (state) {
            State.User caller = state.user(callerIid);
            State.User callee = state.usersByPhone.get(calleePhone);
            long startedAt = System.currentTimeMillis() - durationMillis;
            String vid = state.token(12);
            Type type = callee == null ? Type.EXTERNAL : Type.INTERNAL;
            Caller from = new Caller(caller.iid, caller.phone, null, null);
            Callee to = callee == null ? new Callee(null, calleePhone) : new Callee(callee.iid, null);
            Long duration = answered ? durationMillis : 0L;
            addLog(caller, new CallLog.Builder().VID(vid).appId(null).role(Role.CALLER).type(type)
                    .result(new Result(answered ? CallerResult.ANSWERED : CallerResult.NOT_ANSWERED, null))
                    .caller(from).callee(to).startedAt(startedAt).duration(duration).price(0L));
            if (callee != null) {
                addLog(callee, new CallLog.Builder().VID(vid).role(Role.CALLEE).type(type)
                        .result(new Result(null, answered ? CalleeResult.ACCEPTED : CalleeResult.MISSED))
                        .caller(from).callee(to).startedAt(startedAt).duration(duration).price(0L));
            }
        }
    }

    private void addLog(State.User user, CallLog.Builder log) {
        user.callLogLast++;
        user.callLogChangeSeq++;
        CallLog built = log.seq(user.callLogLast).changeSeq(user.callLogChangeSeq).build();
        user.callLogs.put(built.seq, built);
        state.push(user, built, null);
    }
}
