package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import core.bord.type.BoardState;
import core.comn.func.Ping;
import core.comn.func.ValidatePublicID;
import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.comn.type.Done;
import core.comn.type.FailureCode;
import core.comn.type.StringPair;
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
import core.mems.type.App;
import core.mems.type.AppInfo;
import core.mems.type.AppNotif;
import core.mems.type.AppState;
import core.mems.type.Apps;
import core.mems.type.AuthNextStep;
import core.mems.type.AuthResult;
import core.mems.type.ConnState;
import core.mems.type.Contact;
import core.mems.type.Contacts;
import core.mems.type.InboxLastSeq;
import core.mems.type.InboxMsg;
import core.mems.type.InboxMsgAddSticker;
import core.mems.type.InboxMsgChangeInfo;
import core.mems.type.InboxMsgDelSticker;
import core.mems.type.InboxMsgNewContact;
import core.mems.type.InboxMsgType;
import core.mems.type.InboxMsgs;
import core.mems.type.LastActivity;
import core.mems.type.SessState;
import core.mems.type.Sticker;
import core.mems.type.Stickers;
import core.mems.type.VerifFlow;
import core.mems.type.VerifNextStep;
import core.mems.type.VerifResult;
import core.mems.type.VerifState;
import core.misc.func.GetEntityByPID;
import core.misc.type.Entity;

import static stubs.server.State.refuse;

/**
 * Stand-in handlers of the messaging server's account requests: registration and verification,
 * authentication, connection and session state, profiles and public ids, contacts, the per-user
 * inbox, presence, stickers and app sessions.
 */
final class AccountHandlers {
    private static final long VERIFICATION_LIFETIME = 10 * 60 * 1000L;

    private final State state;
    private final MessagingServer server;
    /**
     * Last token sent per phone (country code and number), for tests in the same process.
     */
    final Map<String, String> sentTokens = new java.util.HashMap<>();

    AccountHandlers(MessagingServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(GetVerifState.class, true, this::getVerifState);
        server.on(EnterVerifFlow.class, true, this::enterVerifFlow);
        server.on(SendVerifToken.class, true, this::sendVerifToken);
        server.on(SendVerifPassword.class, true, this::sendVerifPassword);
        server.on(EnterAuthFlow.class, true, this::enterAuthFlow);
        server.on(Ping.class, true, (request, ping) -> new Done());
        server.on(GetConnState.class, this::getConnState);
        server.on(GetSessState.class, this::getSessState);
        server.on(SetAppState.class, this::setAppState);
        server.on(SetPushToken.class, this::setPushToken);
        server.on(DoUserInfo.class, this::doUserInfo);
        server.on(ValidatePublicID.class, this::validatePublicId);
        server.on(GetEntityByPID.class, this::getEntityByPid);
        server.on(SetContacts.class, this::setContacts);
        server.on(DelContacts.class, this::delContacts);
        server.on(GetContacts.class, this::getContacts);
        server.on(GetInboxMsgs.class, this::getInboxMsgs);
        server.on(GetInboxLastSeq.class, (request, get) -> new InboxLastSeq((long) request.user.inbox.size()));
        server.on(GetLastActivity.class, this::getLastActivity);
        server.on(AddSticker.class, this::addSticker);
        server.on(DelSticker.class, this::delSticker);
        server.on(GetStickers.class, this::getStickers);
        server.on(GetApps.class, this::getApps);
        server.on(RevokeApp.class, this::revokeApp);
    }

    private VerifState getVerifState(MessagingServer.Request request, GetVerifState get) {
        State.Verification verification = new State.Verification();
        verification.receipt = state.token(16);
        verification.deviceUID = get.deviceUID;
        verification.deviceName = get.deviceManufacture + " " + get.deviceName;
        state.verifications.put(verification.receipt, verification);
        return new VerifState(verification.receipt, state.countryCode);
    }

    private State.Verification verification(String receipt) {
        State.Verification verification = receipt == null ? null : state.verifications.get(receipt);
        if (verification == null) {
            throw refuse(FailureCode.INVALID_VERIF_RECEIPT, "unknown verification receipt");
        }
        return verification;
    }

