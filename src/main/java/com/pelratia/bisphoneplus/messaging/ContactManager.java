/*
 * Keeps one shared contact manager that loads contacts and phone numbers from the local database,
 * fetches profile data from the server, and syncs the address book with the server. Database reads
 * come back as cursors that are read on the background pool and turned into entity lists for the
 * caller's callback. Server requests go onto the network request queue, and each one carries a
 * handler that runs when the reply comes in. User-info requests are deduplicated through two id
 * sets guarded by one lock. The phone sync first merges lists into per-entry statuses, then sends
 * 200-entry pages of set and delete requests. Listener hooks clear the cache and id sets when the
 * app is deactivated or the connection drops.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.ContactsChangedEvent;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.database.store.QueryBlockedContactsTask;
import com.pelratia.bisphoneplus.database.store.ContactsLphotoUpdateTask;
import com.pelratia.bisphoneplus.database.store.PhoneTable;
import com.pelratia.bisphoneplus.database.store.ContactsStatusUpdateTask;
import com.pelratia.bisphoneplus.database.store.ContactsLinkTask;
import com.pelratia.bisphoneplus.database.store.ContactsTypeQueryTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.BoundedLinkedHashMap;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactSyncThread;
import com.crashlytics.android.Crashlytics;
import com.squareup.wire.Message;

import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.comn.type.Done;
import core.mems.func.DelContacts;
import core.mems.func.DoUserInfo;
import core.mems.func.SetContacts;
import core.mems.type.Contact;
import core.mems.type.InboxMsgTerminateContact;
import core.mems.type.UserInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself in its constructor with the background executor and the connection manager, so
 * it can drop cached and pending state when either reports a change.
 */
