/*
 * Keeps the user's sticker packs and their stickers in memory, loads them from the database at
 * construction and keeps them in step with the server. The constructor starts a chain of
 * background tasks that fills packsById and stickerPagesCache and counts loadedLatch down twice,
 * and getPack and the loader tasks wait on that latch. The recent list is read the same way,
 * released through recentLatch, and then edited in place by moveToFront under recentLock. Adding,
 * saving and removing packs update the database and maps unless replicating, and they send the
 * matching request through NetworkManager. syncStickers pages through the server's list and stores
 * the packs not yet known locally.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.events.StickersChangedEvent;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntry;
import com.pelratia.bisphoneplus.contact.entity.ContactGroup;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.database.store.StickerPackStore;
import com.pelratia.bisphoneplus.database.store.PackRemoveTask;
import com.pelratia.bisphoneplus.database.store.PackStatusTask;
import com.pelratia.bisphoneplus.database.store.StickerTable;
import com.pelratia.bisphoneplus.database.store.StickerReloadTask;
import com.pelratia.bisphoneplus.database.store.StickerUsageTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.mems.func.AddSticker;
import core.mems.func.DelSticker;
import core.mems.func.GetStickers;
import core.mems.type.Sticker;
import core.mems.type.Stickers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance is created lazily by getInstance and dropped by onDeactivated, and the
 * package's tasks reach its fields directly.
 */
public class StickerManager implements BackgroundTaskExecutor.DeactivationListener {
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * manager.
     */
    private static volatile StickerManager instance;
    /**
     * Ordered most recent first and null until the first reload assigns it. Each reload replaces
     * it wholesale, and moveToFront drops the oldest entry before inserting once the list holds
     * maxRecent entries.
     */
    ArrayList<ContactEntry> recentStickers;
    /**
     * Packs fetched during the last page of a syncStickers run, keyed by pack id; a new map is
     * created for each run's fetch phase.
     */
    private HashMap<String, StickerPack> syncedPacks;
    /**
     * Sticker lists fetched in the same run, keyed like syncedPacks.
     */
    private HashMap<String, List<ContactEntry>> syncedStickers;
    private final String smallSizeCode = "S";
    private final String smallIconCode = "S";
    private final String largeSizeCode = "L";
    private final String largeIconCode = "L";
    /**
     * Number of entries requested per GetStickers page.
     */
    public final int pageSize = 20;
    /**
     * Cap applied when moveToFront inserts a sticker that is not already in the recent list.
     */
    private final int maxRecent = 25;
    // counted down once the packs and once the stickers are loaded from the database
    final CountDownLatch loadedLatch = new CountDownLatch(2);
    /**
     * Counted down once, by the initial recent-sticker read; getRecentStickers waits on it.
     */
    final CountDownLatch recentLatch = new CountDownLatch(1);
    /**
     * A fair lock, so threads calling moveToFront acquire it in arrival order.
     */
    private final ReentrantLock recentLock = new ReentrantLock(true);
    /**
     * Collects the packs listed by every page of syncStickers. Its distinct packs are the count the
     * per-pack fetches must reach.
     */
    ArrayList<Sticker> fetchedStickers = new ArrayList<>();
    /**
     * Sticker lists keyed by pack id, filled at startup and updated by add, save, remove and sync.
     */
    HashMap<String, List<ContactEntry>> stickerPagesCache;
    /**
     * Packs keyed by pack id, which is the last segment of the pack's stringy id.
     */
    HashMap<String, StickerPack> packsById;