    private VerifFlow enterVerifFlow(MessagingServer.Request request, EnterVerifFlow enter) {
        State.Verification verification = verification(enter.verifReceipt);
        if (enter.countryCode == null || !enter.countryCode.matches("[0-9]{1,4}")
                || enter.phoneNumber == null || !enter.phoneNumber.matches("[1-9][0-9]{3,13}")) {
            throw refuse(FailureCode.INVALID_PHONE_NUMBER, "invalid phone number");
        }
        verification.phone = enter.countryCode + enter.phoneNumber;
        verification.token = String.format("%04d", state.random.nextInt(10000));
        verification.expiresAt = System.currentTimeMillis() + VERIFICATION_LIFETIME;
        sentTokens.put(verification.phone, verification.token);
        MessagingServer.log("VERIF token=" + verification.token + " phone=" + verification.phone
                + " transport=" + enter.tokenTransport);
        State.User user = state.usersByPhone.get(verification.phone);
        return new VerifFlow(user != null, enter.tokenTransport, user != null && user.password != null);
    }

    private VerifResult sendVerifToken(MessagingServer.Request request, SendVerifToken send) {
        State.Verification verification = verification(send.verifReceipt);
        if (verification.phone == null || verification.token == null) {
            throw refuse(FailureCode.INVALID_VERIF_RECEIPT, "no phone number entered for this receipt");
        }
        if (!verification.token.equals(send.token) || System.currentTimeMillis() > verification.expiresAt) {
            throw refuse(FailureCode.INVALID_VERIF_TOKEN, "wrong or expired code");
        }
        State.User user = state.usersByPhone.get(verification.phone);
        if (user != null && user.password != null) {
            verification.codeConfirmed = true;
            return new VerifResult(VerifNextStep.SEND_VERIF_PASSWORD, null, null, null, Arrays.asList(
                    new StringPair("hint", user.passwordHint), new StringPair("email", user.recoveryEmail)));
        }
        state.verifications.remove(verification.receipt);
        if (user == null) {
            user = new State.User();
            user.iid = state.nextIid++;
            user.phone = verification.phone;
            state.users.put(user.iid, user);
            state.usersByPhone.put(user.phone, user);
            announceNewUser(user);
        }
        return activate(verification, user);
    }

    /**
     * Gives the verified user a new app on the verification's device, replacing the device's old one.
     */
    private VerifResult activate(State.Verification verification, State.User user) {
        for (State.App old : new ArrayList<>(user.apps.values())) {
            if (verification.deviceUID != null && verification.deviceUID.equals(old.deviceUID)) {
                user.apps.remove(old.appId);
            }
        }
        long now = System.currentTimeMillis();
        State.App app = new State.App();
        app.appId = user.nextAppId++;
        app.ast = state.token(24);
        app.deviceUID = verification.deviceUID;
        app.deviceName = verification.deviceName;
        app.activatedAt = now;
        app.modifiedAt = now;
        app.lastActivity = now;
        user.apps.put(app.appId, app);
        return new VerifResult(VerifNextStep.DONE, app.ast, user.iid, app.appId, Collections.emptyList());
    }

    /**
     * Tells each user whose address book holds the new user's phone.
     */
    void announceNewUser(State.User user) {
        for (State.User other : state.users.values()) {
            String name = other.book.get(user.phone);
            if (other != user && name != null) {
                state.inbox(other, new InboxMsg.Builder().type(InboxMsgType.NEW_CONTACT)
                        .newContact(new InboxMsgNewContact(new Contact(user.phone, name, user.iid))), null);
            }
        }
    }

    private VerifResult sendVerifPassword(MessagingServer.Request request, SendVerifPassword send) {
        State.Verification verification = verification(send.verifReceipt);
        if (!verification.codeConfirmed) {
            throw refuse(FailureCode.INVALID_VERIF_RECEIPT, "the code of this receipt is not confirmed");
        }
        State.User user = state.usersByPhone.get(verification.phone);
        if (!user.password.equals(send.password)) {
            throw refuse(FailureCode.INVALID_VERIF_PASSWORD, "wrong password");
        }
        state.verifications.remove(verification.receipt);
        return activate(verification, user);
    }

    private AuthResult enterAuthFlow(MessagingServer.Request request, EnterAuthFlow enter) {
        State.User user = enter.IID == null ? null : state.users.get(enter.IID);
        State.App app = user == null || enter.appId == null ? null : user.apps.get(enter.appId);
        if (app == null || app.revoked) {
            throw refuse(FailureCode.INVALID_AUTH_UDA, "no such app");
        }
        if (!app.ast.equals(enter.AST)) {
            throw refuse(FailureCode.INVALID_AUTH_AST, "wrong AST");
        }
        Connection connection = request.connection;
        if (app.connection != null && app.connection != connection) {
            app.connection.close();
        }
        if (connection.app != null && connection.app != app && connection.app.connection == connection) {
            connection.app.connection = null;
        }
        connection.user = user;
        connection.app = app;
        app.connection = connection;
        app.foreground = true;
        app.lastActivity = System.currentTimeMillis();
        user.lastActivity = app.lastActivity;
        return new AuthResult(AuthNextStep.DONE);
    }