public class ContactManager implements BackgroundTaskExecutor.DeactivationListener, ConnectionListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile ContactManager instance;
    /**
     * Shared by all callers; updateContact puts changed contacts here, and onDeactivated empties
     * it.
     */
    static BoundedLinkedHashMap<Long, ContactEntity> contactCache;
    @SuppressWarnings("FieldCanBeLocal")
    private final int maxContacts = 4000;
    @SuppressWarnings("FieldCanBeLocal")
    private final int batchSize = 200;
    public ArrayList<Contact> contacts;
    /**
     * Number of requests queued for the page being synced; syncBatch resets it to 0 and adds one
     * per set or delete request, so it is 0, 1 or 2.
     */
    int pendingCount = 0;
    /**
     * Orders phones by number ascending, and equal numbers by status descending. Example: two "A"
     * entries with status 1 and 3 give rhs.status - lhs.status = 2 when lhs has 1, so the status-3
     * entry comes first.
     */
    Comparator<PhoneEntity> sortComparator = new Comparator<PhoneEntity>() {
        @Override
        public int compare(PhoneEntity lhs, PhoneEntity rhs) {
            // Returning -1 puts lhs first whenever either side or lhs's phone is null.
            if (lhs == null || rhs == null || lhs.phone == null) return -1;
            int n = lhs.phone.compareTo(rhs.phone);
            if (n == 0) {
                return rhs.status - lhs.status;
            }
            return n;
        }
    };
    // user ids where a request to them has been sent
    // to prevent multiple requests for info
    HashSet<Long> pendingIds = new HashSet<>();
    /**
     * Filled together with pendingIds, but the reply handler removes ids only from pendingIds. Ids
     * stay here until onDeactivated, so a later non-forced fetch for the same user returns null.
     */
    HashSet<Long> loadingIds = new HashSet<>();
    /**
     * Private, so getInstance is the only way in; the two listener registrations happen once, on
     * first use.
     */
    private ContactManager() {
        contactCache = new BoundedLinkedHashMap<>();
        BackgroundTaskExecutor.getInstance().addListener(this);
        ConnectionManager.getInstance().addConnectionListener(this);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call starts a new thread, so concurrent calls run concurrent syncs.
     */
    public static void showLoading(final boolean forceUpdate) {
        new ContactSyncThread(forceUpdate).start();
    }

    /**
     * The database task delivers a cursor, and rows are read off the calling thread on the
     * background pool. A null or empty cursor yields an empty list rather than null.
     */
    public static void loadAllContacts(final Callback2<List<ContactEntity>> callback) {
        final CursorCallback callback2 = (final Cursor cursor) ->
                BackgroundTaskExecutor.backgroundPool.submit((Callable<Void>) () -> {

                    List<ContactEntity> list = new ArrayList<>();
                    if (cursor == null) {
                        callback.onResult(list);
                        return null;
                    }

                    // moveToFirst must succeed before the do-while reads a row; an empty cursor is
                    // closed here because the loop below never runs.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        callback.onResult(list);
                        return null;
                    }
                    cursor.getColumnIndex("cId");
                    int index_name = cursor.getColumnIndex("name");
                    int index_type = cursor.getColumnIndex("type");
                    int index_photo = cursor.getColumnIndex("photo");
                    int index_lphoto = cursor.getColumnIndex("lphoto");
                    int index_iid = cursor.getColumnIndex("iId");

                    do {
                        ContactEntity.ContactBuilder builder = new ContactEntity.ContactBuilder();
                        builder.avatarUrl = cursor.getString(index_photo);
                        builder.userId = cursor.getLong(index_iid);
                        builder.localAvatarId = cursor.getLong(index_lphoto);
                        builder.name = cursor.getString(index_name);
                        builder.type = cursor.getInt(index_type);

                        list.add(builder.build());
                    } while (cursor.moveToNext());

                    // The cursor is closed before the callback runs, so callers get plain entities
                    // and never touch the cursor.
                    cursor.close();
                    callback.onResult(list);
                    return null;

                });

        WriteQueue.queue.putSafely(new QueryBlockedContactsTask(callback2));
    }

    public final void loadContactList(final boolean update, final Callback2<List<ContactPhonePair>> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new QueryContactsCallable(this, update, callback));
    }

    /**
     * Unregistered accounts and duplicate requests get null right away, so callers must treat null
     * as "nothing fetched", not as an error.
     */
    public final void fetchUserInfo(final long userId, final boolean force, final Callback2<UserInfo> callback) {
        if (!UserAccount.getInstance().isRegistered()) {
            callback.onResult(null);
            return;
        }
        boolean blocked;
        // One lock on pendingIds guards both sets, so the check and the two adds happen as one
        // step.
        synchronized (pendingIds) {
            // force skips the duplicate check. Example: when id 42 is already pending, a call with
            // force false returns null, and one with force true sends another request.
            blocked = !force && (pendingIds.contains(userId) || loadingIds.contains(userId));
            // The account's own id is never added to the sets, so requests for it are always sent.
            if (!blocked && userId != UserAccount.getInstance().myContact.userId.longValue()) {
                pendingIds.add(userId);
                loadingIds.add(userId);
            }
        }
        if (blocked) {
            callback.onResult(null);
            return;
        }
        // Asks the server for avatars, nickname and public id only; the other fields stay unset.
        DoUserInfo.Builder req = new DoUserInfo.Builder();
        req.IID = userId;
        req.doAvatars = DoVerb.GET;
        req.doNickname = DoVerb.GET;
        req.doPublicID = DoVerb.GET;
        req.doType = DoType.QRY;

        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(req.build(),
                    MessageTypeRegistry.getTypeCode(DoUserInfo.class).shortValue(),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public void send(final Message message, final Runnable onComplete) {
                            // Replies that are not UserInfo are dropped without running onComplete, and the id
                            // then stays in pendingIds.
                            if (!(message instanceof UserInfo)) return;

                            synchronized (pendingIds) {
                                // Only pendingIds is cleared on reply; see loadingIds.
                                pendingIds.remove(userId);
                            }
                            if (callback != null) callback.onResult((UserInfo) message);

                            onComplete.run();
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    public final void syncContact(final Long userId, final boolean forceUpdate, final Callback2<Void> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new ContactFetchTask(this, userId, forceUpdate, callback));
    }

    /**
     * Contacts with user id 0 or type 5 are skipped without calling the callback.
     */
    public final void updateContact(final ContactEntity contact, final boolean force, final Callback2 callback) {
        if (contact.userId == 0L) return;
        if (contact.type == 5) return;

        fetchUserInfo(contact.userId, force, new Callback2<UserInfo>() {

            @Override
            public void onResult(UserInfo info) {
                // A null result means fetchUserInfo was refused (unregistered or already pending),
                // so nothing changes.
                if (info == null) return;
                String url = null;
                // Only the first avatar is kept; an empty or missing list clears avatarUrl to null
                // if anything else differs.
                if (info.avatars != null && info.avatars.size() > 0) {
                    url = info.avatars.get(0);
                }
                // verifType is only ever set to 1 here and never reset, even when verification is
                // absent.
                if (info.verification != null) {
                    contact.verifType = 1;
                }

                // Nickname counts only for type 1 contacts. Example: a type 2 contact whose avatar
                // and PID match returns here even if the nickname differs.
                if (TextUtils.equals(contact.avatarUrl, url) &&
                        TextUtils.equals(contact.phoneId, info.PID) &&
                        (contact.type != 1 ||
                                TextUtils.equals(contact.name, info.nickname))) {

                    return;
                }
                contact.avatarUrl = url;
                contact.phoneId = info.PID;
                if (contact.type == 1) {
                    contact.name = info.nickname;
                }

                // The cache, database, open conversation, callback and event all get the same
                // mutated contact object.
                contactCache.put(contact.userId, contact);
                ContactDao.saveContact(contact, null);
                ConversationItem conversation = ChatManager.getInstance().getMessage(contact.userId);
                Main.logger.debug("getUserInfo " + contact.getName() + "/" + conversation);
                if (conversation != null) {
                    conversation.contact = contact;
                    ChatManager.getInstance().updateConversation(conversation, true);
                }

                if (callback != null) {
                    callback.onResult(contact);
                }
                EventBus.getDefault().post(new ResultHolder(contact));
            }
        });
    }

    /**
     * A null current list is treated as empty, so every new phone is added. newContacts is passed
     * on as given.
     */
    public final void mergeContacts(List<PhoneEntity> contacts, List<PhoneEntity> newContacts,
                                    Callback2<Void> onFinished) {
        if (contacts == null) {
            contacts = new ArrayList<>(0);
        }

        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new PhoneListCallable(this, contacts, newContacts,
                onFinished));
    }

    public final void setAvatar(final String avatar) {
        if (!UserAccount.getInstance().isRegistered()) return;
        DoUserInfo.Builder req = new DoUserInfo.Builder();
        req.IID = UserAccount.getInstance().myContact.userId;
        // A one-element list: the SET replaces the avatar list with just this URL.
        req.avatars = new ArrayList<String>() {{
            add(avatar);
        }};
        req.doAvatars = DoVerb.SET;
        req.doType = DoType.CMD;
        try {
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(req.build(),
                    MessageTypeRegistry.getTypeCode(DoUserInfo.class).shortValue(),
                    new com.pelratia.bisphoneplus.core.networkManager.MessageSender() {
                        @Override
                        public void send(final Message message, final Runnable callable) {
                            // The completion runnable runs before the reply is checked.
                            // profileAvatarState is reset to 0 only when the reply is Done.
                            callable.run();
                            if (message instanceof Done) {
                                PreferenceScope.PROFILE.putInt("profileAvatarState", 0);
                            }
                        }
                    }));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }

    }

    /**
     * firstname is stored in myContact.phoneId and lastname in myContact.name. The previous values
     * go to the callback together with the new ones.
     */
    public final void updateProfile(final String firstname, final String lastname) {
        if (!UserAccount.getInstance().isRegistered()) return;
        final String oldName = UserAccount.getInstance().myContact.phoneId;
        final String oldLName = UserAccount.getInstance().myContact.name;
        UserAccount.getInstance().myContact.phoneId = firstname;
        UserAccount.getInstance().myContact.name = lastname;
        // The local fields are changed before the sync check runs, so readers see the new names
        // right away.
        getInstance().checkSync(new ProfileUpdateCallback(this, lastname, firstname, oldName, oldLName));
    }

    public static void loadRecentContacts(final Callback2<List<PhoneEntity>> callback) {

        CursorCallback cursorCallback = new CursorCallback() {
            @Override
            public void onResult(final Cursor cursor) {
                // Priority 2 here against 1 for the other loads; the read and callback run on the
                // pool, off the cursor's delivery thread.
                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        callback.onResult(readRecentContacts(cursor));
                        return null;
                    }
                });
            }
        };
        WriteQueue.queue.putSafely(new ContactsTypeQueryTask(cursorCallback));
    }

    /**
     * Route 3 loads by id and every other route loads by owner; both take the same type value.
     */
    public static void loadContactsByType(final long type, final int route,
                                          final Callback2<List<ContactPhonePair>> callback) {
        if (route == 3) {
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LoadContactsByIdCallable(type, callback));
        } else {
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LoadContactsByOwnerCallable(type, callback));
        }
    }

    /**
     * Reads the phone rows with contact columns joined in. Despite the name, it reads every row of
     * the cursor. A null cursor returns an empty list; an empty one is closed first.
     */
    static ArrayList<PhoneEntity> readRecentContacts(Cursor cursor) {
        ArrayList<PhoneEntity> contacts = new ArrayList<>();
        if (cursor == null) {
            return contacts;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return contacts;
        }

        int index_phone = cursor.getColumnIndex("phone");
        int index_contact_id = cursor.getColumnIndex("cId");
        int index_type = cursor.getColumnIndex("type");
        int index_status = cursor.getColumnIndex("status");
        int index_name = cursor.getColumnIndex("name");
        int index_photo = cursor.getColumnIndex("photo");
        int index_iid = cursor.getColumnIndex("iId");
        int index_version = cursor.getColumnIndex("version");
        int index_recent = cursor.getColumnIndex("isRecent");
        int index_row_id = cursor.getColumnIndex("_id");

        do {
            PhoneEntity.PhoneEntityBuilder builder = new PhoneEntity.PhoneEntityBuilder();
            builder.phone = cursor.getString(index_phone);
            builder.contactId = cursor.getLong(index_contact_id);
            builder.type = cursor.getInt(index_type);
            builder.status = cursor.getInt(index_status);
            builder.name = cursor.getString(index_name);
            // The photo column is read as a long id, not a URL.
            builder.avatar = cursor.getLong(index_photo);
            builder.defaultContactId = cursor.getLong(index_iid);
            builder.version = cursor.getLong(index_version);
            // Any positive isRecent value counts as recent.
            builder.recent = cursor.getInt(index_recent) > 0;
            builder.defaultStatusId = cursor.getInt(index_row_id);
            contacts.add(builder.build());

        } while (cursor.moveToNext());

        cursor.close();
        return contacts;
    }

    /**
     * Like readRecentContacts, but builds contact entities; the "nog" column fills verifType.
     */
    static ArrayList<ContactEntity> readContacts(Cursor cursor) {
        ArrayList<ContactEntity> contacts = new ArrayList<>();
        if (cursor == null) {
            return contacts;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return contacts;
        }

        int index_photo = cursor.getColumnIndex("photo");
        int index_type = cursor.getColumnIndex("type");
        int index_iid = cursor.getColumnIndex("iId");
        int index_local_photo = cursor.getColumnIndex("lphoto");
        int index_name = cursor.getColumnIndex("name");
        int index_pid = cursor.getColumnIndex("pId");
        int index_verif_type = cursor.getColumnIndex("nog");

        do {
            ContactEntity.ContactBuilder builder = new ContactEntity.ContactBuilder();
            builder.avatarUrl = cursor.getString(index_photo);
            builder.type = cursor.getInt(index_type);
            builder.userId = cursor.getLong(index_iid);
            builder.localAvatarId = cursor.getLong(index_local_photo);
            builder.name = cursor.getString(index_name);
            builder.phoneId = cursor.getString(index_pid);
            builder.verifType = cursor.getInt(index_verif_type);

            contacts.add(builder.build());
        } while (cursor.moveToNext());

        cursor.close();
        return contacts;
    }

    public static void loadOwnContact(final Callback2<ContactEntity> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LoadContactCallable(callback));
    }

    public final void checkSync(final Callback2<Boolean> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LoadOwnContactCallable(this, callback));
    }

    public static void loadContactsByGroup(final long group, final Callback2<List<ContactPhonePair>> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LoadContactsByGroupCallable(group, callback));
    }

    /**
     * Wraps the id in a one-element list with update true and hands back the first result, or null
     * when nothing is found.
     */
    final public void loadContact(final Long iId, final Callback2<ContactEntity> callback) {
        loadContactsByIds(new ArrayList<Long>() {{
            add(iId);
        }}, new Callback2<List<ContactEntity>>() {
            @Override
            public void onResult(List<ContactEntity> result) {
                if (result != null && result.size() != 0) {
                    callback.onResult(result.get(0));
                } else {
                    callback.onResult(null);
                }
            }
        }, true);
    }

    public final void loadContactsByIds(final List<Long> iIds,
                                        final Callback2<List<ContactEntity>> callback, final boolean update) {

        // Null or empty input is answered on the caller's thread with an empty list, before any
        // background work.
        if (iIds == null || iIds.size() == 0) {
            callback.onResult(new ArrayList<>());
            return;
        }
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new LoadContactsCacheCallable(this, update, iIds, callback));
    }

    /**
     * The number lookup uses a false flag, and the cursor is read on the pool. The callback gets
     * the first matching row, or null when none match.
     */
    public final void findContactByPhone(final String phone, final Callback2<PhoneEntity> callback) {

        PhoneTable.queryPhonesByNumber(phone, false, new CursorCallback() {
            @Override
            public void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new Runnable() {
                    @Override
                    public void run() {
                        PhoneEntity found = firstPhone(cursor);
                        callback.onResult(found);
                    }
                });
            }
        });
    }

    public final void findContactByNumber(final String number, final Callback2<ContactPhonePair> callback) {
        findContactByPhone(number, new ContactPairCallback(this, callback));
    }

    /**
     * Saves a type 1 placeholder for each id, then fetches profile data for each once the save is
     * done.
     */
    public final void addContacts(final ArrayList<Long> userIds) {

        if (userIds.size() == 0) return;

        // create contacts
        ArrayList<ContactEntity> newContacts = new ArrayList<>();

        for (final Long userId : userIds) {
            // Zero ids are logged and left out of the save.
            if (userId == 0) {
                Crashlytics.logException(new NonFatal("Contact problem in addNewContact with iId = 0"));
                continue;
            }
            ContactEntity contact = new ContactEntity();
            contact.userId = userId;
            contact.type = 1;
            contact.groupCount = 1;
            newContacts.add(contact);
        }
        ContactDao.saveContacts(newContacts, new Callback2() {

            @Override
            public void onResult(Object ignore) {

                // Loops over the original ids, zeros included, but updateContact returns at once
                // for id 0. Fresh entities are passed, so every placeholder that saved gets its
                // avatar, PID and nickname written by updateContact.
                for (Long id : userIds) {
                    ContactEntity contact = new ContactEntity();
                    contact.userId = id;
                    contact.type = 1;
                    updateContact(contact, false, null);
                }
            }
        });
    }

    public final void updateContactsBatch(final HashMap<Long, SubscriberSnapshot> contactsToSync,
                                          final Callback2<ArrayList<ContactBundle>> callback) {
        List<Long> list = new ArrayList<>();
        list.addAll(contactsToSync.keySet());
        // The snapshot map's keys are copied into a copy-on-write list, so later changes to the
        // map don't change the ids being loaded. An empty map makes loadContactsByIds answer at
        // once with an empty list.
        final List<Long> inactiveITs = new CopyOnWriteArrayList<>(list);

        getInstance().loadContactsByIds(inactiveITs, new ContactGroupsCallback(this, contactsToSync, callback), true);

    }

    public final void loadContactByContact(final Contact contact, final Callback2<ContactPhonePair> callback) {
        PhoneTable.queryPhonesByNumber(contact.PNO, false, new ContactSyncCallback(this, contact, callback));
    }

    public final void loadContactById(final long pId, final Callback2<ContactPhonePair> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new ContactByIdQueryTask(this, pId, callback));
    }

    public final void loadContactsByPhones(final List<String> phoneNumbers, final Callback2<List<ContactPhonePair>> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new ContactsByIdsQueryTask(this, phoneNumbers, callback));
    }

    public final void checkContact(final long cId, final Callback2<Boolean> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new LoadMembershipCallable(this, cId, callback));
    }

    /**
     * A contact deleted on another device: its deleted phones are removed, then the contact is
     * reloaded. onDone runs once that is finished.
     */
    public final void handleDeletionInSync(Long iid, Runnable onDone) {
        // The phones with this user id are queried first; the callback does the removal and
        // reload.
        PhoneTable.queryPhonesByIId(iid, new ContactLoadCallback(this, iid, onDone));
    }

    /**
     * An account terminated on the server: its phones are reworked and the contact is deleted.
     * onDone runs once that is finished.
     */
    public final void handleDeletionInSync(InboxMsgTerminateContact contact, Runnable onDone) {
        // Queries by the terminated account's id; the callback gets the inbox message too.
        PhoneTable.queryPhonesByIId(contact.IID, new InboxTerminateCallback(this, onDone, contact));
    }

    /**
     * Walks both phone lists in phone order and marks each entry of {@code current} with the
     * status it needs for the next sync with the server; entries only in {@code incoming} are appended.
     */
    static void mergePhones(ContactManager manager, List<PhoneEntity> current, List<PhoneEntity> incoming,
                            boolean incremental) {
        // Both lists must already be sorted by phone for the merge walk to pair equal numbers. The
        // sizes are taken once, so entries appended to current during the walk are never compared
        // again.
        int incomingSize = incoming.size();
        int currentSize = current.size();
        int incomingIndex = 0;
        int currentIndex = 0;
        while (true) {
            boolean nameChanged = true;
            // Once incoming runs out, a full merge marks every remaining current entry 1, which
            // syncBatch sends as a delete; an incremental merge leaves them as they are.
            if (incomingIndex > incomingSize - 1) {
                if (!incremental) {
                    for (; currentIndex < currentSize; currentIndex++) {
                        current.get(currentIndex).status = 1;
                    }
                }
                break;
            }
            // Once current's original entries run out, every remaining incoming entry is appended
            // with status 0, which syncBatch sends as a set.
            if (currentIndex > currentSize - 1) {
                for (; incomingIndex < incomingSize; incomingIndex++) {
                    incoming.get(incomingIndex).status = 0;
                    current.add(incoming.get(incomingIndex));
                }
                break;
            }
            PhoneEntity incomingPhone = incoming.get(incomingIndex);
            PhoneEntity currentPhone = current.get(currentIndex);
            // A null entry ends the walk; the remaining entries keep their statuses, but the list
            // is still sorted below.
            if (incomingPhone == null || currentPhone == null) {
                break;
            }
            // Same number: the entry is updated in place. Current's number is larger: the incoming
            // number is new. Current's number is smaller: the current number is missing from
            // incoming. Example (full merge): current [A,C] and incoming [B,C] give A status 1, B
            // appended with status 0, and C compared; the sort then gives A,B,C.
            int n = currentPhone.phone.compareTo(incomingPhone.phone);
            if (n == 0) {
                if (incomingPhone.name == null ? currentPhone.name == null
                        : incomingPhone.name.equals(currentPhone.name)) {
                    nameChanged = false;
                }
                // A name change copies name, version and contact id and sets status 3, so the two
                // checks below then find nothing to change.
                if (nameChanged) {
                    currentPhone.name = incomingPhone.name;
                    currentPhone.version = incomingPhone.version;
                    currentPhone.contactId = incomingPhone.contactId;
                    currentPhone.status = 3;
                }
                if (incomingPhone.version != currentPhone.version) {
                    currentPhone.version = incomingPhone.version;
                    // Without a name change, a differing version or contact id moves status 5 to
                    // 4; other statuses keep their value.
                    if (currentPhone.status == 5) {
                        currentPhone.status = 4;
                    }
                }
                if (!currentPhone.contactId.equals(incomingPhone.contactId)) {
                    currentPhone.contactId = incomingPhone.contactId;
                    if (currentPhone.status == 5) {
                        currentPhone.status = 4;
                    }
                }
                // The avatar is always taken from incoming on a match, changed or not.
                currentPhone.avatar = incomingPhone.avatar;
                incomingIndex++;
            } else if (n > 0) {
                incomingPhone.status = 0;
                current.add(incomingPhone);
                incomingIndex++;
                // Only incoming advances, so the same current entry is compared with the next
                // incoming one.
                continue;
            } else {
                // Type 3 entries get status 2, which syncBatch skips. An incremental merge deletes
                // only type 2 entries; a full merge deletes any other type.
                if (currentPhone.type == 3) {
                    currentPhone.status = 2;
                } else if (incremental && currentPhone.type == 2) {
                    currentPhone.status = 1;
                } else if (!incremental) {
                    currentPhone.status = 1;
                }
            }
            currentIndex++;
        }
        // Appended entries sit at the end, so this sort puts them back in phone order.
        Collections.sort(current, manager.sortComparator);
    }

    /**
     * Collects the numbers of the given phones into one array for a single status update task;
     * null or empty input queues nothing.
     */
    static void removePhones(List<PhoneEntity> phones) {
        if (phones != null && phones.size() != 0) {
            String[] numbers = new String[phones.size()];
            int index = -1;
            for (PhoneEntity phone : phones) {
                index++;
                numbers[index] = phone.phone;
            }
            WriteQueue.queue.putSafely(new ContactsStatusUpdateTask(numbers));
        }
    }

    /**
     * Sends the given page (200 entries each) of phones to the server as set and delete requests.
     */
    static void syncBatch(ContactManager manager, List<PhoneEntity> phones, int page) {
        if (phones != null && phones.size() != 0) {
            // Pages are 200 wide. Example: 450 phones give page 0 as 0..199, page 1 as 200..399
            // and page 2 as 400..449; page 3 starts at 600, which is at least 450, so only the
            // change event is posted.
            int start = page * 200;
            if (start >= phones.size()) {
                EventBus.getDefault().post(new ContactsChangedEvent());
                return;
            }
            manager.pendingCount = 0;
            SetContacts.Builder setRequest = new SetContacts.Builder();
            DelContacts.Builder delRequest = new DelContacts.Builder();
            ArrayList<Contact> toSet = new ArrayList<>();
            ArrayList<Contact> toDelete = new ArrayList<>();
            int size = phones.size();
            int end = (page + 1) * 200;
            // The end is capped at the list size. subList is a view of phones, not a copy, and it
            // is passed to the handlers as is.
            List<PhoneEntity> batch = phones.subList(start, size <= end ? phones.size() : end);
            for (PhoneEntity phone : batch) {
                // Status 0 and 3 are sent as sets and status 1 as deletes. Other statuses are in
                // neither request.
                if (phone.status != 0 && phone.status != 3) {
                    if (phone.status == 1) {
                        toDelete.add(new Contact(phone.phone, phone.name, null));
                    }
                    continue;
                }
                toSet.add(new Contact(phone.phone, phone.name, null));
            }
            try {
                // Each request is queued only when it has entries, and pendingCount counts how
                // many went out.
                if (toSet.size() > 0) {
                    manager.pendingCount++;
                    setRequest.contacts = toSet;
                    NetworkManager.getInstance().requestQueue.put(new OutboundMessage(setRequest.build(),
                            MessageTypeRegistry.getTypeCode(SetContacts.class).shortValue(),
                            new AddContactsResponseHandler(manager, batch, page, phones)));
                }
                if (toDelete.size() > 0) {
                    manager.pendingCount++;
                    delRequest.contacts = toDelete;
                    NetworkManager.getInstance().requestQueue.put(new OutboundMessage(delRequest.build(),
                            MessageTypeRegistry.getTypeCode(DelContacts.class).shortValue(),
                            new RemoveContactsResponseHandler(manager, toDelete, batch, page, phones)));
                }
            } catch (InterruptedException e) {
                Main.logger.error(e);
            }
            // A page with nothing to send posts the change event at once, since no reply handler
            // will run.
            if (toSet.size() == 0 && toDelete.size() == 0) {
                EventBus.getDefault().post(new ContactsChangedEvent());
            }
            return;
        }
        EventBus.getDefault().post(new ContactsChangedEvent());
    }

    /**
     * Phones matching a known entry by both number and name are linked to that entry's user id and
     * removed. Only the rest are inserted as new rows with the given version.
     */
    static void reconcilePhones(ContactManager manager, List<PhoneEntity> phones, List<PhoneEntity> matched,
                                long version) {
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<String> contactIds = new ArrayList<>();
        ArrayList<String> photos = new ArrayList<>();
        // Walks backwards so removing entry i doesn't shift the entries still to be visited.
        for (int i = phones.size() - 1; i >= 0; i--) {
            for (PhoneEntity other : matched) {
                if (!TextUtils.equals(phones.get(i).phone, other.phone)
                        || !TextUtils.equals(phones.get(i).name, other.name)) {
                    continue;
                }
                userIds.add(String.valueOf(other.defaultContactId));
                contactIds.add(String.valueOf(phones.get(i).contactId));
                photos.add(String.valueOf(phones.get(i).avatar));
                phones.remove(i);
                // Only the first match in matched is used for each phone.
                break;
            }
        }
        String[] userIdArray = userIds.toArray(new String[userIds.size()]);
        String[] contactIdArray = contactIds.toArray(new String[contactIds.size()]);
        String[] photoArray = photos.toArray(new String[photos.size()]);
        // Both tasks are queued even when no phone matched, and then get empty arrays.
        WriteQueue.queue.putSafely(new ContactsLphotoUpdateTask(userIdArray, photoArray));
        WriteQueue.queue.putSafely(new ContactsLinkTask(contactIdArray, userIdArray, photoArray));
        // Receives the list after the matched phones have been removed.
        PhoneTable.insertPhones(phones, version, new SyncDoneCallback(manager, phones));
    }

    /**
     * Reads every row to return the first, or null when the cursor is null or empty; the reader
     * closes a non-null cursor.
     */
    static ContactEntity firstContact(Cursor cursor) {
        ArrayList<ContactEntity> contacts = readContacts(cursor);
        if (contacts.size() == 0) {
            return null;
        }
        return contacts.get(0);
    }

    static PhoneEntity firstPhone(Cursor cursor) {
        ArrayList<PhoneEntity> phones = readRecentContacts(cursor);
        if (phones.size() == 0) {
            return null;
        }
        return phones.get(0);
    }

    /**
     * Empties the contact cache and both request sets, so the next non-forced fetch for any user
     * is sent again.
     */
    @Override
    public final void onDeactivated() {
        contactCache.clear();
        synchronized (pendingIds) {
            pendingIds.clear();
            loadingIds.clear();
        }
    }

    @Override
    public final void onConnected() {

    }

    /**
     * Clears only pendingIds; loadingIds keeps its ids, so non-forced fetches for users already
     * requested still return null after a reconnect.
     */
    @Override
    public final void onDisconnected() {
        synchronized (getInstance().pendingIds) {
            getInstance().pendingIds.clear();
        }
    }
}
