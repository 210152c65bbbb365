package stubs.server;

import com.squareup.wire.Message;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import core.bord.type.BoardInfo;
import core.bord.type.BoardState;
import core.bord.type.BoardType;
import core.bord.type.MembersPermissions;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSetting;
import core.bord.type.SubscriberState;
import core.bord.type.SubscriptionType;
import core.comn.type.FailureCode;
import core.comn.type.MutePolicy;
import core.comn.type.MuteState;
import core.conv.type.DFFieldParams;
import core.conv.type.PeerSetting;
import core.mems.type.InboxMsg;
import core.mems.type.UserInfo;
import core.voip.calg.type.CallLog;

/**
 * In-memory state of the messaging server stand-in: accounts and their apps, pending
 * verifications, address books, inboxes, conversations, boards, stickers, sessions, wallets and
 * call logs. Every handler runs under this object's lock.
 */
final class State {
    /**
     * Server ids of conversations and boards start above any epoch-millisecond value, so the
     * client never takes them for its own temporary ids.
     */
    static final long ID_BASE = 1L << 50;

    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, Verification> verifications = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Conv> convs = new LinkedHashMap<>();
    final Map<Long, Board> boards = new LinkedHashMap<>();
    final Map<String, Long> groupLinks = new HashMap<>();
    final Map<String, TalkingRoom> talkingRooms = new HashMap<>();
    final Map<String, Call> calls = new HashMap<>();
    final Map<String, Payment> payments = new HashMap<>();
    final List<String> spamReports = new ArrayList<>();
    final List<String> publicIdLookups = new ArrayList<>();
    final Map<Integer, long[]> shakes = new HashMap<>();
    long nextIid = 100001;
    long nextId = ID_BASE;
    String countryCode = "IR";
    int connRetry = 7;
    int connInterval = 30000;

    static final class Verification {
        String receipt;
        String deviceUID;
        String deviceName;
        String phone;
        String token;
        long expiresAt;
        boolean codeConfirmed;
    }

    static final class User {
        long iid;
        String phone;
        String nickname;
        String publicId;
        String password;
        String passwordHint;
        String recoveryEmail;
        List<String> avatars = new ArrayList<>();
        final Map<Integer, App> apps = new TreeMap<>();
        int nextAppId = 1;
        /**
         * Address book: phone as sent → name as sent.
         */
        final Map<String, String> book = new LinkedHashMap<>();
        final List<InboxMsg> inbox = new ArrayList<>();
        final Set<String> stickers = new LinkedHashSet<>();
        final TreeMap<Long, CallLog> callLogs = new TreeMap<>();
        long callLogLast;
        long callLogSeen;
        long callLogChangeSeq;
        int rial;
        long lastActivity = System.currentTimeMillis();

        UserInfo info() {
            return new UserInfo(iid, publicId, nickname, new ArrayList<>(avatars), phone, null);
        }
    }

    static final class App {
        int appId;
        String ast;
        String deviceUID;
        String deviceName;
        long activatedAt;
        long modifiedAt;
        long lastActivity;
        boolean foreground = true;
        boolean revoked;
        String pushType;
        String pushToken;
        Connection connection;
        /**
         * The pushes sent to the app's push token while it had no connection, oldest first.
         */
        final List<Message> offlinePushes = new ArrayList<>();
    }

    static final class Peer {
        final long iid;
        /**
         * The seq just before the first message this peer still sees: 0 until it deletes the
         * conversation.
         */
        long first;
        long received;
        long seen;
        PeerSetting setting = new PeerSetting(false, new MuteState(MutePolicy.UNMUTE, null), null);
        /**
         * Message seqs this peer deleted for itself.
         */
        final Set<Long> deleted = new LinkedHashSet<>();

        Peer(long iid) {
            this.iid = iid;
        }
    }

    static final class Conv {
        long cid;
        Peer starter;
        Peer follower;
        long lastTimestamp;
        final List<core.conv.type.Msg> msgs = new ArrayList<>();
        DFFieldParams df;

        Peer peer(long iid) {
            return starter.iid == iid ? starter : follower.iid == iid ? follower : null;
        }

        Peer other(long iid) {
            return starter.iid == iid ? follower : starter;
        }
    }

    static final class Subscriber {
        final long iid;
        SubscriberRole role = SubscriberRole.MEMBER;
        SubscriberState state = SubscriberState.INVITED;
        /**
         * The seq just before the first message this member sees: 0 from the board's start.
         */
        long first;
        long received;
        long seen;
        SubscriberSetting setting;
        long subscribeAt;
        long inviter;
        int lastMsgs;
        long kicker;
        long lapsedAt;