    private ConnState getConnState(MessagingServer.Request request, GetConnState get) {
        return new ConnState(StubServer.HOST, server.port(), state.connRetry, state.connInterval);
    }

    private SessState getSessState(MessagingServer.Request request, GetSessState get) {
        String tdt = state.token(20);
        state.sessions.put(tdt, request.user.iid);
        return new SessState(tdt);
    }

    private Done setAppState(MessagingServer.Request request, SetAppState set) {
        request.app.foreground = set.state == AppState.FOREGROUND;
        request.app.lastActivity = System.currentTimeMillis();
        request.user.lastActivity = request.app.lastActivity;
        return new Done();
    }

    private Done setPushToken(MessagingServer.Request request, SetPushToken set) {
        request.app.pushType = String.valueOf(set.type);
        request.app.pushToken = set.token;
        request.app.modifiedAt = System.currentTimeMillis();
        return new Done();
    }

    private com.squareup.wire.Message doUserInfo(MessagingServer.Request request, DoUserInfo info) {
        if (info.doType == DoType.QRY) {
            return state.user(info.IID).info();
        }
        State.User user = request.user;
        if (info.IID != null && info.IID != user.iid) {
            throw refuse(FailureCode.FORBIDDEN_REQUEST, "only the own profile can be changed");
        }
        if (info.doPublicID == DoVerb.SET && !info.publicID.equalsIgnoreCase(String.valueOf(user.publicId))) {
            state.checkNewPublicId(info.publicID);
        }
        if (info.doNickname == DoVerb.SET) {
            user.nickname = info.nickname;
        } else if (info.doNickname == DoVerb.DEL) {
            user.nickname = null;
        }
        if (info.doAvatars == DoVerb.SET) {
            user.avatars = new ArrayList<>(info.avatars);
        } else if (info.doAvatars == DoVerb.DEL) {
            user.avatars = new ArrayList<>();
        }
        if (info.doPublicID == DoVerb.SET) {
            user.publicId = info.publicID;
        } else if (info.doPublicID == DoVerb.DEL) {
            user.publicId = null;
        }
        state.inbox(user, new InboxMsg.Builder().type(InboxMsgType.CHANGE_INFO)
                .changeInfo(new InboxMsgChangeInfo(user.info())), request.app);
        return new Done();
    }

    private com.squareup.wire.Message validatePublicId(MessagingServer.Request request, ValidatePublicID validate) {
        state.checkNewPublicId(validate.PID);
        return new Done();
    }

    private Entity getEntityByPid(MessagingServer.Request request, GetEntityByPID get) {
        for (State.User user : state.users.values()) {
            if (get.PID != null && get.PID.equalsIgnoreCase(user.publicId)) {
                return new Entity(user.info(), null);
            }
        }
        for (State.Board board : state.boards.values()) {
            if (get.PID != null && get.PID.equalsIgnoreCase(board.publicId) && board.state != BoardState.DESTROYED) {
                return new Entity(null, BoardHandlers.board(board, board.subscribers.get(request.user.iid)));
            }
        }
        throw refuse(FailureCode.NOT_FOUND, "no entity " + get.PID);
    }

    private Contacts setContacts(MessagingServer.Request request, SetContacts set) {
        List<Contact> users = new ArrayList<>();
        for (Contact contact : set.contacts) {
            if (contact.PNO == null) continue;
            request.user.book.put(contact.PNO, contact.name);
            State.User user = state.usersByPhone.get(contact.PNO);
            if (user != null) {
                users.add(new Contact(contact.PNO, contact.name, user.iid));
            }
        }
        return new Contacts(users, false);
    }

    private Done delContacts(MessagingServer.Request request, DelContacts delete) {
        for (Contact contact : delete.contacts) {
            if (contact.PNO != null) {
                request.user.book.remove(contact.PNO);
            } else if (contact.IID != null && state.users.containsKey(contact.IID)) {
                request.user.book.remove(state.users.get(contact.IID).phone);
            }
        }
        return new Done();
    }

    /**
     * Pages the address book's entries that are users, in IID order.
     */
    private Contacts getContacts(MessagingServer.Request request, GetContacts get) {
        List<Contact> users = new ArrayList<>();
        for (Map.Entry<String, String> entry : request.user.book.entrySet()) {
            State.User user = state.usersByPhone.get(entry.getKey());
            if (user != null && (get.afterContactIID == null || user.iid > get.afterContactIID)) {
                users.add(new Contact(entry.getKey(), entry.getValue(), user.iid));
            }
        }
        users.sort((a, b) -> Long.compare(a.IID, b.IID));
        int limit = get.limit == null || get.limit <= 0 ? 100 : get.limit;
        boolean hasMore = users.size() > limit;
        return new Contacts(new ArrayList<>(users.subList(0, Math.min(limit, users.size()))), hasMore);
    }

