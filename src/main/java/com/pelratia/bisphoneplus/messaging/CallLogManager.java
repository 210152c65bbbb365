/*
 * Holds the call log in memory as a flat list of call records and a list of groups, where
 * neighbouring calls with the same label or number and the same missed-or-not status share one
 * group, newest group first. The singleton's constructor reads the stored sequence row and then
 * the stored calls through the write queue and the background pool, builds the groups and the
 * missed count, and then opens initLatch and releases dbLock. requestSequences compares the
 * server's sequence state with the stored one and pulls logs in pages of 20; each log gets its
 * contact in dispatchCallLogs and reaches the lists through addRecord, queueRecordSync and
 * insertRecord. Deletes, clears and seen marks are saved as pending operations before their
 * requests go out, and processPendingSync replays them until the server answers Done.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.CallLogClearedEvent;
import com.pelratia.bisphoneplus.concurrent.CallLogUpdatedEvent;
import com.pelratia.bisphoneplus.event.UnreadCountChangedEvent;
import com.pelratia.bisphoneplus.concurrent.Range;
import com.pelratia.bisphoneplus.concurrent.TimedEvent;
import com.pelratia.bisphoneplus.concurrent.TimedRecord;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.contact.entity.CallPending;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.contact.entity.Preferences;
import com.pelratia.bisphoneplus.database.store.CallDao;
import com.pelratia.bisphoneplus.database.store.SingleCallList;
import com.pelratia.bisphoneplus.database.store.InsertCallsTask;
import com.pelratia.bisphoneplus.database.store.ReadFirstCallTask;
import com.pelratia.bisphoneplus.database.store.CallListQuery;
import com.pelratia.bisphoneplus.database.store.CallPendingStore;
import com.pelratia.bisphoneplus.database.store.CallPendingStore$4;
import com.pelratia.bisphoneplus.database.store.CallSequenceStore;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.CodeLabel;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.ui.call.CallDetail;

import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.Failure;
import core.voip.calg.func.ClearAllCallLogs;
import core.voip.calg.func.DeleteUserCallLogs;
import core.voip.calg.func.GetSeqState;
import core.voip.calg.func.RetrieveUserCallLogs;
import core.voip.calg.func.SetCallRate;
import core.voip.calg.func.SetSeenSeq;
import core.voip.calg.type.CallLog;
import core.voip.calg.type.CallLogs;
import core.voip.calg.type.SeqState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class CallLogManager implements BackgroundTaskExecutor.DeactivationListener {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built manager;
     * onDeactivated sets it back to null.
     */
    private static volatile CallLogManager instance;
    /** lock on <code>callRecords</code> and <code>callGroups</code> */
    final ReentrantLock          recordLock;
    /**
     * Server sequence state from the last GetSeqState reply, mapped as first to createdAt, last to
     * timeout, changeSeq to updatedAt, seen to maxDuration and aggregating to enabled, the same
     * mapping readPreferences uses for the stored row. It stays null until the first reply, and
     * the clear path of retrieveCallLogs, processPendingSync and dispatchCallLogs all read it.
     */
    public  Preferences     seqState;
    /**
     * Number of missed calls after the seen mark, rebuilt from scratch after the initial load and
     * after every record queueRecordSync adds; only queueRecordSync posts UnreadCountChangedEvent
     * after a rebuild.
     */
    public  int             missedCount;
    /**
     * Set true when a retrieval starts and false once a CallLogs reply has been handled.
     */
    public  boolean         isLoadingLogs;
    /* Main segment of data */
    ArrayList<ComboCallEntity> callRecords;
    /**
     * Groups in display order: index 0 holds the newest group, and within a group entries index 0
     * holds the newest record, because insertRecord always inserts at the front.
     */
    public    ArrayList<CallDetail>           callGroups;
    /** released once the stored call records have been loaded */
    final CountDownLatch                           initLatch;

    public Hashtable<String, CodeLabel> contactCache;

    /**
     * Acquired and released in pairs around list reads and changes in findCallGroup,
     * queueRecordSync and the clear paths; the initial load releases it once in its finally block.
     */
    public final CountingLatch dbLock;

    private CallLogManager() {
        // Fair mode, so threads waiting in addRecord and the load task get the lock in arrival
        // order.
        recordLock = new ReentrantLock(true);
        dbLock = new CountingLatch();
        initLatch = new CountDownLatch(1);

        // Lets onDeactivated empty the lists and drop this instance.
        BackgroundTaskExecutor.getInstance().addListener(this);

        callRecords = new ArrayList<>();
        callGroups = new ArrayList<>();

        // Loading runs in two chained stages: the sequence row is parsed first because the missed
        // count and the seen mark passed to insertRecord depend on it, and only then is the call
        // list query queued.
        CallSequenceStore.loadCallSequence(
                new CursorCallback() {
                    @Override
                    public void onResult(final Cursor sequenceCursor) {
                        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, () -> {
                            final Preferences preferences = readPreferences(sequenceCursor);
                            CursorCallback callback = new CursorCallback() {
                                @Override
                                public void onResult(final Cursor cursor) {
                                    BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            try {
                                                // Held for the whole rebuild, so addRecord blocks on
                                                // the same lock until the lists are built.
                                                recordLock.lock();
                                                ArrayList<ComboCallEntity> list = new ArrayList<>();
                                                if (cursor != null) {
                                                    if (cursor.moveToFirst()) {
                                                        // Each column index is looked up once per cursor;
                                                        // one row joins phone, contact and call columns, and
                                                        // a name the cursor lacks gives -1 from
                                                        // getColumnIndex.
                                                        final int colPhoneId = cursor.getColumnIndex("p_Id");
                                                        final int colPhoneIid = cursor.getColumnIndex("pIId");
                                                        final int colPhoneContactId = cursor.getColumnIndex("pcId");
                                                        final int colPhoneName = cursor.getColumnIndex("pcName");
                                                        final int colPhonePhoto = cursor.getColumnIndex("pPhoto");
                                                        final int colPhoneType = cursor.getColumnIndex("pType");
                                                        final int colPhoneStatus = cursor.getColumnIndex("pStatus");
                                                        final int colPhoneNumber = cursor.getColumnIndex("pPhone");
                                                        final int colPhoneVersion = cursor.getColumnIndex("pVersion");
                                                        final int colPhoneIsRecent = cursor.getColumnIndex("pIsRecent");
                                                        final int colContactUserId = cursor.getColumnIndex("uIId");
                                                        final int colContactPid = cursor.getColumnIndex("cPId");
                                                        final int colContactName = cursor.getColumnIndex("cName");
                                                        final int colContactLocalPhoto = cursor.getColumnIndex("cLPhoto");
                                                        final int colContactPhoto = cursor.getColumnIndex("cPhoto");
                                                        final int colContactType = cursor.getColumnIndex("cType");
                                                        final int colContactGroups = cursor.getColumnIndex("cNOG");
                                                        final int colCallSeq = cursor.getColumnIndex("ca_seq");
                                                        final int colCallIid = cursor.getColumnIndex("caIId");
                                                        final int colCallPno = cursor.getColumnIndex("caPno");
                                                        final int colCallType = cursor.getColumnIndex("caType");
                                                        final int colCallTimestamp = cursor.getColumnIndex("caTimestamp");
                                                        final int colCallDuration = cursor.getColumnIndex("caDuration");
                                                        final int colCallStatus = cursor.getColumnIndex("caStatus");
                                                        final int colCallPrice = cursor.getColumnIndex("caPrice");
                                                        final int colCallId = cursor.getColumnIndex("ca_id");
                                                        final int colCallChangeSeq = cursor.getColumnIndex("ca_change_seq");
                                                        final int colCallAppId = cursor.getColumnIndex("ca_app_id");
                                                        final int colCallRole = cursor.getColumnIndex("ca_role");
                                                        // Each row yields one record combining its phone,
                                                        // contact and call.
                                                        do {
                                                            final PhoneEntity.PhoneEntityBuilder phoneBuilder = new PhoneEntity.PhoneEntityBuilder();
                                                            phoneBuilder.defaultStatusId = cursor.getInt(colPhoneId);
                                                            phoneBuilder.defaultContactId = cursor.getLong(colPhoneIid);
                                                            phoneBuilder.contactId = cursor.getLong(colPhoneContactId);
                                                            phoneBuilder.name = cursor.getString(colPhoneName);
                                                            phoneBuilder.avatar = cursor.getLong(colPhonePhoto);
                                                            phoneBuilder.type = cursor.getInt(colPhoneType);
                                                            phoneBuilder.status = cursor.getInt(colPhoneStatus);
                                                            phoneBuilder.phone = cursor.getString(colPhoneNumber);
                                                            phoneBuilder.version = cursor.getLong(colPhoneVersion);
                                                            // Stored as an int; any positive value counts as
                                                            // recent.
                                                            phoneBuilder.recent = cursor.getInt(colPhoneIsRecent) > 0;

                                                            final ContactEntity.ContactBuilder contactBuilder = new ContactEntity.ContactBuilder();
                                                            contactBuilder.userId = cursor.getLong(colContactUserId);
                                                            contactBuilder.phoneId = cursor.getString(colContactPid);
                                                            contactBuilder.name = cursor.getString(colContactName);
                                                            contactBuilder.localAvatarId = cursor.getInt(colContactLocalPhoto);
                                                            contactBuilder.avatarUrl = cursor.getString(colContactPhoto);
                                                            contactBuilder.type = cursor.getInt(colContactType);
                                                            contactBuilder.groupCount = cursor.getInt(colContactGroups);

                                                            // Role, type and status are stored as enum ordinals
                                                            // and turned back with values()[i]; an ordinal
                                                            // outside the enum throws, which ends the task, and
                                                            // the finally block still opens initLatch.
                                                            CallEntity call = new CallEntity(cursor.getString(colCallId),
                                                                    cursor.getLong(colCallSeq),
                                                                    cursor.getLong(colCallChangeSeq),
                                                                    cursor.getInt(colCallAppId),
                                                                    CallEntity.CallRole.values()[cursor.getInt(colCallRole)],
                                                                    cursor.getString(colCallPno),
                                                                    cursor.getLong(colCallIid),
                                                                    CallEntity.CallType.values()[cursor.getInt(colCallType)],
                                                                    cursor.getLong(colCallTimestamp),
                                                                    cursor.getLong(colCallDuration),
                                                                    CallEntity.CallStatus.values()[cursor.getInt(colCallStatus)],
                                                                    cursor.getLong(colCallPrice));
                                                            list.add(new ComboCallEntity(call, contactBuilder.build(), phoneBuilder.build()));
                                                        } while (cursor.moveToNext());
                                                    }
                                                    cursor.close();
                                                }
                                                // Replaced as a whole, not merged with what was
                                                // held.
                                                callRecords = list;
                                                Main.logger.debug("Orvel Get All ComboCalls " + callRecords.size());

                                                missedCount = 0;
                                                // Finds the timestamp of the stored call whose seq
                                                // equals the seen seq; Long.MAX_VALUE stays when
                                                // none matches, so in the count below every local
                                                // missed call (negative seq) counts as unseen.
                                                long missedSeenLine = Long.MAX_VALUE;
                                                for (ComboCallEntity record : callRecords) {
                                                    if (preferences != null && record.callEntity.seq == preferences.maxDuration) {
                                                        missedSeenLine = record.callEntity.timestamp;
                                                        Main.logger.info("found timestamp for last seen call log");
                                                        break;
                                                    }
                                                }
                                                // Rows are fed to insertRecord in cursor order and
                                                // each goes to the front, so the last row ends up in
                                                // the newest group at callGroups index 0.
                                                for (ComboCallEntity record : callRecords) {
                                                    // records without a contact show the number of the call
                                                    if (record.contactEntity.userId == 0L && record.phoneEntity.phone == null) {
                                                        record.phoneEntity.phone = record.callEntity.pno;
                                                    }
                                                    // manage is false, so the load posts no events and
                                                    // shows no missed-call notifications; with no stored
                                                    // sequence row the seen threshold is 0.
                                                    insertRecord(record, false, preferences == null ? 0L : preferences.maxDuration);
                                                    // Example with seen seq 50 whose call has timestamp
                                                    // T: missed seq 51 counts, missed seq 50 does not,
                                                    // and a local missed call with seq -2 counts only if
                                                    // its timestamp is below T. With no stored row
                                                    // nothing counts.
                                                    if (preferences != null && record.callEntity.status == CallEntity.CallStatus.MISSED
                                                            && (record.callEntity.seq > preferences.maxDuration
                                                            || record.callEntity.seq < 0 && record.callEntity.timestamp < missedSeenLine)) {
                                                        missedCount++;
                                                    }
                                                }
                                                return null;
                                            } finally {
                                                recordLock.unlock();
                                                // Opened in finally so that CallGroupsSnapshotTask,
                                                // which awaits initLatch, is released even when
                                                // reading the cursor fails.
                                                initLatch.countDown();
                                                dbLock.release();
                                            }
                                        }
                                    });
                                }
                            };
                            // The call list query is queued only after the sequence row is parsed,
                            // which keeps the two stages in order.
                            WriteQueue.queue.putSafely(new CallListQuery(callback));
                        });
                    }
                });
    }

    /**
     * Empties both lists and forgets the singleton; the next getInstance constructs a new manager
     * that loads again from the database.
     */
    @Override
    public final void onDeactivated() {
        callGroups.clear();
        callRecords.clear();
        instance = null;
    }

    /**
     * Double-checked locking: the volatile field is read once into result, and the class lock is
     * only taken while no instance exists.
     */
    public static CallLogManager getInstance() {
        CallLogManager result = instance;
        if (result == null) {
            synchronized (CallLogManager.class) {
                result = instance;
                if (result == null) instance = result = new CallLogManager();
            }
        }

        return result;
    }

    /**
     * manage true marks a locally made call whose seq is derived from the first call
     * ReadFirstCallTask returns; manage false is for server logs, which keep their seq and go
     * straight to queueRecordSync with the sequence state to be saved, so preferences must then be
     * non-null because that path reads its maxDuration. recordLock only covers queuing the work.
     */
    public final void addRecord(final ComboCallEntity record, boolean manage, final Preferences preferences) {
        recordLock.lock();
        try {
            if (manage) {
                // a locally added record gets a negative seq below the lowest stored one
                CursorCallback callback = new CursorCallback() {
                    @Override
                    public void onResult(final Cursor cursor) {
                        // The read result is handled on the pool, so the seq is set and the record
                        // queued after addRecord has returned and released recordLock.
                        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                List<CallEntity> list = new ArrayList<>();
                                if (cursor != null) {
                                    // An empty cursor is closed and leaves the list empty, which
                                    // gives seq -1.
                                    if (!cursor.moveToFirst()) {
                                        cursor.close();
                                    } else {
                                        final int colCallId = cursor.getColumnIndex("call_id");
                                        final int colSeq = cursor.getColumnIndex("seq");
                                        final int colChangeSeq = cursor.getColumnIndex("change_seq");
                                        final int colAppId = cursor.getColumnIndex("app_id");
                                        final int colRole = cursor.getColumnIndex("role");
                                        final int colType = cursor.getColumnIndex("type");
                                        final int colPno = cursor.getColumnIndex("pno");
                                        final int colIid = cursor.getColumnIndex("iid");
                                        final int colTimestamp = cursor.getColumnIndex("timestamp");
                                        final int colDuration = cursor.getColumnIndex("duration");
                                        final int colStatus = cursor.getColumnIndex("status");
                                        final int colPrice = cursor.getColumnIndex("price");
                                        do {
                                            list.add(new CallEntity(cursor.getString(colCallId),
                                                    cursor.getLong(colSeq), cursor.getLong(colChangeSeq),
                                                    cursor.getInt(colAppId),
                                                    CallEntity.CallRole.values()[cursor.getInt(colRole)],
                                                    cursor.getString(colPno),
                                                    cursor.getLong(colIid),
                                                    CallEntity.CallType.values()[cursor.getInt(colType)],
                                                    cursor.getLong(colTimestamp),
                                                    cursor.getLong(colDuration),
                                                    CallEntity.CallStatus.values()[cursor.getInt(colStatus)],
                                                    cursor.getLong(colPrice)));
                                        } while (cursor.moveToNext());
                                        cursor.close();
                                    }
                                }
                                // Example: if the first stored call has seq -4 the new call gets
                                // -5; if it has seq 0 or 120, or no call is stored, it gets -1.
                                if (list.size() > 0 && list.get(0).seq <= 0) {
                                    record.callEntity.seq = list.get(0).seq - 1;
                                } else {
                                    record.callEntity.seq = -1;
                                }
                                // fromCursor true skips the head merge and the sequence save, and
                                // passes no seen threshold.
                                queueRecordSync(record, true, preferences);
                                return null;
                            }
                        });
                    }
                };
                WriteQueue.queue.putSafely(new ReadFirstCallTask(callback));
            } else {
                queueRecordSync(record, false,preferences);
            }
        } finally {
            recordLock.unlock();
        }
    }

    /**
     * Stores the single call through InsertCallsTask on the write queue; only when the write
     * reports back does a priority-3 pool task change the in-memory lists under dbLock. When
     * SingleCallList yields no entries the callback runs at once on the calling thread, so the
     * lists are still updated.
     */
    private void queueRecordSync(final ComboCallEntity record, final boolean fromCursor, final Preferences pref) {
        CallEntity entity = record.callEntity;
        final Callback2 callback2=new Callback2() {
            @Override
            public void onResult(Object data) {
                BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        boolean acquired = false;
                        try {
                            dbLock.acquire();
                            acquired = true;

                            if(!fromCursor){
                                // A server log whose callId matches the last appended record is an
                                // update of that call: mergeIntoHead applies it to the head
                                // group's newest entry and the last record's CallEntity is
                                // replaced, so no second record appears.
                                if (callRecords.size() > 0 && record.callEntity.callId != null
                                        && TextUtils.equals(callRecords.get(callRecords.size() - 1).callEntity.callId, record.callEntity.callId)) {
                                    mergeIntoHead(record.callEntity, pref.maxDuration);
                                    callRecords.get(callRecords.size() - 1).callEntity = record.callEntity;
                                } else {
                                    callRecords.add(record);
                                    insertRecord(record, true, pref.maxDuration);
                                }
                                // The sequence state that came with the log is written back only
                                // on this path; the result is just logged.
                                CallSequenceStore.saveCallSequence(pref,new Callback2() {
                                    @Override
                                    public void onResult(Object data) {
                                        Main.logger.debug("Orvel INSERT CALL SEQUENCE SUCCESSFUL");
                                    }
                                });
                            }else {
                                callRecords.add(record);
                                // A local record is inserted with no seen threshold; insertRecord
                                // never unboxes it, because a local seq is negative and its seq>0
                                // test fails first.
                                insertRecord(record,true,null);
                            }

                            // Same counting rule as the initial load, except that with pref null
                            // no positive seq counts while every local missed call does, since the
                            // line stays at Long.MAX_VALUE.
                            missedCount = 0;
                            long missedSeenLine=Long.MAX_VALUE;
                            for (ComboCallEntity record : callRecords) {
                                if(pref!=null && record.callEntity.seq == pref.maxDuration){
                                    missedSeenLine=record.callEntity.timestamp;
                                    Main.logger.info("found timestamp for last seen call log");
                                    break;
                                }

                            }
                            for (ComboCallEntity record : callRecords) {
                                if (record.callEntity.status == CallEntity.CallStatus.MISSED && ((pref!=null && record.callEntity.seq > pref.maxDuration) || (record.callEntity.seq<0 && record.callEntity.timestamp<missedSeenLine))) {
                                    missedCount++;
                                }
                            }
                            // Posted once per added record, after missedCount is rebuilt.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UnreadCountChangedEvent());
                            return null;

                        }    catch (InterruptedException e) {
                            Main.logger.error(e);

                        }finally {
                            // Released on every path that took it.
                            if (acquired)
                                dbLock.release();
                        }
                        return null;
                    }
                });
            }
        };
        List list=new SingleCallList(entity);
        if(list.size()==0){
            callback2.onResult(null);
            return;
        }


        WriteQueue.queue.putSafely(new InsertCallsTask(list,callback2));


    }

    /**
     * Reads the stored sequence state and marks the log seen up to its last seq; the callback runs
     * once that is done or there is nothing to mark.
     */
    public final void fetchCallSequences(final Callback2 callback) {
        CallSequenceStore.loadCallSequence(new SeqLookupCallback(this, callback));
    }

    /**
     * Clears the whole call log: the stored calls, the in-memory lists, then the server's log.
     */
    public final void clearCallLogs() {
        // The stored sequence row is read first because clearCalls needs its aggregation flag.
        CallSequenceStore.loadCallSequence(new ClearCallLogsCallback(this));
    }

    /**
     * Asks the server for its sequence state, stores it in seqState, then compares it with the
     * stored row to choose how far back to fetch; with nothing to fetch it only replays pending
     * operations.
     */
    public final void requestSequences() {

        Main.logger.debug("Orvel START GET SEQUENCES");
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                GetSeqState request = new GetSeqState();
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry
                        .getTypeCode(GetSeqState.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable onFinish) {
                        // onFinish runs before the reply is examined; a null reply ends here, and
                        // a Failure or any type other than SeqState is dropped below.
                        onFinish.run();
                        if (message == null) return;
                        if (message instanceof Failure) {
                            final Failure failure = (Failure) message;
                            switch (failure.code) {
                                case VOIP_FORCE_UPDATE:
                                case INTERNAL_SERVER_ERROR:
                                case INVALID_REQUEST:
                                default:
                                    break;
                            }
                        }
                        if (!(message instanceof SeqState)) return;

                        Main.logger.debug("Orvel GET SEQUENCES");
                        final SeqState state = (SeqState) message;
                        // A new object is assigned rather than the old one changed, so
                        // dispatchCallLogs batches that captured the old seqState keep it.
                        seqState = new Preferences();
                        seqState.enabled = state.aggregating;
                        seqState.timeout = state.last;
                        seqState.limit = 0;
                        seqState.updatedAt = state.changeSeq;
                        seqState.createdAt = state.first;
                        seqState.maxDuration = state.seen;

                        CallSequenceStore.loadCallSequence(new CursorCallback() {
                            @Override
                            public void onResult(final Cursor cursor) {
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Runnable() {
                                    @Override
                                    public void run() {
                                        final Preferences preferences = readPreferences(cursor);

                                        boolean valid = (preferences != null);
                                        if (!valid) {
                                            Main.logger.debug("Orvel SEQUENCES NULL");
                                        }

                                        // With no stored row the widest mode is chosen.
                                        final SyncMode syncMode = valid ? syncMode(state, preferences)
                                                : SyncMode.GET_LAST_TO_SEEN_OR_MORE;

                                        // With the server's last seq at 0 there is nothing to
                                        // fetch, so even the widest mode turns into NONE.
                                        final SyncMode effectiveMode =
                                                syncMode == SyncMode.GET_LAST_TO_SEEN_OR_MORE && state.last == 0
                                                        ? SyncMode.NONE : syncMode;

                                        Main.logger.debug("Orvel SEQUENCES " + effectiveMode.name());

                                        switch (effectiveMode) {
                                            case NONE:
                                                processPendingSync();
                                                break;
                                            case GET_LAST_TO_LAST:
                                                // preferences is non-null here, since
                                                // GET_LAST_TO_LAST only comes from syncMode, which
                                                // runs with a stored row; the fetch goes from the
                                                // server's last seq down to the stored last seq and
                                                // keeps the stored calls.
                                                retrieveCallLogs(state.last, preferences.timeout, false);
                                                break;
                                            case GET_LAST_TO_SEEN_OR_MORE:
                                                // Fetches at least the 20 newest seqs, back to the
                                                // seen seq when that is older, never below the
                                                // server's first seq, and clears stored calls first.
                                                // Example: last 500, seen 490, first 10 gives
                                                // max(10, min(480, 490)) = 480; seen 300 gives 300;
                                                // last 15 with seen 0 gives max(10, -5) = 10.
                                                retrieveCallLogs(
                                                        state.last,
                                                        Math.max(state.first, Math.min(state.last - 20, state.seen)), true);
                                                break;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Scans groups from the oldest (last index) to the newest and returns the first group holding
     * an entry with that seq, or null when none does or the wait for dbLock is interrupted; the
     * cost is linear in the total number of entries.
     */
    public final CallDetail findCallGroup(final long seq) {
        CallDetail temp;
        boolean acquired = false;

        try {
            dbLock.acquire();
            acquired = true;

            for (int i = callGroups.size() - 1; i >= 0; --i) {
                for (int j = 0; j < callGroups.get(i).entries.size(); ++j) {
                    if (callGroups.get(i).entries.get(j).callEntity.seq == seq) {
                        temp = callGroups.get(i);
                        return temp;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired)
                dbLock.release();
        }
        temp = null;
        return temp;
    }

    /**
     * Sends the rating and reports through the callback: true only on a Done reply, false on a
     * Failure, a null reply or any other message.
     */
    public final void setCallRate(final String pno, final int grade, final String reason,
                                   final Callback2<Boolean> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                SetCallRate request = new SetCallRate(pno, grade, reason);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry
                        .getTypeCode(SetCallRate.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable onFinish) {
                        onFinish.run();
                        if (message instanceof Failure)
                        {
                            final Failure failure = (Failure) message;
                            callback.onResult(false);
                            switch (failure.code) {
                                case VOIP_FORCE_UPDATE:
                                case INTERNAL_SERVER_ERROR:
                                case INVALID_REQUEST:
                                default:
                                    break;
                            }
                            return;
                        }
                        if (!(message instanceof Done)) {
                            callback.onResult(false);
                            return;
                        }
                        callback.onResult(true);                                                //True if Callrate was successful
                        return;
                    }
                }));
                return null;
            }
        });
    }

    /**
     * A record joins the newest group when it matches that group's non-null label or the number of
     * the group's newest entry, and both are missed or both are not missed; otherwise it opens a
     * new group at index 0. Example: the head group holds two missed calls from one number;
     * another missed call from it joins, an answered one starts a new group. The head group must
     * have at least one entry, since its entries.get(0) is read.
     */
    private void insertRecord(final ComboCallEntity record, final boolean manage, final Long preferences) {
        if (callGroups.size() > 0 &&
                ((TextUtils.equals(callGroups.get(0).getLabel(), record.getPhoneNumber()) &&
                        callGroups.get(0).getLabel() != null) ||
                        TextUtils.equals(callGroups.get(0).entries.get(0).callEntity.pno, record.callEntity.pno)) &&
                ((record.callEntity.status == CallEntity.CallStatus.MISSED &&
                        callGroups.get(0).getCallStatus() == CallEntity.CallStatus.MISSED)
                        || (record.callEntity.status != CallEntity.CallStatus.MISSED &&
                        callGroups.get(0).getCallStatus() != CallEntity.CallStatus.MISSED))
                ) {
            callGroups.get(0).entries.add(0, record);
            // Notifies only for a server call (seq above 0) newer than the seen seq, and only with
            // manage true; preferences is unboxed here, so a null threshold works only where an
            // earlier test fails. Example: seen 50, missed seq 51 notifies, seq 50 and local seq
            // -3 do not.
            if (manage && record.callEntity.status == CallEntity.CallStatus.MISSED && record.callEntity.seq>0 && record.callEntity.seq > preferences) {
                NotificationGenerator.getInstance().notifyMissedCall(record);
            }


            if (manage) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CallLogUpdatedEvent());
                // The record was just put at entries index 0, so the seq sent is the new record's
                // own.
                org.greenrobot.eventbus.EventBus.getDefault().post(new TimedRecord(callGroups.get(0).entries.get(0).callEntity.seq, record));
            }


        } else {

            callGroups.add(0, new CallDetail(record));
            if (manage && record.callEntity.status == CallEntity.CallStatus.MISSED && record.callEntity.seq>0 && record.callEntity.seq > preferences) {
                NotificationGenerator.getInstance().notifyMissedCall(record);
            }
            if (manage) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CallLogUpdatedEvent());
            }
        }
    }

    /**
     * Sends a delete for the given seqs; with a null or empty list nothing is sent and the
     * callback never runs. Only a Done reply drops the stored DELETE pending operations and calls
     * back; any other reply keeps them for processPendingSync to send again.
     */
    final void deleteCallLogs(final List<Long> list, final Callback2<Void> callback) {
        if (list == null || list.size() == 0) return;

        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                DeleteUserCallLogs request = new DeleteUserCallLogs(list);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry
                        .getTypeCode(DeleteUserCallLogs.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable onFinish) {

                        onFinish.run();
                        if (message instanceof Failure)
                        {
                            final Failure failure = (Failure) message;
                            switch (failure.code) {
                                case VOIP_FORCE_UPDATE:
                                case INTERNAL_SERVER_ERROR:
                                case INVALID_REQUEST:
                                default:
                                    break;
                            }
                        }
                        if (!(message instanceof Done)) return;

                        CallPendingStore.deleteCallPendingOfType(CallPending.PendingOperationType.DELETE);

                        callback.onResult(null);
                        return;
                    }
                }));
                return null;
            }
        });
    }

    /**
     * The public entry starts paging with an empty accumulator.
     */
    public final void retrieveCallLogs(final long startSeq, final long endSeq, final boolean isclear) {
        retrieveCallLogs(startSeq, endSeq, isclear, new ArrayList<CallEntity>());
    }

    /**
     * Requests up to 20 logs from startSeq toward endSeq; while the server reports hasMore it asks
     * again 20 seqs lower, passing everything gathered so far, so all pages are dispatched
     * together after the last one. Example: start 500, end 300 requests pages starting at 500,
     * 480, 460 and so on until hasMore is false.
     */
    private void retrieveCallLogs(final long startSeq, final long endSeq, final boolean isclear,
                                  final List<CallEntity> earlier) {
        Main.logger.debug("Orvel START GET CAL LOGS");
        isLoadingLogs = true;
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                RetrieveUserCallLogs request = new RetrieveUserCallLogs(startSeq, endSeq, 20);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry
                        .getTypeCode(RetrieveUserCallLogs.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable onFinish) {
                        onFinish.run();
                        Main.logger.debug("Orvel retrieveUserCallLogs SUCCESSFUL");
                        if (message instanceof Failure)
                        {
                            final Failure failure = (Failure) message;
                            switch (failure.code) {
                                case VOIP_FORCE_UPDATE:
                                case INTERNAL_SERVER_ERROR:
                                case INVALID_REQUEST:
                                default:
                                    break;
                            }
                        }
                        if (!(message instanceof CallLogs)) return;

                        final CallLogs response = (CallLogs) message;
                        final List<CallLog> serverEntryList = response.callLogs;
                        // A fresh list is built for every page, so the previous page's list stays
                        // as it was.
                        final List<CallEntity> list = new ArrayList<>(earlier);

                        for (CallLog call : serverEntryList) {
                            list.add(CallEntity.fromCallLog(call));
                        }

                        if (response.hasMore)
                            retrieveCallLogs(startSeq - 20, endSeq, isclear, list);
                        else if (isclear) {
                            // On a clear fetch the stored calls are wiped first using seqState's
                            // aggregation flag, so seqState must already be set; requestSequences
                            // assigns it before it calls here.
                            CallDao.clearCalls(seqState.enabled, new Callback2<Void>() {
                                @Override
                                public void onResult(Void data) {
                                    processPendingSync();
                                    // An empty result after the wipe empties both in-memory lists
                                    // and posts CallLogClearedEvent; otherwise the fetched calls
                                    // are dispatched.
                                    if (list.size() == 0) {
                                        if (callGroups != null) {
                                            boolean acquired = false;
                                            try {
                                                dbLock.acquire();
                                                acquired = true;

                                                callGroups.clear();
                                                callRecords.clear();
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new CallLogClearedEvent());
                                            } catch (InterruptedException e) {
                                                Main.logger.error(e);
                                            } finally {
                                                if (acquired)
                                                    dbLock.release();
                                            }
                                        }
                                    } else
                                        dispatchCallLogs(list);

                                }
                            });
                        } else {
                            // Without a clear, pending operations are replayed and the fetched
                            // calls are added to what is already held.
                            processPendingSync();
                            dispatchCallLogs(list);
                        }
                        isLoadingLogs = false;
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Parses the first row of the stored sequence cursor, or returns null for a null or empty
     * cursor. Columns map as _id to limit, firstSeq to createdAt, lastSeq to timeout, changeSeq to
     * updatedAt, aggregation equal to 1 to enabled and seenSeq to maxDuration. The cursor is
     * closed before returning, so callers must not use it afterwards.
     */
    static Preferences readPreferences(final Cursor cursor) {
        if (cursor == null) return null;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        final int col_server_window_limit = cursor.getColumnIndex("_id");
        final int col_server_window_first = cursor.getColumnIndex("firstSeq");
        final int col_server_window_last = cursor.getColumnIndex("lastSeq");
        final int col_server_change_seq = cursor.getColumnIndex("changeSeq");
        final int col_server_aggregation = cursor.getColumnIndex("aggregation");
        final int col_server_seen=cursor.getColumnIndex("seenSeq");

        final Preferences seqState;
        final Preferences.PreferencesDraft draft = new Preferences.PreferencesDraft();
        draft.limit = cursor.getInt(col_server_window_limit);
        draft.createdAt = cursor.getLong(col_server_window_first);
        draft.timeout = cursor.getLong(col_server_window_last);
        draft.updatedAt = cursor.getLong(col_server_change_seq);
        draft.enabled = cursor.getInt(col_server_aggregation) == 1;
        draft.maxDuration=cursor.getLong(col_server_seen);
        seqState = new Preferences(draft);

        cursor.close();
        return seqState;
    }

    /**
     * Merges a changed call into the head entry of the first group. If the status
     * changed, a single-entry head group may be joined to the following group.
     */
    private void mergeIntoHead(CallEntity call, long preferences) {
        if (callGroups.size() <= 0) return;

        final CallDetail group = callGroups.get(0);

        if (group.entries.size() <= 0) return;

        final ComboCallEntity head = group.entries.get(0);

        // Same status: every field is copied into the head's existing CallEntity, so the group and
        // entry objects stay the same; the parameter named preferences is the seen seq, used only
        // for the notification test.
        if (call.status == head.callEntity.status) {
            head.callEntity.seq = call.seq;
            head.callEntity.callId = call.callId;
            head.callEntity.changeSeq = call.changeSeq;
            head.callEntity.appId = call.appId;
            head.callEntity.role = call.role;
            head.callEntity.pno = call.pno;
            head.callEntity.iid = call.iid;
            head.callEntity.type = call.type;
            head.callEntity.timestamp = call.timestamp;
            head.callEntity.duration = call.duration;
            head.callEntity.status = call.status;
            head.callEntity.price = call.price;

            if (call.status == CallEntity.CallStatus.MISSED && call.seq>0 && call.seq > preferences) {
                NotificationGenerator.getInstance().notifyMissedCall(head);
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(new CallLogUpdatedEvent());
            // TimedEvent carries the seq of the group's oldest entry (last index) together with
            // the changed call.
            org.greenrobot.eventbus.EventBus.getDefault().post(
                    new TimedEvent(group.entries.get(group.entries.size() - 1).callEntity.seq, call));
        } else {
            // Status changed: only a head group of one entry, followed by a non-empty group whose
            // status equals the new one, is rearranged; otherwise the lists stay as they were.
            if (group.entries.size() == 1 && callGroups.size() > 1
                    && call.status == callGroups.get(1).getCallStatus()
                    && callGroups.get(1).entries.size() != 0) {
                // Range carries the removed entry's seq at both ends; the old head group is then
                // removed and the call reinserted with the contact and phone of the next group's
                // newest entry, so insertRecord's label or number test can put it into that group.
                org.greenrobot.eventbus.EventBus.getDefault().post(new Range(callGroups.get(0).entries.get(0).callEntity.seq,
                        callGroups.get(0).entries.get(0).callEntity.seq));

                callGroups.remove(0);
                insertRecord(new ComboCallEntity(call, callGroups.get(0).entries.get(0).contactEntity,
                        callGroups.get(0).entries.get(0).phoneEntity), true,preferences);
            }
        }
    }

    /**
     * With isFromPending false a CLEAR pending operation holding seq is saved before the request,
     * so a failed request is sent again by processPendingSync; replays pass true so no second
     * entry is saved.
     */
    void clearCallsRemote(final long seq, final boolean isFromPending) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                if (!isFromPending) {
                    CallPending pending = new CallPending();
                    pending.type = CallPending.PendingOperationType.CLEAR;
                    pending.seq = String.valueOf(seq);

                    CallPendingStore.saveCallPending(pending);
                }

                ClearAllCallLogs request = new ClearAllCallLogs(seq);

                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry
                        .getTypeCode(ClearAllCallLogs.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable onFinish) {
                        onFinish.run();
                        if (message instanceof Failure)
                        {
                            final Failure failure = (Failure) message;
                            switch (failure.code) {
                                case VOIP_FORCE_UPDATE:
                                case INTERNAL_SERVER_ERROR:
                                case INVALID_REQUEST:
                                default:
                                    break;
                            }
                        }
                        if (!(message instanceof Done)) return;

                        // remove the pending "clear" request since we are succeeded now
                        CallPendingStore.deleteCallPendingOfType(CallPending.PendingOperationType.CLEAR);
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Defines the 'mode' for synchronization of the call-log with server,
     * comparing the server's sequence state with the stored one.
     */
    private static SyncMode syncMode(SeqState state, Preferences preferences) {
        /* no sync needed when both sides are at the same point of history */
        SyncMode syncMode = SyncMode.NONE;
        // Both sides must start at the same first seq for a narrow fetch, and equal last and
        // changeSeq give NONE. When changeSeq minus last is the same on both sides,
        // GET_LAST_TO_LAST is chosen if at most 100 new seqs arrived or if server last minus seen
        // is no wider than the new span. Example: stored last 400, changeSeq 410; server last 600,
        // changeSeq 610, seen 550: 200 new exceeds 100, but 50 ≤ 200 gives GET_LAST_TO_LAST; with
        // seen 350, 250 > 200 gives the widest mode. Every other case falls through to it.
        if (state.first == preferences.createdAt) {
            if (state.last == preferences.timeout &&
                    state.changeSeq == preferences.updatedAt) return syncMode;
            else if (state.changeSeq - state.last == preferences.updatedAt - preferences.timeout) {
                if (state.last - preferences.timeout <= 100) return SyncMode.GET_LAST_TO_LAST;
                if (state.last - state.seen <= state.last - preferences.timeout) {
                    syncMode = SyncMode.GET_LAST_TO_LAST;
                    return syncMode;
                }
            }
        }
        syncMode = SyncMode.GET_LAST_TO_SEEN_OR_MORE;
        return syncMode;
    }

    /**
     * Replays stored pending operations in cursor order, read through CallPendingStore$4 on the
     * write queue. SEEN is sent only above the current seen seq, DELETE and CLEAR only for seqs
     * above seqState.createdAt, so seqState must be set. A SEEN or CLEAR entry holding a comma
     * ends the whole replay, so later entries wait for the next call.
     */
    private void processPendingSync() {
        if ((NetworkManager.getInstance().postAuthSyncTasks).size() > 0
                && (NetworkManager.getInstance().postAuthSyncTasks).get(0) == 6) {
            (NetworkManager.getInstance().postAuthSyncTasks).remove(0);
        }

        CursorCallback callback = new CursorCallback() {
            @Override
            public void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (cursor != null) {
                            final List<CallPending> pableList = readPendingOps(cursor);
                            Main.logger.debug("Orvel Pending database " + pableList.size());
                            if (pableList.size() == 0) return null;

                            for (CallPending pable : pableList) {
                                switch (pable.type) {

                                    case CallPending.PendingOperationType.SEEN:
                                        if (!pable.seq.contains(",")) {
                                            Long seq = Long.valueOf(pable.seq);

                                            if (seq > seqState.maxDuration) {
                                                setSeenSeq(seq,new Callback2<Void>() {
                                                    @Override
                                                    public void onResult(Void data) {
                                                    }
                                                });
                                            }
                                        } else
                                            return null;
                                        break;
                                    case CallPending.PendingOperationType.DELETE:
                                        if (pable.seq.contains(",")) {

                                            // Example: "12,40,41" with createdAt 30 sends a delete
                                            // for 40 and 41; if no part passes, deleteCallLogs
                                            // returns without sending, and a part that is not a
                                            // number throws and ends the replay.
                                            final String[] seqs = pable.seq.split(",");

                                            if (seqs.length == 0) return null;

                                            List<Long> seqList = new ArrayList<>();
                                            for (String s : seqs) {

                                                if (Long.valueOf(s) > seqState.createdAt) {
                                                    seqList.add(Long.valueOf(s));

                                                }
                                            }
                                            deleteCallLogs(seqList,new Callback2<Void>() {
                                                        @Override
                                                        public void onResult(Void data) {
                                                        }
                                                    });
                                        } else {
                                            final Long seq = Long.valueOf(pable.seq);

                                            if (seq > seqState.createdAt) {
                                                List<Long> seqList = new ArrayList<Long>() {{
                                                    add(seq);
                                                }};
                                                deleteCallLogs(seqList,new Callback2<Void>() {
                                                    @Override
                                                    public void onResult(Void data) {
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                    case CallPending.PendingOperationType.CLEAR:

                                        if (!pable.seq.contains(",")) {
                                            Long seq = Long.valueOf(pable.seq);
                                            if (seq > seqState.createdAt) {
                                                clearCallsRemote(seq, true);
                                            }
                                        } else {
                                            return null;
                                        }
                                        break;
                                }
                            }
                        }
                        return null;

                    }
                });
            }
        };
        WriteQueue.queue.putSafely(new CallPendingStore$4(callback));
    }


    /**
     * Marks the log seen up to seq on the server; only a Done reply drops the stored SEEN pending
     * operations and runs the callback, so after a Failure, no reply or another message the
     * callback never runs and the pending entry stays.
     */
    void setSeenSeq(final long seq, final Callback2 callback) {

        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                SetSeenSeq request = new SetSeenSeq(seq);
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry
                        .getTypeCode(SetSeenSeq.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable onFinish) {
                        onFinish.run();
                        if (message instanceof Failure)
                        {
                            final Failure failure = (Failure) message;
                            switch (failure.code) {
                                case VOIP_FORCE_UPDATE:
                                case INTERNAL_SERVER_ERROR:
                                case INVALID_REQUEST:
                                default:
                                    break;
                            }

                        }

                        if (!(message instanceof Done)) return;


                        CallPendingStore.deleteCallPendingOfType(CallPending.PendingOperationType.SEEN);

                        callback.onResult(null);

                        return;
                    }
                }));
                return null;
            }
        });
    }

    private void dispatchCallLogs(final List<CallEntity> list) {
        // seqState is read once, so every record of this batch is added with the same sequence
        // state even if requestSequences replaces it meanwhile.
        final Preferences preferences=seqState;
        for (final CallEntity e : list) {
            // NORMAL calls are resolved by user id, O2A calls get a number-only entry, and every
            // other type is matched by number. Each path ends in addRecord with manage false;
            // lookups report through callbacks, so records reach addRecord in the order those
            // callbacks run.
            if (e.type == CallEntity.CallType.NORMAL) {
                ContactManager.getInstance().loadContactById(e.iid, new Callback2<ContactPhonePair>() {
                    @Override
                    public void onResult(ContactPhonePair data) {
                        if (data != null) {
                            // The contact's stored number replaces the number on the log when it
                            // is non-empty.
                            if (data.phoneEntity != null && !TextUtils.isEmpty(data.phoneEntity.phone))
                                e.pno = data.phoneEntity.phone;
                            ComboCallEntity comboCallEntity = new ComboCallEntity(e, data.contactEntity, data.phoneEntity);
                            addRecord(comboCallEntity, false,preferences);
                        } else {
                            ContactManager.getInstance().loadContact(e.iid, new Callback2<ContactEntity>() {
                                @Override
                                public void onResult(ContactEntity data) {
                                    if (data == null) {
                                        // Unknown user: a minimal contact with only the user id
                                        // and type 1 is built, queued for adding and refreshed,
                                        // and the call is recorded with no phone entry.
                                        ContactEntity contact = new ContactEntity();
                                        contact.userId = e.iid;
                                        contact.type = 1;

                                        ContactManager.getInstance().addContacts(new ArrayList<Long>() {{
                                            add(e.iid);
                                        }});
                                        ContactManager.getInstance().updateContact(contact,true,null);
                                        ComboCallEntity combo = new ComboCallEntity(e, contact, null);
                                        addRecord(combo,false,preferences);
                                    } else {
                                        // A contact read while another call's fetch for this
                                        // user (above) was under way has no name, and getName's
                                        // own fetch is refused while the user is loading, so it
                                        // is fetched here.
                                        if (data.name == null) ContactManager.getInstance().updateContact(data, true, null);
                                        ContactPhonePair res = new ContactPhonePair(data);
                                        ComboCallEntity combo = new ComboCallEntity(e, res.contactEntity, res.phoneEntity);
                                        addRecord(combo,false,preferences);
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (e.type == CallEntity.CallType.O2A) {
                // An O2A call gets a phone entry whose name is the number itself, with no contact.
                final PhoneEntity.PhoneEntityBuilder builder=new PhoneEntity.PhoneEntityBuilder();
                builder.phone=e.pno;
                builder.name=e.pno;
                builder.type=4;

                ComboCallEntity comboCallEntity=new ComboCallEntity(e,null,builder.build());
                addRecord(comboCallEntity,false,preferences);
            } else {
                // No match gives the same number-only entry as O2A; a phone with no contact keeps
                // that phone; a full match also writes the contact's user id into the call's iid.
                ContactManager.getInstance().findContactByNumber(e.pno, new Callback2<ContactPhonePair>() {

                    @Override
                    public void onResult(ContactPhonePair data) {
                        if (data == null) {
                            final PhoneEntity.PhoneEntityBuilder builder=new PhoneEntity.PhoneEntityBuilder();
                            builder.phone=e.pno;
                            builder.name=e.pno;
                            builder.type=4;

                            ComboCallEntity comboCallEntity=new ComboCallEntity(e,null,builder.build());
                            addRecord(comboCallEntity,false,preferences);
                        } else if (data.contactEntity == null) {
                            ComboCallEntity comboCallEntity=new ComboCallEntity(e,null,data.phoneEntity);
                            addRecord(comboCallEntity,false,preferences);
                        } else {
                            //Set call log iid
                            e.iid=data.contactEntity.userId;
                            ComboCallEntity comboCallEntity = new ComboCallEntity(e, data.contactEntity, data.phoneEntity);
                            addRecord(comboCallEntity,false,preferences);

                        }
                    }
                });
            }
        }

    }

    /**
     * Returns an empty list for a null or empty cursor; rows keep cursor order, the type is read
     * as an enum ordinal, so an ordinal outside the enum throws, and the cursor is closed before
     * returning.
     */
    private static List<CallPending> readPendingOps(final Cursor cursor) {
        List<CallPending> list = new ArrayList<>();
        if (cursor == null) return list;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return list;
        }

        final int col_id = cursor.getColumnIndex("_id");
        final int col_seq = cursor.getColumnIndex("seq");
        final int col_type = cursor.getColumnIndex("type");

        do {
            CallPending pending = new CallPending();
            pending.id = cursor.getInt(col_id);
            pending.seq = cursor.getString(col_seq);
            pending.type = CallPending.PendingOperationType.values()[cursor.getInt(col_type)];
            list.add(pending);
        }
        while (cursor.moveToNext());

        cursor.close();
        return list;
    }


    /**
     * NONE only replays pending operations; GET_LAST_TO_LAST fetches back to the stored last seq;
     * GET_LAST_TO_SEEN_OR_MORE clears stored calls and fetches further back, as worked out in
     * requestSequences.
     */
    enum SyncMode {
        NONE, GET_LAST_TO_LAST, GET_LAST_TO_SEEN_OR_MORE
    }
}
