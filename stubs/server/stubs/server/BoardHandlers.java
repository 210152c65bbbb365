package stubs.server;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.pjsip_status_code;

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
import core.bord.type.BoardMeta;
import core.bord.type.BoardSeq;
import core.bord.type.BoardStat;
import core.bord.type.BoardState;
import core.bord.type.BoardType;
import core.bord.type.ChangeInfo;
import core.bord.type.Changed;
import core.bord.type.ChangedInfo;
import core.bord.type.DeleteInfo;
import core.bord.type.DeletedInfo;
import core.bord.type.EditInfo;
import core.bord.type.EditedInfo;
import core.bord.type.GroupLink;
import core.bord.type.Invited;
import core.bord.type.InvitedBoards;
import core.bord.type.LapsedSubscription;
import core.bord.type.LapsedSubscriptions;
import core.bord.type.MembersPermissions;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.bord.type.Msgs;
import core.bord.type.MyInvited;
import core.bord.type.MyInviteds;
import core.bord.type.Subscriber;
import core.bord.type.SubscriberChange;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.bord.type.SubscriberSetting;
import core.bord.type.SubscriberState;
import core.bord.type.Subscribers;
import core.bord.type.SubscribersChanges;
import core.bord.type.Subscription;
import core.bord.type.SubscriptionType;
import core.bord.type.Subscriptions;
import core.bord.type.TLQuery;
import core.comn.type.ActionMsg;
import core.comn.type.ActionType;
import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.comn.type.Done;
import core.comn.type.FailureCode;
import core.comn.type.GroupTalking;
import core.comn.type.MessageChangePermission;
import core.comn.type.MessageChangePermissions;
import core.comn.type.MessageDeletePermission;
import core.comn.type.MessageEditPermission;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.MutePolicy;
import core.comn.type.MuteState;
import core.mems.type.InboxMsg;
import core.mems.type.InboxMsgAccept;
import core.mems.type.InboxMsgIgnore;
import core.mems.type.InboxMsgInvitation;
import core.mems.type.InboxMsgType;
import core.misc.func.ReportSpam;
import core.stat.func.GetMessagesStatByTimeline;
import core.stat.func.SetMessageInteractionByTimeline;
import core.stat.type.MessageRef;
import core.stat.type.MessageRefByInteraction;
import core.stat.type.MessageStat;
import core.stat.type.MessageStatBySeq;
import core.stat.type.MessagesStatByTimeline;

import static stubs.server.State.refuse;

/**
 * Stand-in handlers of the messaging server's groups and channels: creation and settings,
 * membership with role checks, subscriber lists and their change log, publishing with a contiguous
 * seq per board and fan-out to the joined members, timelines, edits and deletions, read state,
 * group links, talking rooms, view statistics and spam reports.
 */
final class BoardHandlers {
    private static final int BOARD_LIMIT = 500;
    private static final long CHANGE_WINDOW_SECONDS = 48 * 3600;
    private static final int SHAKE_WINDOW_MILLIS = 30000;

    private final State state;
    private final MessagingServer server;

    BoardHandlers(MessagingServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(CreateBoard.class, this::createBoard);
        server.on(RetrieveBoard.class, this::retrieveBoard);
        server.on(DoBoardInfo.class, this::doBoardInfo);
        server.on(SetBoardConf.class, this::setBoardConf);
        server.on(SetMembersPermissions.class, this::setMembersPermissions);
        server.on(CloseBoard.class, (request, close) -> setBoardState(request, close.BID, BoardState.CLOSE));
        server.on(ReopenBoard.class, (request, reopen) -> setBoardState(request, reopen.BID, BoardState.OPEN));
        server.on(Delete.class, (request, delete) -> setBoardState(request, delete.BID, BoardState.DESTROYED));
        server.on(SetBoardPID.class, (request, set) -> setPublicId(request, set.BID, null, set.newPID));
        server.on(ChangeBoardPID.class, (request, change) -> setPublicId(request, change.BID, change.currentPID, change.newPID));
        server.on(RemoveBoardPID.class, (request, remove) -> setPublicId(request, remove.BID, remove.currentPID, null));
        server.on(Invite.class, this::invite);
        server.on(Accept.class, this::accept);
        server.on(Subscribe.class, this::subscribe);
        server.on(JoinByGroupLink.class, this::joinByGroupLink);
        server.on(Ignore.class, this::ignore);
        server.on(Leave.class, (request, leave) -> leave(request, leave.BID));
        server.on(UnSubscribe.class, (request, leave) -> leave(request, leave.BID));
        server.on(Kick.class, this::kick);
        server.on(Promote.class, (request, promote) -> setRole(request, promote.BID, promote.IID, SubscriberRole.ADMIN));
        server.on(Demote.class, (request, demote) -> setRole(request, demote.BID, demote.IID, SubscriberRole.MEMBER));
        server.on(SubscribeAndPromote.class, this::subscribeAndPromote);
        server.on(RetrieveSubscriber.class, this::retrieveSubscriber);
        server.on(RetrieveSubscribers.class, (request, get) -> subscribers(request, get.BID, get.limit, get.iterationToken, false));
        server.on(RetrieveModerators.class, (request, get) -> subscribers(request, get.BID, get.limit, get.iterationToken, true));
        server.on(RetrieveSubscribersChanges.class, this::retrieveSubscribersChanges);
        server.on(RetrieveMyInviteds.class, this::retrieveMyInviteds);
        server.on(RetrieveInvitedBoards.class, this::retrieveInvitedBoards);
        server.on(RetrieveLapsedSubscriptionsByIteration.class, this::retrieveLapsedSubscriptions);
        server.on(RetrieveSubscriptions.class, this::retrieveSubscriptions);
        server.on(PublishMsg.class, this::publishMsg);
        server.on(ForwardMsg.class, this::forwardMsg);
        server.on(PublishTalkingRoom.class, this::publishTalkingRoom);
        server.on(RetrieveMsgTL.class, this::retrieveMsgTL);
        server.on(RetrieveLastMsgTL.class, this::retrieveLastMsgTL);
        server.on(FlashbackMsgTL.class, this::flashbackMsgTL);
        server.on(RetrieveMsg.class, this::retrieveMsg);
        server.on(EditMsg.class, this::editMsg);
        server.on(DeleteMsg.class, this::deleteMsg);
        server.on(RetrieveChangedMessages.class, this::retrieveChangedMessages);
        server.on(GetMessageChangePermission.class, this::getMessageChangePermission);
        server.on(SetSubscriberSeq.class, this::setSubscriberSeq);
        server.on(SetSubscriberSetting.class, this::setSubscriberSetting);
        server.on(SendSubscriberStatus.class, this::sendSubscriberStatus);
        server.on(CreateGroupLink.class, (request, create) -> groupLink(request, create.BID, true));
        server.on(GetGroupLink.class, (request, get) -> groupLink(request, get.BID, false));
        server.on(GetGroupLinkByShake.class, this::groupLinkByShake);
        server.on(GetMessagesStatByTimeline.class, this::getMessagesStat);
        server.on(SetMessageInteractionByTimeline.class, this::setMessageInteraction);
        server.on(ReportSpam.class, this::reportSpam);
    }