    public StickerManager() {
        // Registered so that onDeactivated can clear the singleton.
        BackgroundTaskExecutor.getInstance().addListener(this);
        // The maps are created before the load task is submitted, because that task writes into
        // them.
        stickerPagesCache = new HashMap<>();
        packsById = new HashMap<>();
        // Invoked twice along the load chain, once after the packs and once after their stickers,
        // which takes the latch from two to zero.
        Callback2 loadCallback = result -> loadedLatch.countDown();
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new StickerLoadTask(this, loadCallback));
    }

    public static StickerManager getInstance() {
        // The unlocked read skips the lock once the instance exists, and the second check inside
        // the lock stops two racing threads from both constructing it.
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    public static String buildImageUrl(String packId, int dpi, boolean mini) {
        // The four placeholders take the storage base URL, packId, dpi and Main.density in that
        // order. For example, packId p1 and dpi 2 give the base followed by p1/2/ and the density
        // plus x, with .mini appended when mini is set.
        return String.format(Locale.getDefault(), mini ? "%s%s/%s/%sx.mini" : "%s%s/%s/%sx", ServiceGenerator.STORAGE_URL, packId, dpi, Main.density);
    }

    public static String buildIconUrl(String packId, int size) {
        // The path is the base, then packId/icon/android/, the size code and the density plus x.
        // An unknown size gives an empty size code and so an empty path segment.
        return String.format(Locale.getDefault(), "%s%s/icon/android/%s/%sx", ServiceGenerator.STORAGE_URL, packId, iconSizeCode(size), Main.density);
    }

    public static String iconSizeCode(int size) {
        // Sizes 0 and 3 map to S, 1 and 2 map to L, and every other value maps to an empty string.
        switch (size) {
            case 0:
                return "S";
            case 1:
                return "L";
            case 2:
                return "L";
            case 3:
                return "S";
            default:
                return "";

        }
    }

    //utilities
    public static String lastSegment(String url) {
        if (url == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, which returns null, and a trailing slash
        // yields an empty string. For example, a/b/c gives c.
        int pos = url.lastIndexOf("/");
        if (pos >= 0 && pos <= url.length()) {
            return url.substring(pos + 1);
        } else {
            return null;
        }
    }

    public static String parentSegment(String path) {
        if (path == null) {
            return null;
        }
        // For example, x/p1/12 gives p1: the first cut leaves x/p1 and the second takes the text
        // after its last slash. p1/12 gives null because p1 has no slash.
        int pos = path.lastIndexOf("/");
        if (pos >= 0 && pos <= path.length()) {
            // cut off the last segment
            String parentPath = path.substring(0, pos);
            pos = parentPath.lastIndexOf("/");
            if (pos >= 0 && pos <= parentPath.length()) {
                // the segment before the last slash is the parent
                return parentPath.substring(pos + 1);
            } else {
                // there is no parent segment
                return null;
            }
        } else {
            // the path has no slash
            return null;
        }
    }

    //converters
    public static ArrayList<ContactEntry> stickersFromCursor(Cursor cursor) {
        // The cursor is closed on every non-null path, including an empty one, so callers must not
        // use it afterwards.
        ArrayList<ContactEntry> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        // Column indexes are looked up by name once and reused for every row.
        int pIndex = cursor.getColumnIndex("pId");
        int sIndex = cursor.getColumnIndex("sId");
        int wIndex = cursor.getColumnIndex("width");
        int hIndex = cursor.getColumnIndex("height");
        int tIndex = cursor.getColumnIndex("usageTime");
        do {
            result.add(new ContactEntry(cursor.getInt(sIndex), cursor.getString(pIndex), cursor.getInt(wIndex), cursor.getInt(hIndex), cursor.getInt(tIndex)));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    public static ArrayList<StickerPack> packsFromCursor(Cursor cursor) {
        ArrayList<StickerPack> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        // status is stored as an ordinal into StickerPackStatus.values(), so the order of that
        // enum's constants must match the stored data. syncState counts as true only when it
        // equals 1.
        int idIndex = cursor.getColumnIndex("pId");
        int stidIndex = cursor.getColumnIndex("stringyID");
        int nameIndex = cursor.getColumnIndex("name");
        int countIndex = cursor.getColumnIndex("count");
        int statusIndex = cursor.getColumnIndex("status");
        int syncIndex = cursor.getColumnIndex("syncState");
        int posIndex = cursor.getColumnIndex("position");
        do {
            result.add(new StickerPack(cursor.getString(idIndex), cursor.getString(stidIndex), cursor.getString(nameIndex), cursor.getInt(countIndex), cursor.getInt(syncIndex) == 1, cursor.getInt(posIndex), StickerPack.StickerPackStatus.values()[cursor.getInt(statusIndex)]));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    /**
     * Downloads the description of the pack with the given sticker id and passes the parsed
     * pack with its stickers to the callback. Nothing is reported when no description arrives.
     *
     * @param stickerId sticker id to fetch
     * @param callback  result
     */
    private void fetchSticker(String stickerId, Callback2<ContactGroup> callback) {
        MediaDownloader.fetchStickerPack(stickerId, false, o -> {
            JSONObject jsonObject = (JSONObject) o;
            if (jsonObject != null) {
                List<ContactEntry> tStickers = parseStickers(jsonObject, stickerId);
                // The count stored with the pack is the number of stickers actually parsed, so a
                // partly parsed list gives a smaller count.
                StickerPack tPack = parsePack(jsonObject, stickerId, tStickers.size());
                ContactGroup tResult = new ContactGroup();
                tResult.groupInfo = tPack;
                tResult.contacts = tStickers;
                callback.onResult(tResult);
            }

        });
    }

    private StickerPack parsePack(JSONObject jsonObject, String stickerId, int count) {
        // A missing name leaves this empty default in place instead of failing.
        String tName = "";
        try {
            tName = jsonObject.getString("name");
        } catch (JSONException ignored) {

        }
        // The position is one past the number of packs currently known, e.g. with three packs
        // loaded the new pack gets position 4. The pack is built as synced and ACTIVE.
        return new StickerPack(lastSegment(stickerId), stickerId, tName, count, true, packsById.size() + 1, StickerPack.StickerPackStatus.ACTIVE);
    }

    private static List<ContactEntry> parseStickers(JSONObject jsonObject, String stickerId) {
        String packId = lastSegment(stickerId);
        List<ContactEntry> contacts = new ArrayList<>();
        // A JSONException stops the loop and keeps the stickers parsed before it; a missing
        // stickers array gives an empty list.
        try {
            JSONArray array = jsonObject.getJSONArray("stickers");
            for (int i = 0; i < array.length(); i++) {
                // Uses the four-argument ContactEntry constructor, without the usage time that the
                // cursor converter reads.
                contacts.add(new ContactEntry(array.getJSONObject(i).getInt("id"), packId, array.getJSONObject(i).getInt("widthx1"), array.getJSONObject(i).getInt("heightx1")));
            }
        } catch (JSONException e) {
            Main.logger.error(e);
        }
        return contacts;
    }

    public StickerPack getPack(String packName) {
        try {
            // Blocks until the startup load finishes. If interrupted, it logs the interruption and
            // reads the map as it stands, looking the argument up as a pack id key.
            loadedLatch.await();
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
        return packsById.get(packName);
    }

    public void addSticker(String stickerId, boolean replicate, Runnable callback) {
        // store a pending placeholder until the pack has been fetched
        if (!replicate) {
            // A placeholder with the pending name, zero count, unsynced state and position 0 gives
            // the pack a stored row while its description is fetched. Replicated calls come from
            // stored PENDING rows, so they skip it.
            final StickerPack pack = new StickerPack(lastSegment(stickerId), stickerId, Main.appContext.getString(R.string.sticker_pending), 0, false, 0, StickerPack.StickerPackStatus.PENDING);
            StickerPackStore.saveStickerPacks(new ArrayList<StickerPack>() {{
                add(pack);
            }});
        }
        if (callback != null) {
            // Runs before the fetch is started, so it runs before the pack has arrived.
            callback.run();
        }
        // StickerAddedCallback stores the fetched pack and its stickers. If no description
        // arrives, the placeholder stays pending.
        fetchSticker(stickerId, new StickerAddedCallback(this));
    }

    public void getRecentStickers(Callback2<List<ContactEntry>> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // Only the initial read is awaited; later calls return at once with a copy of the
                // current list.
                recentLatch.await();
                callback.onResult(new ArrayList<>(recentStickers));
                return null;
            }
        });
    }

    public void moveToFront(String packId, int stickerId) {
        recentLock.lock();
        try {
            // The usage is queued for the database first, even when the in-memory list ends up
            // unchanged.
            WriteQueue.queue.putSafely(new StickerUsageTask(packId, stickerId));
            boolean found = false;
            boolean done = false;
            // check for existing entry
            for (int i = 0; i < recentStickers.size(); i++) {
                // Entries match on both pack id and sticker id. A match is moved to index 0 and
                // the size stays the same.
                if (recentStickers.get(i).packId.equals(packId) && recentStickers.get(i).stickerId == stickerId) {
                    // found an existing one
                    found = true;
                    ContactEntry sticker = recentStickers.get(i);
                    recentStickers.remove(i);
                    recentStickers.add(0, sticker);
                    done = true;
                    break;
                }
            }
            if (done) {
                return;
            }
            // the sticker was not found in the recents, look it up in its pack
            if (!found) {
                // A pack whose stickers are not cached leaves the list unchanged.
                if (stickerPagesCache.get(packId) == null) {
                    return;
                } else {
                    for (ContactEntry sticker : stickerPagesCache.get(packId)) {
                        if (sticker.stickerId == stickerId) {
                            // remove the oldest entry
                            if (recentStickers.size() >= maxRecent) {
                                // For example, with 25 entries the last one is dropped before
                                // inserting, so the list stays at 25.
                                recentStickers.remove(recentStickers.size() - 1);
                            }
                            // found the sticker in its pack so just put it to the front
                            recentStickers.add(0, sticker);
                            break;
                        }
                    }
                }
            }
        } finally {
            // Released in finally so that the early returns above also unlock.
            recentLock.unlock();
        }
    }

    public void savePack(final List<ContactEntry> contacts, final StickerPack pack, final boolean replicate) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Void call() throws Exception {
                // Replicated calls skip all local writes and only send the request; contacts is
                // read only on this branch.
                if (!replicate) {
                    // Stored as unsynced until the server answers with Done.
                    pack.syncState = false;
                    pack.status = StickerPack.StickerPackStatus.ACTIVE;
                    StickerTable.insertStickers(contacts);
                    StickerPackStore.saveStickerPacks(new ArrayList<StickerPack>() {{
                        add(pack);
                    }});
                    packsById.put(pack.packId, pack);
                    stickerPagesCache.put(pack.packId, contacts);

                    // notify that the pack list changed
                    EventBus.getDefault().post(new StickersChangedEvent());
                }
                Sticker group = new Sticker(pack.stringyId);
                AddSticker addSticker = new AddSticker(group);
                // The request carries the pack's stringy id.
                NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(addSticker, MessageTypeRegistry.getTypeCode(AddSticker.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable callback) {
                        // The passed Runnable runs first, whatever type the reply has.
                        callback.run();
                        if (!(message instanceof Done)) {
                            return;
                        }
                        // Only a Done reply queues the status update and marks the in-memory pack
                        // synced. A pack no longer in packsById is updated only in the database.
                        WriteQueue.queue.putSafely(new PackStatusTask(pack.packId));

                        StickerPack tPack = packsById.get(pack.packId);
                        if (tPack == null) {
                            return;
                        }
                        tPack.syncState = true;
                    }
                }));
                return null;
            }
        });

    }

    public void removeSticker(final String stickerId, final boolean replicate) {

        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Void call() throws Exception {

                // stickerId here is the full stringy id, and the pack id is its last segment.
                final String packId = lastSegment(stickerId);
                if (!replicate) {
                    // Local cleanup runs only for a pack present in packsById; the delete request
                    // is sent either way.
                    if (packsById.get(packId) != null) {
                        // remove the local copy
                        try {
                            // Deletes the pack's folder under the storage directory. A failure is
                            // logged and the rest of the cleanup still runs.
                            MediaStorage.deleteDirectory(MediaStorage.getDirectoryPath(6) + File.separator + packId);
                        } catch (StorageException e) {
                            Main.logger.error(e);
                        }
                        // remove the pack from maps
                        stickerPagesCache.remove(packId);
                        packsById.remove(packId);
                        // remove all individual saved entries, then refresh the recent list
                        StickerTable.deleteStickersByPackId(packId, new ReloadCallback(StickerManager.this));
                        // remove the pack entry
                        WriteQueue.queue.putSafely(new PackRemoveTask(packId));

                        // notify that the pack list changed
                        EventBus.getDefault().post(new StickersChangedEvent());
                    }
                }

                Sticker group = new Sticker(stickerId);
                DelSticker delSticker = new DelSticker(group);
                NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(delSticker, MessageTypeRegistry.getTypeCode(DelSticker.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message message, Runnable callback) {
                        callback.run();
                        // Only a Done reply removes the pack record through StickerPackStore.
                        if (!(message instanceof Done)) {
                            return;
                        }
                        StickerPackStore.deleteStickerPack(packId);
                    }
                }));
                return null;
            }
        });
    }

    /**
     * Requests the user's sticker packs page by page, fetches every pack and stores
     * the packs that are not known locally yet.
     *
     * @param iterationToken token of the page to request
     */
    public void syncStickers(String iterationToken) {
        // Runs once every listed pack has reported. Packs that are already known are dropped and
        // the rest are written to the database. The new entries are then added to both maps in
        // place.
        Callback2 onAllFetched = result -> {
            // For example, with A and B synced and A already in packsById, only B's stickers and
            // pack are written and added.
            ArrayList<String> knownPackIds = new ArrayList<>();
            for (String packId : syncedPacks.keySet()) {
                if (packsById.containsKey(packId)) {
                    knownPackIds.add(packId);
                }
            }
            // Removal happens in a second loop so that syncedPacks is not changed while its key
            // set is being iterated.
            for (String packId : knownPackIds) {
                syncedPacks.remove(packId);
                syncedStickers.remove(packId);
            }
            List<ContactEntry> newStickers = new ArrayList<>();
            for (List<ContactEntry> packStickers : syncedStickers.values()) {
                newStickers.addAll(packStickers);
            }
            StickerTable.insertStickers(newStickers);
            StickerPackStore.saveStickerPacks(new ArrayList<>(syncedPacks.values()));
            packsById.putAll(syncedPacks);
            stickerPagesCache.putAll(syncedStickers);
        };
        // The first call passes the starting token, and each later page passes the token from the
        // previous reply.
        GetStickers getStickers = new GetStickers(pageSize, iterationToken);
        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(getStickers, MessageTypeRegistry.getTypeCode(GetStickers.class).shortValue(), new MessageSender() {
            @Override
            public void send(Message message, Runnable callback) {
                callback.run();
                if (!(message instanceof Stickers)) {
                    // Any reply that is not a Stickers list ends the run and advances the sync
                    // queue.
                    finishStickerSyncTask();
                    return;
                }
                Stickers stickers = (Stickers) message;
                // Entries from every page accumulate here until the last page.
                fetchedStickers.addAll(stickers.stickers);
                if (stickers.hasMore) {
                    // Each further page is a new request. Intermediate pages do not advance the
                    // sync queue.
                    syncStickers(stickers.iterationToken);
                    return;
                }
                // Completion is counted by distinct pack ids against the distinct listed packs. A
                // pack whose description never arrives keeps onAllFetched from running.
                final HashMap<String, Sticker> listedPacks = new HashMap<>();
                for (Sticker listed : fetchedStickers) {
                    listedPacks.put(lastSegment(listed.stringyID), listed);
                }
                // Cleared so that the next run starts with an empty list.
                fetchedStickers.clear();
                // New maps for this run; this run's fetch results land in them.
                syncedPacks = new HashMap<>(listedPacks.size());
                syncedStickers = new HashMap<>(listedPacks.size());
                for (Sticker sticker : listedPacks.values()) {
                    fetchSticker(sticker.stringyID, group -> {
                        syncedPacks.put(lastSegment(sticker.stringyID), group.groupInfo);
                        syncedStickers.put(lastSegment(sticker.stringyID), group.contacts);
                        // onAllFetched runs once the number of distinct stored ids reaches the
                        // listed count.
                        if (syncedPacks.size() == listedPacks.size()) {
                            onAllFetched.onResult(null);
                        }
                    });
                }
                // The queue entry is dropped as soon as the fetches are started, before they
                // complete.
                finishStickerSyncTask();
            }
        }));
    }

    @Override
    public void onDeactivated() {
        // The next getInstance call builds a new manager, which loads everything from the database
        // again.
        instance = null;
    }

    static void reloadRecentStickers(StickerManager manager, boolean initialLoad) {
        // initialLoad true releases recentLatch once the list is assigned, while false only
        // replaces the list.
        ListCursorCallback callback = new ListCursorCallback(manager, initialLoad);
        WriteQueue.queue.putSafely(new StickerReloadTask(callback));
    }

    // drops the sticker sync entry from the head of the sync task queue
    static void finishStickerSyncTask() {
        // If the queue is empty or its head holds a value other than 5, nothing is removed.
        if (NetworkManager.getInstance().postAuthSyncTasks.size() > 0
                && NetworkManager.getInstance().postAuthSyncTasks.get(0).intValue() == 5) {
            NetworkManager.getInstance().postAuthSyncTasks.remove(0);
        }
    }

    // drops the pack state entry from the head of the sync task queue
    static void finishPackSyncTask() {
        // If the queue is empty or its head holds a value other than 4, nothing is removed.
        if (NetworkManager.getInstance().postAuthSyncTasks.size() > 0
                && NetworkManager.getInstance().postAuthSyncTasks.get(0).intValue() == 4) {
            NetworkManager.getInstance().postAuthSyncTasks.remove(0);
        }
    }

}
