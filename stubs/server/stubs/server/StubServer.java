package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import core.bord.func.Accept;
import core.bord.func.CreateBoard;
import core.bord.func.GetGroupLinkByShake;
import core.bord.func.Invite;
import core.bord.func.PublishMsg;
import core.bord.func.SubscribeAndPromote;
import core.bord.type.Board;
import core.bord.type.BoardInfo;
import core.bord.type.BoardType;
import core.bord.type.Msg;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;
import core.comn.type.AudioMsg;
import core.comn.type.FileMsg;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.MutePolicy;
import core.comn.type.PhotoMsg;
import core.comn.type.TextMsg;
import core.conv.func.DFSetKeyParam;
import core.conv.func.NewConv;
import core.conv.func.SendMsg;
import core.conv.type.Conv;
import core.conv.type.ConvRelation;
import core.conv.type.DFPeer;
import core.mems.type.InboxMsg;
import core.mems.type.InboxMsgTerminateContact;
import core.mems.type.InboxMsgType;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.util.CryptoUtil;

/**
 * Stand-in for the servers the app talks to, on this machine: the messaging server (TLS socket,
 * core.* frames) and the HTTP services (storage, discovery, location sharing, card-payment lists
 * and payments, campaigns). Started in-process by a test, which gets the settings that the native
 * stand-ins read as system properties, or from the command line, which prints them. State lives
 * in memory.
 */
public final class StubServer {
    public static final String HOST = "127.0.0.1";
    private static StubServer shared;

    private final State state = new State();
    private final MessagingServer messaging = new MessagingServer(state);
    private final AccountHandlers accounts = new AccountHandlers(messaging);
    private final ConversationHandlers conversations = new ConversationHandlers(messaging);
    private final BoardHandlers boards = new BoardHandlers(messaging);
    private final CallHandlers calls = new CallHandlers(messaging);
    private HttpStandIns http;
    private final Map<Long, State.App> secretApps = new HashMap<>();
    private final Map<Long, BigInteger> secrets = new HashMap<>();
    private File keyStore;

    private StubServer() {
        accounts.register();
        conversations.register();
        boards.register();
        calls.register();
    }