    // ---- views ----

    static Board board(State.Board board, State.Subscriber self) {
        BoardSeq seq = new BoardSeq((long) board.msgs.size(), self == null ? 0L : self.received, self == null ? 0L : self.seen);
        BoardMeta meta = new BoardMeta(board.count(SubscriberState.JOINED),
                board.count(SubscriberState.JOINED, SubscriberRole.LEADER, SubscriberRole.ADMIN),
                board.count(SubscriberState.INVITED), board.changes.size());
        BoardConf conf = new BoardConf(board.discoverable, board.subscriptionType, board.lockedContent, board.capacity,
                board.state, board.type);
        return new Board(board.bid, board.publicId, board.lastUpdate, seq, board.info, meta, conf, board.permissions,
                null, board.lastChange);
    }

    private static SubscriberSetting setting(State.Subscriber s) {
        return s.setting != null ? s.setting : new SubscriberSetting(new MuteState(MutePolicy.UNMUTE, null), null);
    }

    static Subscription subscription(State.Board board, State.Subscriber s) {
        return new Subscription(board(board, s), s.role, s.state, new SubscriberSeq(s.first, s.received, s.seen),
                setting(s), s.subscribeAt);
    }

    /**
     * Members and invitees read a board past their first seq; anyone may read a board that is free
     * to follow.
     */
    static boolean readable(State.Board board, long iid) {
        State.Subscriber s = board.subscribers.get(iid);
        return s != null && (s.state == SubscriberState.JOINED || s.state == SubscriberState.INVITED)
                || board.subscriptionType == SubscriptionType.FREE_TO_FOLLOW;
    }

    private static long firstReadable(State.Board board, long iid) {
        State.Subscriber s = board.subscribers.get(iid);
        return s != null && s.state == SubscriberState.JOINED ? s.first + 1 : 1;
    }

    // ---- lookups and checks ----

    private State.Board board(Long bid) {
        State.Board board = bid == null ? null : state.boards.get(bid);
        if (board == null) {
            throw refuse(FailureCode.BOARD_NOT_EXISTS, "no board " + bid);
        }
        if (board.state == BoardState.DESTROYED) {
            throw refuse(FailureCode.BOARD_WAS_DESTROYED, "board " + bid + " was deleted");
        }
        return board;
    }