    private InboxMsgs getInboxMsgs(MessagingServer.Request request, GetInboxMsgs get) {
        List<InboxMsg> inbox = request.user.inbox;
        long from = get.fromSeq == null || get.fromSeq < 1 ? 1 : get.fromSeq;
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        List<InboxMsg> page = new ArrayList<>();
        for (long seq = from; seq <= inbox.size() && page.size() < limit; seq++) {
            page.add(inbox.get((int) seq - 1));
        }
        return new InboxMsgs(page, from + page.size() <= inbox.size());
    }

    private LastActivity getLastActivity(MessagingServer.Request request, GetLastActivity get) {
        State.User user = state.user(get.IID);
        boolean foreground = false;
        long last = user.lastActivity;
        for (State.App app : user.apps.values()) {
            if (app.revoked) continue;
            foreground |= app.foreground && app.connection != null && app.connection.isOpen();
            last = Math.max(last, app.lastActivity);
        }
        return new LastActivity(user.iid, System.currentTimeMillis(), last, foreground);
    }

    private Done addSticker(MessagingServer.Request request, AddSticker add) {
        if (request.user.stickers.add(add.sticker.stringyID)) {
            state.inbox(request.user, new InboxMsg.Builder().type(InboxMsgType.ADD_STICKER)
                    .addSticker(new InboxMsgAddSticker(add.sticker.stringyID)), request.app);
        }
        return new Done();
    }

    private Done delSticker(MessagingServer.Request request, DelSticker delete) {
        if (request.user.stickers.remove(delete.sticker.stringyID)) {
            state.inbox(request.user, new InboxMsg.Builder().type(InboxMsgType.DEL_STICKER)
                    .delSticker(new InboxMsgDelSticker(delete.sticker.stringyID)), request.app);
        }
        return new Done();
    }

    /**
     * The iteration token is the count of stickers already returned.
     */
    private Stickers getStickers(MessagingServer.Request request, GetStickers get) {
        List<String> all = new ArrayList<>(request.user.stickers);
        int from = 0;
        try {
            from = get.iterationToken == null || get.iterationToken.isEmpty() ? 0 : Integer.parseInt(get.iterationToken);
        } catch (NumberFormatException e) {
            throw refuse(FailureCode.INVALID_REQUEST, "bad iteration token");
        }
        int limit = get.limit == null || get.limit <= 0 ? 20 : get.limit;
        List<Sticker> page = new ArrayList<>();
        for (int i = from; i < all.size() && page.size() < limit; i++) {
            page.add(new Sticker(all.get(i)));
        }
        int next = from + page.size();
        return new Stickers(page, next < all.size(), String.valueOf(next));
    }

    private Apps getApps(MessagingServer.Request request, GetApps get) {
        List<App> apps = new ArrayList<>();
        for (State.App app : request.user.apps.values()) {
            if (app.revoked) continue;
            AppNotif notif = app.pushToken == null ? null : new AppNotif(app.pushType, app.pushToken);
            AppInfo info = new AppInfo.Builder().name(app.deviceName == null ? "" : app.deviceName)
                    .AST(app.ast).appNotif(notif).build();
            apps.add(new App(request.user.iid, app.appId, app.activatedAt, app.modifiedAt, app.lastActivity,
                    app.foreground && app.connection != null, info, app.deviceUID == null ? "" : app.deviceUID));
        }
        return new Apps(apps, System.currentTimeMillis());
    }

    /**
     * The revoked app gets Failure{INVALID_AUTH_UDA} and its connection is closed; its next
     * EnterAuthFlow gets the same.
     */
    private Done revokeApp(MessagingServer.Request request, RevokeApp revoke) {
        State.App app = revoke.appId == null ? null : request.user.apps.get(revoke.appId);
        if (app == null || app.revoked) {
            throw refuse(FailureCode.NOT_FOUND, "no app " + revoke.appId);
        }
        app.revoked = true;
        app.modifiedAt = System.currentTimeMillis();
        if (app.connection != null && app.connection != request.connection) {
            app.connection.push(new core.comn.type.Failure(FailureCode.INVALID_AUTH_UDA, "app revoked"));
            app.connection.close();
            app.connection = null;
        }
        return new Done();
    }
}