    /**
     * Starts the stand-ins on free ports and sets the app's settings as system properties of this
     * JVM, with the trust store unless one is set already.
     */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /**
     * One server for the whole JVM, started on first use: the app reads its HTTP base URLs once,
     * so the tests of one JVM share the ports.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public static StubServer start(int socketPort) throws IOException {
        StubServer server = new StubServer();
        try {
            server.keyStore = ServerKeys.keyStoreFile();
            SSLContext tls = ServerKeys.serverContext(server.keyStore);
            server.messaging.start(socketPort, tls);
            server.http = new HttpStandIns(server.state, ServerKeys.privateKey(server.keyStore));
            server.http.start(tls);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        boolean trust = System.getProperty("javax.net.ssl.trustStore") == null;
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            if (trust || !setting.getKey().startsWith("javax.net.ssl.")) {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
        return server;
    }

    public void stop() throws IOException {
        synchronized (StubServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
        messaging.stop();
        http.stop();
    }

    /**
     * The settings that point the app at this stand-in: connection host and port, the HTTP base
     * URLs (each ending in '/') and the trust store that holds the server's certificate.
     */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("app.connection.host", HOST);
        settings.put("app.connection.port", String.valueOf(socketPort()));
        settings.put("app.storage.url", http.url(HttpStandIns.STORAGE));
        settings.put("app.disco.url", http.url(HttpStandIns.DISCOVERY));
        settings.put("app.location.url", http.url(HttpStandIns.LOCATION));
        settings.put("app.sep.url", http.url(HttpStandIns.SEP));
        settings.put("app.campaign.url", http.url(HttpStandIns.CAMPAIGN));
        settings.put("app.foursquare.url", http.url(HttpStandIns.VENUES));
        settings.put("app.staticmap.url", http.url(HttpStandIns.STATIC_MAP));
        settings.put("javax.net.ssl.trustStore", keyStore.getPath());
        settings.put("javax.net.ssl.trustStorePassword", ServerKeys.PASSWORD);
        settings.put("javax.net.ssl.trustStoreType", ServerKeys.TYPE);
        return settings;
    }

    public int socketPort() {
        return messaging.port();
    }

    /**
     * The last verification code sent to the phone (country code and number, e.g. "989121234567"),
     * or null.
     */
    public String verificationCode(String phone) {
        synchronized (state) {
            return accounts.sentTokens.get(phone);
        }
    }

    /**
     * The IID registered for the phone, or null.
     */
    public Long userId(String phone) {
        synchronized (state) {
            State.User user = state.usersByPhone.get(phone);
            return user == null ? null : user.iid;
        }
    }

    /**
     * The nickname that the server holds for the phone's user, or null.
     */
    public String nickname(String phone) {
        synchronized (state) {
            State.User user = state.usersByPhone.get(phone);
            return user == null ? null : user.nickname;
        }
    }

    /**
     * The push tokens that the phone's apps last set, in app order.
     */
    public List<String> pushTokens(String phone) {
        synchronized (state) {
            List<String> tokens = new ArrayList<>();
            state.usersByPhone.get(phone).apps.values().forEach(app -> tokens.add(app.pushToken));
            return tokens;
        }
    }

    /**
     * The data of the pushes sent to the push tokens of the phone's apps while they had no
     * connection, oldest first, as the push service hands them on: the message's type code and its
     * body in Base64.
     */
    public List<Map<String, String>> offlinePushes(String phone) {
        synchronized (state) {
            List<Map<String, String>> pushes = new ArrayList<>();
            for (State.App app : state.usersByPhone.get(phone).apps.values()) {
                for (com.squareup.wire.Message message : app.offlinePushes) {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("type", String.valueOf(MessageTypeRegistry.getTypeCode(message.getClass())));
                    data.put("body", java.util.Base64.getEncoder().encodeToString(message.encode()));
                    pushes.add(data);
                }
            }
            return pushes;
        }
    }

    /**
     * Whether one of the phone's apps last reported itself in the foreground.
     */
    public boolean foreground(String phone) {
        synchronized (state) {
            return state.usersByPhone.get(phone).apps.values().stream().anyMatch(app -> app.foreground);
        }
    }

    /**
     * Whether one of the phone's apps holds an authenticated connection.
     */
    public boolean connected(String phone) {
        synchronized (state) {
            return state.usersByPhone.get(phone).apps.values().stream().anyMatch(app -> app.connection != null);
        }
    }

    /**
     * Closes the connections of the phone's apps from the server's side.
     */
    public void disconnect(String phone) {
        synchronized (state) {
            for (State.App app : state.usersByPhone.get(phone).apps.values()) {
                if (app.connection != null) {
                    app.connection.close();
                    app.connection = null;
                }
            }
        }
    }

    /**
     * The seq up to which the user's apps marked the call log seen.
     */
    public long callLogSeen(long iid) {
        synchronized (state) {
            return state.user(iid).callLogSeen;
        }
    }

    /**
     * The ratings the user gave to the calls of the user's call log, oldest first, each as its
     * stars and comment ("4 Clear").
     */
    public List<String> callRatings(long iid) {
        synchronized (state) {
            List<String> ratings = new ArrayList<>();
            for (core.voip.calg.type.CallLog log : state.user(iid).callLogs.values()) {
                State.Call call = state.calls.get(log.VID);
                if (call != null && call.rate != null) {
                    ratings.add(call.rate + " " + call.comment);
                }
            }
            return ratings;
        }
    }

    /**
     * The seqs of the call logs that the server holds for the user, oldest first.
     */
    public List<Long> callLogSeqs(long iid) {
        synchronized (state) {
            return new ArrayList<>(state.user(iid).callLogs.keySet());
        }
    }

    /**
     * The user's role in the board, or null when the board or the user's subscription is missing.
     */
    public SubscriberRole role(long bid, long iid) {
        synchronized (state) {
            State.Board board = state.boards.get(bid);
            State.Subscriber subscriber = board == null ? null : board.subscribers.get(iid);
            return subscriber == null ? null : subscriber.role;
        }
    }

    /**
     * The user's membership state in the board (invited, joined, left, kicked), or null when the
     * board or the user's subscription is missing.
     */
    public SubscriberState membership(long bid, long iid) {
        synchronized (state) {
            State.Board board = state.boards.get(bid);
            State.Subscriber subscriber = board == null ? null : board.subscribers.get(iid);
            return subscriber == null ? null : subscriber.state;
        }
    }

    /**
     * The spam reports the server took, oldest first, each as the reporter's IID, the spam type,
     * the reported document and the description, space-separated.
     */
    public List<String> spamReports() {
        synchronized (state) {
            return new ArrayList<>(state.spamReports);
        }
    }

    /**
     * The public ids that apps looked boards up by, oldest first.
     */
    public List<String> publicIdLookups() {
        synchronized (state) {
            return new ArrayList<>(state.publicIdLookups);
        }
    }

    /**
     * The board as the server holds it (info, configuration with its state, members' permissions),
     * or null.
     */
    public Board board(long bid) {
        synchronized (state) {
            State.Board board = state.boards.get(bid);
            return board == null ? null : BoardHandlers.board(board, null);
        }
    }

    /**
     * The board's current group link, or null.
     */
    public String groupLink(long bid) {
        synchronized (state) {
            return state.boards.get(bid).groupLink;
        }
    }

    /**
     * The mute policy that the user's apps set for the board, or null when none was set.
     */
    public MutePolicy mutePolicy(long bid, long iid) {
        synchronized (state) {
            State.Subscriber subscriber = state.boards.get(bid).subscribers.get(iid);
            return subscriber.setting == null ? null : subscriber.setting.muteState.policy;
        }
    }

    /**
     * The last seq that the user has seen in the conversation, as their app reported it, or -1
     * when the conversation or the user's part in it is missing.
     */
    public long seenSeq(long cid, long iid) {
        synchronized (state) {
            State.Conv conv = state.convs.get(cid);
            State.Peer peer = conv == null ? null : conv.peer(iid);
            return peer == null ? -1 : peer.seen;
        }
    }

    /**
     * The uploaded profile picture that the phone's user has set as avatar, or null.
     */
    public byte[] avatar(String phone) {
        synchronized (state) {
            State.User user = state.usersByPhone.get(phone);
            return user == null || user.avatars.isEmpty() ? null : http.stored("profile", user.avatars.get(0));
        }
    }

    /**
     * Whether the user has blocked the peer in their conversation, as their app set it.
     */
    public boolean blocked(long iid, long peerIid) {
        synchronized (state) {
            for (State.Conv conv : state.convs.values()) {
                State.Peer peer = conv.peer(iid);
                if (peer != null && conv.other(iid).iid == peerIid) {
                    return Boolean.TRUE.equals(peer.setting.blockState);
                }
            }
            return false;
        }
    }

    /**
     * The sticker packs the user has added, by their keys, as their apps added and removed them.
     */
    public List<String> stickerPacks(long iid) {
        synchronized (state) {
            State.User user = state.users.get(iid);
            return user == null ? new ArrayList<>() : new ArrayList<>(user.stickers);
        }
    }

    /**
     * The seq just before the first message of the conversation that the user still sees (the
     * last one they deleted, else 0), or -1 when the conversation or the user's part in it is
     * missing.
     */
    public long firstSeq(long cid, long iid) {
        synchronized (state) {
            State.Conv conv = state.convs.get(cid);
            State.Peer peer = conv == null ? null : conv.peer(iid);
            return peer == null ? -1 : peer.first;
        }
    }

    /**
     * The seqs that the user deleted for themselves in their conversation with the other user,
     * in order.
     */
    public List<Long> deletedSeqs(long iid, long otherIid) {
        synchronized (state) {
            return new ArrayList<>(new java.util.TreeSet<>(conv(iid, otherIid).peer(iid).deleted));
        }
    }

    /**
     * Sets the wallet balance that GetWallet reports for the user.
     */
    public void setWallet(long iid, int rial) {
        synchronized (state) {
            state.user(iid).rial = rial;
        }
    }

    /**
     * Sets the user's two-step password with its hint and recovery e-mail, as the user would from
     * another device; the code step then asks for the password.
     */
    public void setPassword(long iid, String password, String hint, String email) {
        synchronized (state) {
            State.User user = state.user(iid);
            user.password = password;
            user.passwordHint = hint;
            user.recoveryEmail = email;
        }
    }

    /**
     * Holds the storage's downloads halfway, as a slow network does, until called with false.
     */
    public void holdDownloads(boolean held) {
        http.holdDownloads(held);
    }

    /**
     * Lets the card-payment stand-in approve payments; it declines them until a test calls this.
     */
    public void setCardPaymentsApproved(boolean approved) {
        http.setCardPaymentsApproved(approved);
    }

    /**
     * The result code that the user's app reported for a payment of the service type (e.g.
     * "CHARGE_MOBILE"), or null when it reported none.
     */
    public Integer paymentResult(long iid, String serviceType) {
        synchronized (state) {
            for (State.Payment payment : state.payments.values()) {
                if (payment.iid == iid && payment.serviceType.equals(serviceType) && payment.resultCode != null) {
                    return payment.resultCode;
                }
            }
            return null;
        }
    }

    /**
     * Gives the user a wallet of the card-payment service with the balance in rials, and the
     * card numbers saved with it.
     */
    public void setCardAccount(long iid, long walletRial, String... cardNumbers) {
        http.setCardAccount(iid, walletRial, Arrays.asList(cardNumbers));
    }

    /**
     * The user's wallet balance at the card-payment service, or null without a wallet.
     */
    public Long cardWallet(long iid) {
        return http.wallet(iid);
    }

    /**
     * Shortens the client's ping interval and retry count, as ConnState tells it.
     */
    public void setLiveness(int retry, int intervalMillis) {
        synchronized (state) {
            state.connRetry = retry;
            state.connInterval = intervalMillis;
        }
    }

    /**
     * Records a finished call as the call switch would: a call log for the caller and, when the
     * callee is a user, for the callee, each pushed to the user's connected apps.
     */
    public void recordCall(long callerIid, String calleePhone, boolean answered, long durationMillis) {
        calls.recordCall(callerIid, calleePhone, answered, durationMillis);
    }

    /**
     * Registers the user's SIP account on the call switch, as the user's app does for a call:
     * calls to the user ring there until the returned peer answers.
     */
    public SipPeer sipPeer(long iid) throws Exception {
        return new SipPeer(iid);
    }

    /**
     * One user calls another as the caller's app would: the callee's apps are pushed the call's
     * configuration, and the call rings them once they register on the call switch.
     */
    public SipPeer callUser(long callerIid, long calleeIid) throws Exception {
        SipPeer caller = new SipPeer(callerIid);
        calls.pushCall(callerIid, calleeIid);
        caller.call(calleeIid);
        return caller;
    }

    /**
     * Registers an account for the phone as another device would (no app of it connects here) and
     * returns its IID; an existing account keeps its IID and gets the nickname.
     */
    public long addUser(String phone, String nickname) {
        synchronized (state) {
            State.User user = state.usersByPhone.get(phone);
            if (user == null) {
                user = new State.User();
                user.iid = state.nextIid++;
                user.phone = phone;
                state.users.put(user.iid, user);
                state.usersByPhone.put(phone, user);
            }
            user.nickname = nickname;
            return user.iid;
        }
    }

    /**
     * Registers the phone as a new user does through its verification: each user whose address
     * book holds the phone is told that the contact joined. Returns the new user's IID.
     */
    public long join(String phone, String nickname) {
        synchronized (state) {
            long iid = addUser(phone, nickname);
            accounts.announceNewUser(state.user(iid));
            return iid;
        }
    }

    /**
     * Ends the phone's account: each user whose address book holds the phone is told that the
     * contact's account was terminated.
     */
    public void terminate(String phone) {
        synchronized (state) {
            State.User user = state.usersByPhone.get(phone);
            for (State.User other : state.users.values()) {
                if (other != user && other.book.containsKey(phone)) {
                    state.inbox(other, new InboxMsg.Builder().type(InboxMsgType.TERMINATE_CONTACT)
                            .terContact(new InboxMsgTerminateContact(user.iid)), null);
                }
            }
        }
    }

    /**
     * The phones of the user's address book as the user's apps sent them.
     */
    public List<String> addressBook(long iid) {
        synchronized (state) {
            return new ArrayList<>(state.user(iid).book.keySet());
        }
    }

    private static okio.ByteString text(String text) {
        return okio.ByteString.of(new MsgBody.Builder().txtMsg(new TextMsg(text)).build().encode());
    }

    /**
     * Signs the phone's user in on another device, an hour ago, as its verification would;
     * returns the new app's id.
     */
    public int signIn(String phone, String deviceName) {
        synchronized (state) {
            State.User user = state.usersByPhone.get(phone);
            State.App app = new State.App();
            app.appId = user.nextAppId++;
            app.ast = state.token(24);
            app.deviceName = deviceName;
            app.activatedAt = app.modifiedAt = app.lastActivity = System.currentTimeMillis() - 3600000;
            app.foreground = false;
            user.apps.put(app.appId, app);
            return app.appId;
        }
    }

    /**
     * Whether the phone's user revoked the app.
     */
    public boolean revoked(String phone, int appId) {
        synchronized (state) {
            return state.usersByPhone.get(phone).apps.get(appId).revoked;
        }
    }

    /**
     * Sends a text message from one user to another, as the sender's app would: it gets the next
     * seq of their conversation and is pushed to the recipient's apps. Returns the conversation id.
     */
    public long sendText(long fromIid, long toIid, String text) {
        synchronized (state) {
            MessagingServer.Request request = new MessagingServer.Request(null, state.user(fromIid), null);
            Conv conv = conversations.newConv(request, new NewConv(fromIid, toIid, ConvRelation.PNO));
            conversations.sendMsg(request, new SendMsg(new core.conv.type.MsgInfo(conv.CID, fromIid, toIid,
                    System.currentTimeMillis(), null, MsgType.TEXT, null, null, null), text(text), false));
            return conv.CID;
        }
    }

    /**
     * Sends a photo from one user to another, as the sender's app would: the image is uploaded to
     * storage, then sent with its size in pixels. Returns the photo's file id.
     */
    public String sendPhoto(long fromIid, long toIid, String name, byte[] image) {
        java.awt.image.BufferedImage read;
        try {
            read = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String oid = http.storeAttachment(fromIid, name, "image/" + name.substring(name.lastIndexOf('.') + 1), image);
        send(fromIid, toIid, MsgType.PHOTO, new MsgBody.Builder()
                .photoMsg(new PhotoMsg((float) read.getWidth(), (float) read.getHeight(), oid, null)).build());
        return oid;
    }

    /**
     * Sends a file from one user to another, as the sender's app would: uploaded to storage, then
     * sent with its name, its extension as the type and its size. Returns the file id.
     */
    public String sendFile(long fromIid, long toIid, String name, byte[] content) {
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String oid = http.storeAttachment(fromIid, name, "application/octet-stream", content);
        send(fromIid, toIid, MsgType.FILE, new MsgBody.Builder()
                .fileMsg(new FileMsg(extension, name, oid, (float) content.length)).build());
        return oid;
    }

    /**
     * Sends a voice note from one user to another, as the sender's app would: the recording is
     * uploaded to storage, then sent with its size and length in seconds. Returns the file id.
     */
    public String sendVoice(long fromIid, long toIid, byte[] recording, float seconds) {
        String oid = http.storeAttachment(fromIid, "voice.amr", "audio/amr", recording);
        send(fromIid, toIid, MsgType.AUDIO, new MsgBody.Builder()
                .audioMsg(new AudioMsg(oid, (float) recording.length, seconds)).build());
        return oid;
    }

    private void send(long fromIid, long toIid, MsgType type, MsgBody body) {
        synchronized (state) {
            MessagingServer.Request request = new MessagingServer.Request(null, state.user(fromIid), null);
            Conv conv = conversations.newConv(request, new NewConv(fromIid, toIid, ConvRelation.PNO));
            conversations.sendMsg(request, new SendMsg(new core.conv.type.MsgInfo(conv.CID, fromIid, toIid,
                    System.currentTimeMillis(), null, type, null, null, null), okio.ByteString.of(body.encode()), false));
        }
    }

    /**
     * Blocks or unblocks the other user in their conversation, as the user's app would through
     * SetPeerSetting; the server then refuses messages in it.
     */
    public void setBlocked(long iid, long otherIid, boolean blocked) {
        synchronized (state) {
            for (State.Conv conv : state.convs.values()) {
                if (conv.peer(iid) != null && conv.peer(otherIid) != null) {
                    conv.peer(iid).setting = conv.peer(iid).setting.newBuilder().blockState(blocked).build();
                }
            }
        }
    }

    /**
     * Accepts the secret chat that the other user's app started, as the user's own app does: sends
     * its key part for the other app to confirm, and keeps its secret for secretTexts.
     */
    public void acceptSecretChat(long iid, long otherIid) {
        synchronized (state) {
            State.Conv conv = conv(iid, otherIid);
            State.App app = secretApps.computeIfAbsent(iid, id -> new State.App());
            if (app.appId == 0) {
                app.appId = state.user(iid).nextAppId++;
            }
            BigInteger secret = new BigInteger(64, state.random);
            secrets.put(conv.cid, secret);
            String part = new BigInteger(conv.df.g).modPow(secret, new BigInteger(conv.df.p)).toString();
            conversations.dfSetKeyParam(new MessagingServer.Request(null, state.user(iid), app),
                    new DFSetKeyParam(conv.cid, conv.df.newBuilder().follower(new DFPeer(iid, app.appId, part)).build()));
        }
    }

    /**
     * The texts of the secret messages that one user sent to another, oldest first, as the
     * recipient's app that accepted the secret chat reads them with its key.
     */
    public List<String> secretTexts(long fromIid, long toIid) {
        synchronized (state) {
            State.Conv conv = conv(fromIid, toIid);
            String key = new BigInteger(conv.df.starter.keyPart).modPow(secrets.get(conv.cid), new BigInteger(conv.df.p)).toString();
            List<String> texts = new ArrayList<>();
            for (core.conv.type.Msg msg : conv.msgs) {
                if (msg.msgInfo.senderIID == fromIid && msg.msgInfo.securityInfo != null) {
                    try {
                        texts.add(MsgBody.ADAPTER.decode(CryptoUtil.decrypt(msg.msgBody.toByteArray(), key)).txtMsg.body);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return texts;
        }
    }

    /**
     * Marks the user's conversation with the other user received, or seen, to its end, as the
     * user's app does when a text arrives or shows: the other user's apps are told.
     */
    public void readChat(long iid, long otherIid, boolean seen) {
        synchronized (state) {
            State.Conv conv = conv(iid, otherIid);
            conversations.receipt(new MessagingServer.Request(null, state.user(iid), null), conv.cid, (long) conv.msgs.size(), seen);
        }
    }

    private State.Conv conv(long iid, long otherIid) {
        for (State.Conv conv : state.convs.values()) {
            if (conv.peer(iid) != null && conv.peer(otherIid) != null) return conv;
        }
        throw new IllegalArgumentException("no conversation of " + iid + " and " + otherIid);
    }

    /**
     * The texts of the text messages that one user sent to another, oldest first, as the server
     * holds them.
     */
    public List<String> texts(long fromIid, long toIid) {
        List<String> texts = new ArrayList<>();
        for (MsgBody body : bodies(fromIid, toIid, MsgType.TEXT)) {
            texts.add(body.txtMsg.body);
        }
        return texts;
    }

    /**
     * The bodies of the messages of one type that one user sent to another, oldest first, as the
     * server holds them.
     */
    public List<MsgBody> bodies(long fromIid, long toIid, MsgType type) {
        synchronized (state) {
            List<MsgBody> bodies = new ArrayList<>();
            for (State.Conv conv : state.convs.values()) {
                if (conv.peer(fromIid) != null && conv.peer(toIid) != null) {
                    for (core.conv.type.Msg msg : conv.msgs) {
                        if (msg.msgInfo.senderIID == fromIid && msg.msgInfo.type == type) {
                            try {
                                bodies.add(MsgBody.ADAPTER.decode(msg.msgBody));
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        }
                    }
                }
            }
            return bodies;
        }
    }

    /**
     * Shares a user's live location with a watcher, as the user's app would.
     */
    public void shareLocation(long iid, long watcherIid, double latitude, double longitude) {
        http.shareLocation(iid, watcherIid, latitude, longitude);
    }

    /**
     * The watchers that the user allowed to see their location, by IID.
     */
    public List<Long> watchers(long iid) {
        return http.watchers(iid);
    }

    /**
     * The latitude and longitude that the user's apps last shared, or null.
     */
    public double[] sharedLocation(long iid) {
        return http.sharedLocation(iid);
    }

    /**
     * The data of the push that announces the campaign, as the server hands it to the push
     * service: its title, page, cover picture and id.
     */
    public Map<String, String> campaignPush(long id) {
        String base = http.url(HttpStandIns.CAMPAIGN) + "v1/campaigns/" + id;
        Map<String, String> data = new LinkedHashMap<>();
        for (com.google.gson.JsonElement campaign : StandInData.section("campaigns").getAsJsonArray()) {
            if (campaign.getAsJsonObject().get("id").getAsLong() == id) {
                data.put("title", campaign.getAsJsonObject().get("title").getAsString());
            }
        }
        data.put("url", base + "/page");
        data.put("image", base + "/cover");
        data.put("campaignId", String.valueOf(id));
        return data;
    }

    /**
     * The messages, with their info and body, that one user sent to another, oldest first, as the
     * server holds them.
     */
    public List<core.conv.type.Msg> messages(long fromIid, long toIid) {
        synchronized (state) {
            List<core.conv.type.Msg> messages = new ArrayList<>();
            for (State.Conv conv : state.convs.values()) {
                if (conv.peer(fromIid) != null && conv.peer(toIid) != null) {
                    for (core.conv.type.Msg msg : conv.msgs) {
                        if (msg.msgInfo.senderIID == fromIid) messages.add(msg);
                    }
                }
            }
            return messages;
        }
    }

    /**
     * The texts of the text messages published to a board, oldest first, as the server holds them.
     */
    public List<String> boardTexts(long bid) {
        synchronized (state) {
            List<String> texts = new ArrayList<>();
            for (core.bord.type.Msg msg : state.boards.get(bid).msgs) {
                if (msg.msgInfo.type == MsgType.TEXT) {
                    try {
                        texts.add(MsgBody.ADAPTER.decode(msg.msgBody).txtMsg.body);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            return texts;
        }
    }

    /**
     * The descriptions of the talking rooms published to a board, oldest first.
     */
    public List<String> boardTalkingRooms(long bid) {
        synchronized (state) {
            List<String> rooms = new ArrayList<>();
            for (core.bord.type.Msg msg : state.boards.get(bid).msgs) {
                if (msg.msgInfo.type == MsgType.GROUPTALKING) {
                    try {
                        rooms.add(MsgBody.ADAPTER.decode(msg.msgBody).groupTalking.description);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            return rooms;
        }
    }

    /**
     * Creates a channel led by the user, discoverable or not, and returns its BID.
     */
    public long createChannel(long ownerIid, String name, String publicId, boolean discoverable) {
        return createChannel(ownerIid, name, publicId, discoverable, null);
    }

    /**
     * Creates a channel led by the user, discoverable or not, in the discovery category (null for
     * none) with the tags, and returns its BID.
     */
    public long createChannel(long ownerIid, String name, String publicId, boolean discoverable, String category, String... tags) {
        synchronized (state) {
            MessagingServer.Request request = new MessagingServer.Request(null, state.user(ownerIid), null);
            return boards.createBoard(request, new CreateBoard(System.nanoTime(), BoardType.CHANNEL,
                    new BoardInfo(name, null, null, null, category, new ArrayList<>(Arrays.asList(tags))), false, publicId, discoverable)).BID;
        }
    }

    /**
     * Creates a group led by the user, as their app's new-group screen would, and returns its BID.
     */
    public long createGroup(long ownerIid, String name) {
        synchronized (state) {
            MessagingServer.Request request = new MessagingServer.Request(null, state.user(ownerIid), null);
            return boards.createBoard(request, new CreateBoard(System.nanoTime(), BoardType.GROUP,
                    new BoardInfo(name, null, null, null, null, new ArrayList<String>()), false, null, false)).BID;
        }
    }

    /**
     * Invites a user to a board as the inviter's app would; the invitee's apps get the invitation.
     */
    public void invite(long inviterIid, long bid, long inviteeIid) {
        synchronized (state) {
            boards.invite(new MessagingServer.Request(null, state.user(inviterIid), null), new Invite(bid, inviteeIid, 0));
        }
    }

    /**
     * Accepts the user's invitation to a board as their app would.
     */
    public void accept(long iid, long bid) {
        synchronized (state) {
            boards.accept(new MessagingServer.Request(null, state.user(iid), null), new Accept(bid));
        }
    }

    /**
     * Makes a user a joined admin of a board, as an admin's app would, pushed to the user's apps.
     */
    public void addAdmin(long adminIid, long bid, long iid) {
        synchronized (state) {
            boards.subscribeAndPromote(new MessagingServer.Request(null, state.user(adminIid), null), new SubscribeAndPromote(bid, iid));
        }
    }

    /**
     * Makes a new group link for the board as its admin's app would and returns it.
     */
    public String createGroupLink(long adminIid, long bid) {
        synchronized (state) {
            return boards.groupLink(new MessagingServer.Request(null, state.user(adminIid), null), bid, true).groupLink;
        }
    }

    /**
     * Shakes the user's phone with the given dose as their app would, to share a group they lead
     * with whoever shakes next.
     */
    public void shake(long iid, int dose) {
        synchronized (state) {
            try {
                boards.groupLinkByShake(new MessagingServer.Request(null, state.user(iid), null), new GetGroupLinkByShake(dose));
            } catch (State.Refusal noPartner) {
                MessagingServer.log("shake " + iid + " waits for a partner");
            }
        }
    }

    /**
     * Leaves a board as the member's app would.
     */
    public void leave(long iid, long bid) {
        synchronized (state) {
            boards.leave(new MessagingServer.Request(null, state.user(iid), null), bid);
        }
    }

    /**
     * Publishes a text message to a board as its member's app would, pushed to the joined members.
     */
    public void publishText(long publisherIid, long bid, String text) {
        synchronized (state) {
            MessagingServer.Request request = new MessagingServer.Request(null, state.user(publisherIid), null);
            boards.publishMsg(request, new PublishMsg(bid, new Msg(new core.bord.type.MsgInfo(bid, publisherIid,
                    System.currentTimeMillis(), null, MsgType.TEXT, null, null, null), text(text), null), false));
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in servers running; start the app's JVM with:");
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            System.out.println("  -D" + setting.getKey() + "=" + setting.getValue());
        }
        Thread.currentThread().join();
    }
}