    private State.Subscriber joined(State.Board board, long iid) {
        State.Subscriber s = board.subscribers.get(iid);
        if (s == null || s.state != SubscriberState.JOINED) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "not a member of board " + board.bid);
        }
        return s;
    }

    private static boolean admin(State.Subscriber s) {
        return s.role == SubscriberRole.LEADER || s.role == SubscriberRole.ADMIN;
    }

    private State.Subscriber admin(State.Board board, long iid) {
        State.Subscriber s = joined(board, iid);
        if (!admin(s)) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "not an admin of board " + board.bid);
        }
        return s;
    }

    private static int rank(SubscriberRole role) {
        return role == SubscriberRole.LEADER ? 3 : role == SubscriberRole.ADMIN ? 2 : role == SubscriberRole.MODERATOR ? 1 : 0;
    }

    /**
     * Records a membership change in the board's change log.
     */
    private void changed(State.Board board, State.Subscriber s) {
        board.changes.add(new State.Change(s.iid, s.role, s.state, board.changes.size() + 1));
        board.lastUpdate = System.currentTimeMillis();
    }

    private void pushToMembers(State.Board board, Message message, State.App except) {
        for (State.Subscriber s : board.subscribers.values()) {
            if (s.state == SubscriberState.JOINED && state.users.containsKey(s.iid)) {
                state.push(state.users.get(s.iid), message, except);
            }
        }
    }

    private void boardChanged(MessagingServer.Request request, State.Board board) {
        board.lastUpdate = System.currentTimeMillis();
        for (State.Subscriber s : board.subscribers.values()) {
            if (s.state == SubscriberState.JOINED && state.users.containsKey(s.iid)) {
                state.push(state.users.get(s.iid), board(board, s), request.app);
            }
        }
    }

    private void statChanged(State.Board board) {
        pushToMembers(board, new BoardStat(board.bid, board(board, null).meta), null);
    }

    /**
     * Publishes a group's membership change to its timeline as an ACTION message of the member who
     * made it: the subject acted (invited, left, kicked), the object is the member it concerns.
     */
    private void action(MessagingServer.Request request, State.Board board, State.Subscriber s, ActionType type, long object, long subject) {
        if (board.type == BoardType.GROUP) {
            ActionMsg action = new ActionMsg(type, object, subject, null);
            publish(request, board, s, MsgType.ACTION, null, null,
                    okio.ByteString.of(new MsgBody.Builder().actionMsg(action).build().encode()));
        }
    }

    // ---- creation and settings ----

    Board createBoard(MessagingServer.Request request, CreateBoard create) {
        long me = request.user.iid;
        int owned = 0;
        for (State.Board board : state.boards.values()) {
            if (board.creator == me && create.requestID != null && create.requestID == board.requestId) {
                return board(board, board.subscribers.get(me));
            }
            if (board.creator == me && board.state != BoardState.DESTROYED) owned++;
        }
        if (owned >= BOARD_LIMIT) {
            throw refuse(FailureCode.BOARD_LIMIT_REACHED, "too many boards");
        }
        if (create.type == null || create.info == null || create.info.name == null || create.info.name.trim().isEmpty()) {
            throw refuse(FailureCode.INVALID_REQUEST, "a board needs a type and a name");
        }
        if (create.PID != null) {
            state.checkNewPublicId(create.PID);
        }
        long now = System.currentTimeMillis();
        State.Board board = new State.Board();
        board.bid = state.newId();
        board.creator = me;
        board.requestId = create.requestID == null ? 0 : create.requestID;
        board.publicId = create.PID;
        board.type = create.type;
        board.info = create.info;
        board.discoverable = Boolean.TRUE.equals(create.isDiscoverable);
        board.lockedContent = Boolean.TRUE.equals(create.lockedContent);
        boolean channel = create.type == BoardType.CHANNEL;
        board.subscriptionType = channel ? SubscriptionType.FREE_TO_FOLLOW : SubscriptionType.INVITATION_BASED;
        board.capacity = channel ? 100000 : 5000;
        board.permissions = channel ? new MembersPermissions(false, false, false, false)
                : new MembersPermissions(true, false, true, false);
        board.createdAt = now;
        board.lastUpdate = now;
        board.lastChange = now;
        State.Subscriber leader = new State.Subscriber(me);
        leader.role = SubscriberRole.LEADER;
        leader.state = SubscriberState.JOINED;
        leader.subscribeAt = now;
        board.subscribers.put(me, leader);
        changed(board, leader);
        state.boards.put(board.bid, board);
        state.push(request.user, subscription(board, leader), request.app);
        return board(board, leader);
    }

    private Board retrieveBoard(MessagingServer.Request request, RetrieveBoard get) {
        State.Board found = null;
        if (get.BID != null) {
            found = state.boards.get(get.BID);
        } else if (get.PID != null) {
            state.publicIdLookups.add(get.PID);
            for (State.Board board : state.boards.values()) {
                if (get.PID.equalsIgnoreCase(board.publicId)) found = board;
            }
        } else if (get.GID != null) {
            Long bid = state.groupLinks.get(get.GID);
            found = bid == null ? null : state.boards.get(bid);
        }
        if (found == null) {
            throw refuse(FailureCode.BOARD_NOT_EXISTS, "no such board");
        }
        return board(found, found.subscribers.get(request.user.iid));
    }

    private static String apply(DoVerb verb, String value, String old) {
        return verb == DoVerb.SET ? value : verb == DoVerb.DEL ? null : old;
    }

    private BoardInfo doBoardInfo(MessagingServer.Request request, DoBoardInfo info) {
        State.Board board = board(info.BID);
        if (info.doType == DoType.QRY) {
            if (!readable(board, request.user.iid)) {
                throw refuse(FailureCode.USER_NOT_ALLOWED, "not readable");
            }
            return board.info;
        }
        State.Subscriber s = joined(board, request.user.iid);
        if (!admin(s) && !(board.type == BoardType.GROUP && Boolean.TRUE.equals(board.permissions.edit))) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not change the board's info");
        }
        BoardInfo old = board.info;
        String name = apply(info.doName, info.name, old.name);
        if (name == null || name.trim().isEmpty()) {
            throw refuse(FailureCode.INVALID_REQUEST, "a board needs a name");
        }
        List<String> tags = info.doTags == DoVerb.SET ? info.tags : info.doTags == DoVerb.DEL ? new ArrayList<>() : old.tags;
        board.info = new BoardInfo(name, apply(info.doDesc, info.desc, old.description), apply(info.doAvatar, info.avatar, old.avatar),
                apply(info.doCover, info.cover, old.cover), apply(info.doCategory, info.category, old.category), tags);
        boardChanged(request, board);
        return board.info;
    }

    private Done setBoardConf(MessagingServer.Request request, SetBoardConf set) {
        State.Board board = board(set.BID);
        admin(board, request.user.iid);
        if (set.lockedContent != null) board.lockedContent = set.lockedContent;
        if (set.isDiscoverable != null) board.discoverable = set.isDiscoverable;
        boardChanged(request, board);
        return new Done();
    }

    private Done setMembersPermissions(MessagingServer.Request request, SetMembersPermissions set) {
        State.Board board = board(set.BID);
        admin(board, request.user.iid);
        board.permissions = set.permissions;
        boardChanged(request, board);
        return new Done();
    }

    private Done setBoardState(MessagingServer.Request request, Long bid, BoardState target) {
        State.Board board = board(bid);
        State.Subscriber s = joined(board, request.user.iid);
        if (s.role != SubscriberRole.LEADER) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "only the leader may do this");
        }
        board.state = target;
        boardChanged(request, board);
        return new Done();
    }

    private Done setPublicId(MessagingServer.Request request, Long bid, String current, String next) {
        State.Board board = board(bid);
        admin(board, request.user.iid);
        if (current != null && !current.equalsIgnoreCase(board.publicId)) {
            throw refuse(FailureCode.INVALID_REQUEST, "the board's public id is not " + current);
        }
        if (next != null && !next.equalsIgnoreCase(board.publicId)) {
            state.checkNewPublicId(next);
        }
        board.publicId = next;
        boardChanged(request, board);
        return new Done();
    }

    // ---- membership ----

    Done invite(MessagingServer.Request request, Invite invite) {
        State.Board board = board(invite.BID);
        State.Subscriber inviter = joined(board, request.user.iid);
        if (!admin(inviter) && !(board.type == BoardType.GROUP && Boolean.TRUE.equals(board.permissions.invite))) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not invite");
        }
        State.User invitee = state.user(invite.IID);
        State.Subscriber s = board.subscribers.get(invitee.iid);
        if (s != null && s.state == SubscriberState.JOINED) {
            throw refuse(FailureCode.USER_ALREADY_JOINED, "already a member");
        }
        if (board.count(SubscriberState.JOINED) + board.count(SubscriberState.INVITED) >= board.capacity) {
            throw refuse(FailureCode.BOARD_MEMBER_LIMIT_REACHED, "board is full");
        }
        if (s == null) {
            s = new State.Subscriber(invitee.iid);
            board.subscribers.put(invitee.iid, s);
        }
        s.state = SubscriberState.INVITED;
        s.role = SubscriberRole.MEMBER;
        s.inviter = request.user.iid;
        s.lastMsgs = invite.lastMsgs == null ? 0 : invite.lastMsgs;
        changed(board, s);
        Invited invited = new Invited(board.bid, invitee.iid, request.user.iid);
        state.push(invitee, invited, null);
        state.inbox(invitee, new InboxMsg.Builder().type(InboxMsgType.INVITATION).invitation(new InboxMsgInvitation(invited)), null);
        statChanged(board);
        return new Done();
    }

    /**
     * Makes the caller a joined member, seeing the board after the given first seq; a group shows
     * the join as the inviter's action (the caller's own for a link).
     */
    private Subscription join(MessagingServer.Request request, State.Board board, State.Subscriber s, long first, long inviter) {
        if (board.state != BoardState.OPEN) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "board is closed");
        }
        if (board.count(SubscriberState.JOINED) >= board.capacity) {
            throw refuse(FailureCode.BOARD_MEMBER_LIMIT_REACHED, "board is full");
        }
        s.state = SubscriberState.JOINED;
        s.subscribeAt = System.currentTimeMillis();
        s.first = Math.max(0, first);
        s.received = Math.max(s.received, s.first);
        s.seen = Math.max(s.seen, s.first);
        changed(board, s);
        action(request, board, s, ActionType.JOIN, s.iid, inviter);
        Subscription subscription = subscription(board, s);
        state.push(request.user, subscription, request.app);
        statChanged(board);
        return subscription;
    }

    Subscription accept(MessagingServer.Request request, Accept accept) {
        State.Board board = board(accept.BID);
        State.Subscriber s = board.subscribers.get(request.user.iid);
        if (s != null && s.state == SubscriberState.JOINED) {
            throw refuse(FailureCode.USER_ALREADY_JOINED, "already a member");
        }
        if (s == null || s.state != SubscriberState.INVITED) {
            throw refuse(FailureCode.BOARD_INVITATION_EXPIRED, "no invitation");
        }
        Subscription subscription = join(request, board, s, board.msgs.size() - s.lastMsgs, s.inviter);
        state.inbox(request.user, new InboxMsg.Builder().type(InboxMsgType.ACCEPT_INVITATION).accept(new InboxMsgAccept(board.bid)), request.app);
        return subscription;
    }

    private Subscription subscribe(MessagingServer.Request request, Subscribe subscribe) {
        State.Board board = board(subscribe.BID);
        State.Subscriber s = board.subscribers.get(request.user.iid);
        if (s != null && s.state == SubscriberState.JOINED) {
            throw refuse(FailureCode.USER_ALREADY_JOINED, "already a member");
        }
        if (s != null && s.state == SubscriberState.KICKED) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "kicked from this board");
        }
        if (board.subscriptionType != SubscriptionType.FREE_TO_FOLLOW && (s == null || s.state != SubscriberState.INVITED)) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "joined by invitation only");
        }
        if (s == null) {
            s = new State.Subscriber(request.user.iid);
            board.subscribers.put(request.user.iid, s);
        }
        s.role = SubscriberRole.MEMBER;
        return join(request, board, s, 0, s.inviter);
    }

    private Subscription joinByGroupLink(MessagingServer.Request request, JoinByGroupLink join) {
        Long bid = join.GID == null ? null : state.groupLinks.get(join.GID);
        if (bid == null) {
            throw refuse(FailureCode.INVALID_GROUP_LINK, "unknown group link");
        }
        State.Board board = board(bid);
        if (!join.GID.equals(board.groupLink)) {
            throw refuse(FailureCode.UNDEFINED_GROUP_LINK, "the group link was replaced");
        }
        State.Subscriber s = board.subscribers.get(request.user.iid);
        if (s != null && s.state == SubscriberState.JOINED) {
            throw refuse(FailureCode.USER_ALREADY_JOINED, "already a member");
        }
        if (s != null && s.state == SubscriberState.KICKED) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "kicked from this board");
        }
        if (s == null) {
            s = new State.Subscriber(request.user.iid);
            board.subscribers.put(request.user.iid, s);
        }
        s.role = SubscriberRole.MEMBER;
        return join(request, board, s, 0, s.iid);
    }

    private Done ignore(MessagingServer.Request request, Ignore ignore) {
        State.Board board = board(ignore.BID);
        State.Subscriber s = board.subscribers.get(request.user.iid);
        if (s == null || s.state != SubscriberState.INVITED) {
            throw refuse(FailureCode.BOARD_INVITATION_EXPIRED, "no invitation");
        }
        s.state = SubscriberState.LEFT;
        s.lapsedAt = System.currentTimeMillis();
        changed(board, s);
        state.inbox(request.user, new InboxMsg.Builder().type(InboxMsgType.IGNORE_INVITATION).ignore(new InboxMsgIgnore(board.bid)), request.app);
        statChanged(board);
        return new Done();
    }

    Done leave(MessagingServer.Request request, Long bid) {
        State.Board board = board(bid);
        State.Subscriber s = joined(board, request.user.iid);
        s.state = SubscriberState.LEFT;
        s.lapsedAt = System.currentTimeMillis();
        changed(board, s);
        if (s.role == SubscriberRole.LEADER) {
            State.Subscriber heir = null;
            for (State.Subscriber other : board.subscribers.values()) {
                if (other.state == SubscriberState.JOINED && (heir == null || rank(other.role) > rank(heir.role))) heir = other;
            }
            if (heir != null) {
                heir.role = SubscriberRole.LEADER;
                changed(board, heir);
            }
        }
        action(request, board, s, ActionType.LEAVE, s.iid, s.iid);
        statChanged(board);
        return new Done();
    }

    private Done kick(MessagingServer.Request request, Kick kick) {
        State.Board board = board(kick.BID);
        State.Subscriber kicker = joined(board, request.user.iid);
        if (!admin(kicker) && !(board.type == BoardType.GROUP && Boolean.TRUE.equals(board.permissions.kick))) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not kick");
        }
        State.Subscriber s = board.subscribers.get(kick.IID);
        if (s == null || (s.state != SubscriberState.JOINED && s.state != SubscriberState.INVITED)) {
            throw refuse(FailureCode.USER_NOT_EXISTS, "not a member: " + kick.IID);
        }
        if (rank(s.role) >= rank(kicker.role) || s.iid == kicker.iid) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not kick a member of the same or a higher role");
        }
        s.state = SubscriberState.KICKED;
        s.kicker = kicker.iid;
        s.lapsedAt = System.currentTimeMillis();
        changed(board, s);
        Kick pushed = new Kick(board.bid, s.iid);
        pushToMembers(board, pushed, request.app);
        if (state.users.containsKey(s.iid)) state.push(state.users.get(s.iid), pushed, null);
        // The kicker's reply is Done, so its apps get the action as every member's do.
        action(new MessagingServer.Request(request.connection, request.user, null), board, kicker, ActionType.KICK, s.iid, kicker.iid);
        statChanged(board);
        return new Done();
    }

    private Done setRole(MessagingServer.Request request, Long bid, Long iid, SubscriberRole role) {
        State.Board board = board(bid);
        State.Subscriber caller = admin(board, request.user.iid);
        State.Subscriber s = board.subscribers.get(iid);
        if (s == null || s.state != SubscriberState.JOINED) {
            throw refuse(FailureCode.USER_NOT_EXISTS, "not a member: " + iid);
        }
        if (s.role == SubscriberRole.LEADER || (role == SubscriberRole.MEMBER && caller.role != SubscriberRole.LEADER && s.iid != caller.iid)) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not change this member's role");
        }
        if (s.role == role) {
            return new Done();
        }
        s.role = role;
        changed(board, s);
        Message pushed = role == SubscriberRole.ADMIN ? new Promote(board.bid, s.iid) : new Demote(board.bid, s.iid);
        pushToMembers(board, pushed, request.app);
        statChanged(board);
        return new Done();
    }

    Done subscribeAndPromote(MessagingServer.Request request, SubscribeAndPromote add) {
        State.Board board = board(add.BID);
        admin(board, request.user.iid);
        State.User user = state.user(add.IID);
        State.Subscriber s = board.subscribers.get(user.iid);
        if (s == null) {
            s = new State.Subscriber(user.iid);
            board.subscribers.put(user.iid, s);
        }
        if (s.state != SubscriberState.JOINED) {
            s.state = SubscriberState.JOINED;
            s.subscribeAt = System.currentTimeMillis();
            s.first = 0;
            state.push(user, subscription(board, s), null);
        }
        if (s.role != SubscriberRole.LEADER) s.role = SubscriberRole.ADMIN;
        changed(board, s);
        pushToMembers(board, new Promote(board.bid, s.iid), request.app);
        statChanged(board);
        return new Done();
    }

    private Subscriber retrieveSubscriber(MessagingServer.Request request, RetrieveSubscriber get) {
        State.Board board = board(get.BID);
        State.Subscriber s = board.subscribers.get(get.IID);
        if (s == null) {
            throw refuse(FailureCode.USER_NOT_EXISTS, "not a subscriber: " + get.IID);
        }
        return new Subscriber(s.iid, s.role, s.state);
    }

    /**
     * Joined subscribers (or only the moderators and up) in joining order; the iteration token is
     * the count already returned (none or a negative one starts from the first).
     */
    private Subscribers subscribers(MessagingServer.Request request, Long bid, Integer limit, Long token, boolean moderators) {
        State.Board board = board(bid);
        if (!readable(board, request.user.iid)) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "not readable");
        }
        List<State.Subscriber> list = new ArrayList<>();
        for (State.Subscriber s : board.subscribers.values()) {
            if (s.state == SubscriberState.JOINED && (!moderators || rank(s.role) > 0)) list.add(s);
        }
        list.sort(Comparator.comparingLong(s -> s.subscribeAt));
        int from = token == null || token < 0 ? 0 : (int) Math.min(token, list.size());
        int max = limit == null || limit <= 0 ? 50 : limit;
        List<Subscriber> page = new ArrayList<>();
        for (int i = from; i < list.size() && page.size() < max; i++) {
            State.Subscriber s = list.get(i);
            page.add(new Subscriber(s.iid, s.role, s.state));
        }
        long next = from + page.size();
        return new Subscribers(page, next < list.size(), board.changes.size(), next);
    }

    private SubscribersChanges retrieveSubscribersChanges(MessagingServer.Request request, RetrieveSubscribersChanges get) {
        State.Board board = board(get.BID);
        joined(board, request.user.iid);
        int after = get.changeSeq == null ? 0 : get.changeSeq;
        int max = get.limit == null || get.limit <= 0 ? 50 : get.limit;
        List<SubscriberChange> page = new ArrayList<>();
        for (int i = Math.max(0, after); i < board.changes.size() && page.size() < max; i++) {
            State.Change change = board.changes.get(i);
            page.add(new SubscriberChange(change.iid, change.role, change.state, change.changeSeq));
        }
        return new SubscribersChanges(page, after + page.size() < board.changes.size());
    }

    private MyInviteds retrieveMyInviteds(MessagingServer.Request request, RetrieveMyInviteds get) {
        State.Board board = board(get.BID);
        List<MyInvited> all = new ArrayList<>();
        for (State.Subscriber s : board.subscribers.values()) {
            if (s.state == SubscriberState.INVITED && s.inviter == request.user.iid) all.add(new MyInvited(s.iid));
        }
        int from = get.iterationToken == null ? 0 : (int) Math.min(get.iterationToken, all.size());
        int max = get.limit == null || get.limit <= 0 ? 50 : get.limit;
        int to = Math.min(all.size(), from + max);
        return new MyInviteds(new ArrayList<>(all.subList(from, to)), to < all.size(), (long) to);
    }

    private InvitedBoards retrieveInvitedBoards(MessagingServer.Request request, RetrieveInvitedBoards get) {
        List<Invited> all = new ArrayList<>();
        for (State.Board board : state.boards.values()) {
            State.Subscriber s = board.subscribers.get(request.user.iid);
            if (s != null && s.state == SubscriberState.INVITED && board.state != BoardState.DESTROYED) {
                all.add(new Invited(board.bid, s.iid, s.inviter));
            }
        }
        int from = get.iterationToken == null ? 0 : (int) Math.min(get.iterationToken, all.size());
        int max = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        int to = Math.min(all.size(), from + max);
        return new InvitedBoards(new ArrayList<>(all.subList(from, to)), to < all.size(), (long) to);
    }

    /**
     * Subscriptions that ended: the caller left or was kicked, or the board was deleted.
     */
    private LapsedSubscriptions retrieveLapsedSubscriptions(MessagingServer.Request request, RetrieveLapsedSubscriptionsByIteration get) {
        List<LapsedSubscription> all = new ArrayList<>();
        for (State.Board board : state.boards.values()) {
            State.Subscriber s = board.subscribers.get(request.user.iid);
            if (s == null) continue;
            boolean destroyed = board.state == BoardState.DESTROYED && s.state == SubscriberState.JOINED;
            if (s.state == SubscriberState.KICKED || s.state == SubscriberState.LEFT || destroyed) {
                all.add(new LapsedSubscription(board(board, s), s.role, s.state, setting(s),
                        new SubscriberSeq(s.first, s.received, s.seen), s.kicker == 0 ? null : s.kicker,
                        destroyed ? board.lastUpdate : s.lapsedAt, destroyed ? board.lastUpdate : null));
            }
        }
        int from = get.iterationToken == null ? 0 : (int) Math.min(get.iterationToken, all.size());
        int max = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        int to = Math.min(all.size(), from + max);
        return new LapsedSubscriptions(new ArrayList<>(all.subList(from, to)), to < all.size(), (long) to);
    }

    /**
     * The caller's joined boards updated after timeFilter, in lastUpdate order; the iteration token
     * is the count already returned.
     */
    private Subscriptions retrieveSubscriptions(MessagingServer.Request request, RetrieveSubscriptions get) {
        List<State.Board> mine = new ArrayList<>();
        for (State.Board board : state.boards.values()) {
            State.Subscriber s = board.subscribers.get(request.user.iid);
            if (s != null && s.state == SubscriberState.JOINED && board.state != BoardState.DESTROYED
                    && (get.timeFilter == null || board.lastUpdate > get.timeFilter)) {
                mine.add(board);
            }
        }
        mine.sort(Comparator.comparingLong((State.Board b) -> b.lastUpdate).thenComparingLong(b -> b.bid));
        int from = get.iterationToken == null ? 0 : (int) Math.min(get.iterationToken, mine.size());
        int max = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        List<Subscription> page = new ArrayList<>();
        for (int i = from; i < mine.size() && page.size() < max; i++) {
            State.Board board = mine.get(i);
            page.add(subscription(board, board.subscribers.get(request.user.iid)));
        }
        long next = from + page.size();
        return new Subscriptions(page, next < mine.size(), System.currentTimeMillis(), next);
    }

    // ---- messages ----

    private State.Subscriber publisher(State.Board board, long iid) {
        if (board.state != BoardState.OPEN) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "board is closed");
        }
        State.Subscriber s = joined(board, iid);
        boolean allowed = board.type == BoardType.CHANNEL ? admin(s) : admin(s) || Boolean.TRUE.equals(board.permissions.publish);
        if (!allowed) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not publish");
        }
        return s;
    }

    private Msg resent(State.Board board, long publisher, Long appScopeID) {
        if (appScopeID == null) return null;
        for (Msg msg : board.msgs) {
            if (msg.msgInfo.publisherIID == publisher && appScopeID.equals(msg.msgInfo.appScopeID)) return msg;
        }
        return null;
    }

    /**
     * Stores a message with the board's next seq and pushes it to every joined member's apps but
     * the publishing one.
     */
    private Msg publish(MessagingServer.Request request, State.Board board, State.Subscriber s, MsgType type, Long appScopeID,
                        core.comn.type.ForwardInfo forward, okio.ByteString body) {
        long now = System.currentTimeMillis();
        long seq = board.msgs.size() + 1;
        MsgInfo info = new MsgInfo(board.bid, request.user.iid, now, seq, type, appScopeID, forward, null);
        Msg msg = new Msg(info, body == null ? okio.ByteString.EMPTY : body, board.lastChange);
        board.msgs.add(msg);
        board.lastUpdate = now;
        s.received = Math.max(s.received, seq);
        s.seen = Math.max(s.seen, seq);
        pushToMembers(board, msg, request.app);
        return msg;
    }

    MsgInfo publishMsg(MessagingServer.Request request, PublishMsg publish) {
        State.Board board = board(publish.BID);
        State.Subscriber s = publisher(board, request.user.iid);
        MsgInfo sent = publish.msg.msgInfo;
        if (Boolean.TRUE.equals(publish.resend)) {
            Msg earlier = resent(board, request.user.iid, sent.appScopeID);
            if (earlier != null) return earlier.msgInfo;
        }
        return publish(request, board, s, sent.type, sent.appScopeID, sent.forwardInfo, publish.msg.msgBody).msgInfo;
    }

    private Msg forwardMsg(MessagingServer.Request request, ForwardMsg forward) {
        State.Board board = board(forward.BID);
        State.Subscriber s = publisher(board, request.user.iid);
        if (Boolean.TRUE.equals(forward.resend)) {
            Msg earlier = resent(board, request.user.iid, forward.appScopeID);
            if (earlier != null) return earlier;
        }
        ConversationHandlers.Forwarded source = ConversationHandlers.forwarded(state, request, forward.source);
        return publish(request, board, s, source.type, forward.appScopeID, source.forwardInfo, source.body);
    }

    /**
     * Opens a talking room on this machine and announces it as a GROUPTALKING message.
     */
    private Msg publishTalkingRoom(MessagingServer.Request request, PublishTalkingRoom publish) {
        State.Board board = board(publish.BID);
        State.Subscriber s = publisher(board, request.user.iid);
        if (Boolean.TRUE.equals(publish.resend)) {
            Msg earlier = resent(board, request.user.iid, publish.appScopeID);
            if (earlier != null) return earlier;
        }
        State.TalkingRoom room = new State.TalkingRoom();
        room.rid = state.token(8);
        room.bid = board.bid;
        room.capacity = publish.roomCapacity == null || publish.roomCapacity <= 0 ? 20 : publish.roomCapacity;
        int seconds = publish.expirationTime == null || publish.expirationTime <= 0 ? 3600 : publish.expirationTime;
        room.expiresAt = System.currentTimeMillis() + seconds * 1000L;
        room.members.add(request.user.iid);
        state.talkingRooms.put(room.rid, room);
        GroupTalking talking = new GroupTalking(StubServer.HOST, CallHandlers.SIP_PORT, StubServer.HOST, CallHandlers.SIP_PORT,
                room.rid, room.capacity, seconds / 60L, state.talkingRooms.size(), publish.description, null);
        okio.ByteString body = okio.ByteString.of(new MsgBody.Builder().groupTalking(talking).build().encode());
        answerCalls(talking.roomNumber);
        return publish(request, board, s, MsgType.GROUPTALKING, publish.appScopeID, null, body);
    }

    /**
     * Registers a talking room's number on the call switch (the pjsip stand-in), where the room
     * takes every call to it and keeps it until the caller leaves.
     */
    private static void answerCalls(int roomNumber) {
        AccountConfig config = new AccountConfig();
        config.setIdUri("sip:" + roomNumber + "@" + StubServer.HOST);
        try {
            new Account() {
                @Override
                public void onIncomingCall(OnIncomingCallParam prm) {
                    CallOpParam ok = new CallOpParam(true);
                    ok.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                    try {
                        new Call(this, prm.getCallId()).answer(ok);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }.create(config);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Msgs range(State.Board board, long iid, long from, long to, long low, long high) {
        List<Msg> page = new ArrayList<>();
        for (long s = Math.max(from, low); s <= Math.min(to, high); s++) {
            page.add(board.msgs.get((int) s - 1));
        }
        return new Msgs(page, to >= high, from <= low);
    }

    private State.Board readableBoard(MessagingServer.Request request, Long bid) {
        State.Board board = board(bid);
        if (!readable(board, request.user.iid)) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "not readable");
        }
        return board;
    }

    /**
     * BACKWARD pages down from seq to bound, FORWARD up from seq to bound (a bound of 0 or less is
     * none).
     */
    private Msgs retrieveMsgTL(MessagingServer.Request request, RetrieveMsgTL get) {
        State.Board board = readableBoard(request, get.BID);
        long low = firstReadable(board, request.user.iid);
        long high = board.msgs.size();
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        long seq = get.seq == null ? high : get.seq;
        long bound = get.bound == null ? 0 : get.bound;
        if (get.query == TLQuery.FORWARD) {
            if (bound > 0) high = Math.min(high, bound);
            long from = Math.max(seq, low);
            return range(board, request.user.iid, from, Math.min(high, from + limit - 1), low, high);
        }
        if (bound > 0) low = Math.max(low, bound);
        long to = Math.min(seq, high);
        return range(board, request.user.iid, Math.max(low, to - limit + 1), to, low, high);
    }

    private Msgs retrieveLastMsgTL(MessagingServer.Request request, RetrieveLastMsgTL get) {
        State.Board board = readableBoard(request, get.BID);
        long low = firstReadable(board, request.user.iid);
        long high = board.msgs.size();
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        return range(board, request.user.iid, Math.max(low, high - limit + 1), high, low, high);
    }

    private Msgs flashbackMsgTL(MessagingServer.Request request, FlashbackMsgTL get) {
        State.Board board = readableBoard(request, get.BID);
        long low = firstReadable(board, request.user.iid);
        long high = board.msgs.size();
        if (get.topBound != null && get.topBound > 0) low = Math.max(low, get.topBound);
        if (get.downBound != null && get.downBound > 0) high = Math.min(high, get.downBound);
        long seq = get.seq == null ? high : get.seq;
        int up = get.topLimit == null ? 10 : get.topLimit;
        int down = get.downLimit == null ? 10 : get.downLimit;
        return range(board, request.user.iid, Math.max(low, seq - up), Math.min(high, seq + down), low, high);
    }

    private Msg message(State.Board board, Long seq) {
        if (seq == null || seq < 1 || seq > board.msgs.size()) {
            throw refuse(FailureCode.MESSAGE_NOT_EXISTS, "no message " + seq);
        }
        return board.msgs.get((int) (long) seq - 1);
    }

    private Msg retrieveMsg(MessagingServer.Request request, RetrieveMsg get) {
        State.Board board = readableBoard(request, get.BID);
        if (get.seq != null && get.seq < firstReadable(board, request.user.iid)) {
            throw refuse(FailureCode.MESSAGE_NOT_EXISTS, "no message " + get.seq);
        }
        return message(board, get.seq);
    }

    private static int version(Msg msg) {
        ChangeInfo change = msg.msgInfo.changeInfo;
        if (change == null) return 0;
        int edit = change.editeInfo == null || change.editeInfo.version == null ? 0 : change.editeInfo.version;
        int delete = change.deleteInfo == null || change.deleteInfo.version == null ? 0 : change.deleteInfo.version;
        return Math.max(edit, delete);
    }

    private static boolean deleted(Msg msg) {
        return msg.msgInfo.changeInfo != null && msg.msgInfo.changeInfo.deleteInfo != null;
    }

    private Msg change(MessagingServer.Request request, State.Board board, Msg old, okio.ByteString body, boolean delete) {
        long now = System.currentTimeMillis();
        int version = version(old) + 1;
        ChangeInfo change = delete ? new ChangeInfo(new DeleteInfo(request.user.iid, version, now), null)
                : new ChangeInfo(null, new EditInfo(request.user.iid, version, now));
        board.lastChange = now;
        board.lastUpdate = now;
        Msg msg = new Msg(old.msgInfo.newBuilder().changeInfo(change).build(), body, board.lastChange);
        board.msgs.set((int) (long) old.msgInfo.seq - 1, msg);
        board.changedAt.put(old.msgInfo.seq, now);
        return msg;
    }

    private Msg editMsg(MessagingServer.Request request, EditMsg edit) {
        State.Board board = board(edit.msg.msgInfo.BID);
        joined(board, request.user.iid);
        Msg old = message(board, edit.msg.msgInfo.seq);
        if (deleted(old)) {
            throw refuse(FailureCode.MESSAGE_NOT_EXISTS, "message was deleted");
        }
        if (old.msgInfo.publisherIID != request.user.iid
                || System.currentTimeMillis() - old.msgInfo.timestamp > CHANGE_WINDOW_SECONDS * 1000) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not edit this message");
        }
        return change(request, board, old, edit.msg.msgBody, false);
    }

    private Msg deleteMsg(MessagingServer.Request request, DeleteMsg delete) {
        State.Board board = board(delete.BID);
        State.Subscriber s = joined(board, request.user.iid);
        Msg old = message(board, delete.seq);
        if (deleted(old)) {
            return old;
        }
        boolean own = old.msgInfo.publisherIID == request.user.iid
                && System.currentTimeMillis() - old.msgInfo.timestamp <= CHANGE_WINDOW_SECONDS * 1000;
        if (!own && !admin(s)) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not delete this message");
        }
        return change(request, board, old, okio.ByteString.EMPTY, true);
    }

    /**
     * Edits and deletions made after the client's BoardLastChange, of messages from seq on.
     */
    private Changed retrieveChangedMessages(MessagingServer.Request request, RetrieveChangedMessages get) {
        State.Board board = readableBoard(request, get.BID);
        long since = get.BoardLastChange == null ? 0 : get.BoardLastChange;
        long from = get.seq == null ? 1 : get.seq;
        List<ChangedInfo> changes = new ArrayList<>();
        for (long s = Math.max(1, from); s <= board.msgs.size(); s++) {
            Long at = board.changedAt.get(s);
            if (at == null || at <= since) continue;
            Msg msg = board.msgs.get((int) s - 1);
            changes.add(deleted(msg) ? new ChangedInfo(new DeletedInfo(s, version(msg)), null)
                    : new ChangedInfo(null, new EditedInfo(s, version(msg))));
        }
        return new Changed(changes);
    }

    private MessageChangePermissions getMessageChangePermission(MessagingServer.Request request, GetMessageChangePermission get) {
        State.Board board = board(get.BID);
        State.Subscriber s = joined(board, request.user.iid);
        Msg msg = message(board, get.seq);
        List<MessageChangePermission> permissions = new ArrayList<>();
        if (!deleted(msg)) {
            long left = CHANGE_WINDOW_SECONDS - (System.currentTimeMillis() - msg.msgInfo.timestamp) / 1000;
            boolean own = msg.msgInfo.publisherIID == request.user.iid;
            if (own && left > 0) {
                permissions.add(new MessageChangePermission(new MessageEditPermission(left), null));
            }
            if (own && left > 0 || admin(s)) {
                permissions.add(new MessageChangePermission(null, new MessageDeletePermission(own && left > 0 ? left : CHANGE_WINDOW_SECONDS)));
            }
        }
        return new MessageChangePermissions(permissions);
    }

    // ---- read state and status ----

    private Done setSubscriberSeq(MessagingServer.Request request, SetSubscriberSeq set) {
        State.Board board = board(set.BID);
        State.Subscriber s = joined(board, request.user.iid);
        long last = board.msgs.size();
        if (set.seq.received != null) s.received = Math.max(s.received, Math.min(set.seq.received, last));
        if (set.seq.seen != null) s.seen = Math.max(s.seen, Math.min(set.seq.seen, last));
        s.received = Math.max(s.received, s.seen);
        state.push(request.user, new SetSubscriberSeq(board.bid, new SubscriberSeq(s.first, s.received, s.seen)), request.app);
        return new Done();
    }

    private Done setSubscriberSetting(MessagingServer.Request request, SetSubscriberSetting set) {
        State.Board board = board(set.BID);
        joined(board, request.user.iid).setting = set.setting;
        return new Done();
    }

    private Done sendSubscriberStatus(MessagingServer.Request request, SendSubscriberStatus send) {
        State.Board board = board(send.status.BID);
        joined(board, request.user.iid);
        core.bord.type.SubscriberStatus status = send.status.newBuilder().publishIID(request.user.iid).build();
        for (State.Subscriber s : board.subscribers.values()) {
            if (s.state == SubscriberState.JOINED && s.iid != request.user.iid) {
                state.push(state.user(s.iid), status, null);
            }
        }
        return new Done();
    }

    // ---- group links ----

    GroupLink groupLink(MessagingServer.Request request, Long bid, boolean renew) {
        State.Board board = board(bid);
        State.Subscriber s = joined(board, request.user.iid);
        if (!admin(s) && !(board.type == BoardType.GROUP && Boolean.TRUE.equals(board.permissions.invite))) {
            throw refuse(FailureCode.USER_NOT_ALLOWED, "may not share a group link");
        }
        if (renew || board.groupLink == null) {
            board.groupLink = state.token(12);
            state.groupLinks.put(board.groupLink, board.bid);
        }
        return new GroupLink(board.groupLink);
    }

    /**
     * Pairs two shakes with the same dose within 30 seconds: the later caller gets the link of the
     * group the earlier one leads or administers, changed most recently.
     */
    GroupLink groupLinkByShake(MessagingServer.Request request, GetGroupLinkByShake shake) {
        long now = System.currentTimeMillis();
        long[] earlier = state.shakes.get(shake.dose);
        state.shakes.put(shake.dose, new long[]{request.user.iid, now});
        if (earlier != null && earlier[0] != request.user.iid && now - earlier[1] <= SHAKE_WINDOW_MILLIS) {
            State.Board best = null;
            for (State.Board board : state.boards.values()) {
                State.Subscriber s = board.subscribers.get(earlier[0]);
                if (board.type == BoardType.GROUP && board.state == BoardState.OPEN && s != null
                        && s.state == SubscriberState.JOINED && admin(s) && (best == null || board.lastUpdate > best.lastUpdate)) {
                    best = board;
                }
            }
            if (best != null) {
                if (best.groupLink == null) {
                    best.groupLink = state.token(12);
                    state.groupLinks.put(best.groupLink, best.bid);
                }
                return new GroupLink(best.groupLink);
            }
        }
        throw refuse(FailureCode.UNDEFINED_GROUP_LINK, "no group shared with this shake");
    }

    // ---- statistics and reports ----

    private State.Board timelineBoard(core.comn.type.Timeline timeline) {
        Long bid = timeline == null ? null : timeline.channel != null ? timeline.channel.BID
                : timeline.group != null ? timeline.group.BID : null;
        return board(bid);
    }

    private static String viewer(MessagingServer.Request request, core.stat.type.Viewer viewer) {
        if (viewer != null && viewer.guest != null) return "guest:" + viewer.guest.IID;
        if (viewer != null && viewer.anonymous != null) return "anonymous:" + viewer.anonymous.desc;
        return "user:" + request.user.iid;
    }

    /**
     * Counts the caller as a viewer of each message and returns the distinct viewer and forward
     * counts.
     */
    private MessagesStatByTimeline getMessagesStat(MessagingServer.Request request, GetMessagesStatByTimeline get) {
        State.Board board = timelineBoard(get.timeline);
        String viewer = viewer(request, get.viewer);
        List<MessageStatBySeq> stats = new ArrayList<>();
        for (MessageRef ref : get.messages) {
            if (ref.seq == null || ref.seq < 1 || ref.seq > board.msgs.size()) continue;
            board.viewers.computeIfAbsent(ref.seq, s -> new HashSet<>()).add(viewer);
            stats.add(new MessageStatBySeq(ref.seq, new MessageStat(board.viewers.get(ref.seq).size(),
                    board.forwards.getOrDefault(ref.seq, 0))));
        }
        return new MessagesStatByTimeline(get.timeline, stats);
    }

    private Done setMessageInteraction(MessagingServer.Request request, SetMessageInteractionByTimeline set) {
        State.Board board = timelineBoard(set.timeline);
        String viewer = viewer(request, set.viewer);
        for (MessageRefByInteraction ref : set.messages) {
            if (ref.seq == null || ref.seq < 1 || ref.seq > board.msgs.size()) continue;
            if (ref.interaction != null && ref.interaction.view != null) {
                board.viewers.computeIfAbsent(ref.seq, s -> new HashSet<>()).add(viewer);
            }
        }
        return new Done();
    }

    private Done reportSpam(MessagingServer.Request request, ReportSpam report) {
        state.spamReports.add(request.user.iid + " " + report.spamType + " " + report.stringyId + " " + report.description);
        MessagingServer.log("spam report " + state.spamReports.get(state.spamReports.size() - 1));
        return new Done();
    }
}