        Subscriber(long iid) {
            this.iid = iid;
        }
    }

    static final class Change {
        final long iid;
        final SubscriberRole role;
        final SubscriberState state;
        final int changeSeq;

        Change(long iid, SubscriberRole role, SubscriberState state, int changeSeq) {
            this.iid = iid;
            this.role = role;
            this.state = state;
            this.changeSeq = changeSeq;
        }
    }

    static final class Board {
        long bid;
        long creator;
        long requestId;
        String publicId;
        BoardType type;
        BoardInfo info;
        boolean discoverable;
        boolean lockedContent;
        SubscriptionType subscriptionType;
        int capacity;
        BoardState state = BoardState.OPEN;
        MembersPermissions permissions;
        long createdAt;
        long lastUpdate;
        long lastChange;
        String groupLink;
        final Map<Long, Subscriber> subscribers = new LinkedHashMap<>();
        final List<core.bord.type.Msg> msgs = new ArrayList<>();
        /**
         * Per message seq: the time of its last edit or deletion.
         */
        final Map<Long, Long> changedAt = new HashMap<>();
        final List<Change> changes = new ArrayList<>();
        /**
         * Per message seq: the viewers counted by the statistics requests.
         */
        final Map<Long, Set<String>> viewers = new HashMap<>();
        final Map<Long, Integer> forwards = new HashMap<>();

        int count(SubscriberState state, SubscriberRole... roles) {
            int count = 0;
            for (Subscriber s : subscribers.values()) {
                if (s.state != state) continue;
                if (roles.length == 0) {
                    count++;
                    continue;
                }
                for (SubscriberRole role : roles) {
                    if (s.role == role) {
                        count++;
                        break;
                    }
                }
            }
            return count;
        }
    }

    static final class TalkingRoom {
        String rid;
        long bid;
        int capacity;
        long expiresAt;
        final Set<Long> members = new LinkedHashSet<>();
    }

    static final class Call {
        String callId;
        long callerIid;
        String type;
        Integer rate;
        String comment;
    }

    static final class Payment {
        String paymentId;
        long iid;
        String serviceType;
        Map<String, String> params = new LinkedHashMap<>();
        Integer resultCode;
        String resultMsg;
        String userRefNum;
        String merchantRefNum;
    }

    /**
     * A request the stand-in refuses, answered with Failure{code}.
     */
    static final class Refusal extends RuntimeException {
        final FailureCode code;

        Refusal(FailureCode code, String description) {
            super(description);
            this.code = code;
        }
    }

    static Refusal refuse(FailureCode code, String description) {
        return new Refusal(code, description);
    }

    long newId() {
        return nextId++;
    }

    String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    User user(long iid) {
        User user = users.get(iid);
        if (user == null) {
            throw refuse(FailureCode.USER_NOT_EXISTS, "no user " + iid);
        }
        return user;
    }

    /**
     * Sends a push (tracking id 0) to every connected app of the user, except the given one; an
     * app with no connection gets it through its push token.
     */
    void push(User user, Message message, App except) {
        for (App app : user.apps.values()) {
            if (app != except && !app.revoked && app.connection != null) {
                app.connection.push(message);
            } else if (app != except && !app.revoked && app.pushToken != null) {
                app.offlinePushes.add(message);
            }
        }
    }

    /**
     * Appends an event to the user's inbox with the next contiguous seq and pushes it to the
     * connected apps.
     */
    void inbox(User user, InboxMsg.Builder event, App related) {
        event.seq((long) user.inbox.size() + 1);
        if (related != null) {
            event.relatedAppId(related.appId);
        }
        InboxMsg msg = event.build();
        user.inbox.add(msg);
        push(user, msg, null);
    }

    /**
     * A public id is 5 to 32 letters, digits, dots or underscores.
     */
    static boolean wellFormedPublicId(String pid) {
        return pid != null && pid.matches("[A-Za-z0-9._]{5,32}");
    }

    boolean publicIdTaken(String pid) {
        for (User user : users.values()) {
            if (pid.equalsIgnoreCase(user.publicId)) return true;
        }
        for (Board board : boards.values()) {
            if (pid.equalsIgnoreCase(board.publicId) && board.state != BoardState.DESTROYED) return true;
        }
        return false;
    }

    void checkNewPublicId(String pid) {
        if (!wellFormedPublicId(pid)) {
            throw refuse(FailureCode.INVALID_REQUEST, "malformed public id " + pid);
        }
        if (publicIdTaken(pid)) {
            throw refuse(FailureCode.DUPLICATED_PID, "public id taken: " + pid);
        }
    }
}
