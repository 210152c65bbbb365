/*
 * Keeps an in-memory map from channel category key to a (key, title) pair, seeded once from the
 * local store and refreshed from the discovery service. The constructor queues a store read, and
 * its cursor is parsed on the background pool. loadLatch opens after that first read, and both
 * getTitle and loadCategories wait on it, so a later load is never overwritten by the initial
 * read. The channels map is guarded by the fair lock. Connection events and title misses go
 * through refreshCategories, which fetches the category list for the device language.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.StringPair2;
import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.database.store.ChannelCategoryStore$2;
import com.pelratia.bisphoneplus.database.store.ChannelCategoryStore$4;
import com.pelratia.bisphoneplus.database.store.ChannelCategoryStore$1;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatModel;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelCatCache implements ConnectionListener, LockScreenLifecycle.BackgroundListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ChannelCatCache instance;
    public ChannelCatModel catModel;
    ReentrantLock lock = new ReentrantLock(true);
    /**
     * Count of one: it opens exactly once, when the initial store read has been parsed into
     * channels.
     */
    private CountDownLatch loadLatch = new CountDownLatch(1);
    private HashMap<String, StringPair2> channels;//used in getTitle()

    private ChannelCatCache() {
        LockScreenLifecycle.getInstance().backgroundListeners.add(this);
        ConnectionManager.getInstance().addConnectionListener(this);
        channels = new HashMap<>();
        CursorCallback callback = new CursorCallback() {
            @Override
            public void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // The whole map reference is replaced here without the lock; readers only
                        // touch it after awaiting loadLatch, which orders them after this write.
                        channels = readChannels(cursor);
                        loadLatch.countDown();
                        return null;
                    }
                });
            }
        };
        // The store operation reports its cursor through the callback; parsing is moved to the
        // background pool rather than done on the callback's thread.
        WriteQueue.queue.putSafely(new ChannelCategoryStore$4(callback));
    }

    /**
     * Double-checked locking: only the first caller pays for the synchronized block and the
     * constructor runs once.
     */
    public static ChannelCatCache getInstance() {
        if (instance == null) {
            synchronized (ChannelCatCache.class) {
                if (instance == null)
                    instance = new ChannelCatCache();
            }
        }
        return instance;
    }

    /**
     * Fetches when forced, when no language was saved, or when the device language differs from
     * the saved one; for example, saved "fa" and device "en" fetches with "en". lastLocale is
     * stored only for a non-null result, so a failed fetch is retried on the next call.
     */
    private void refreshCategories(boolean doOnNoCatSaved) {
        String lastLanguageStr = PreferenceScope.OTHER.getString("lastLocale", null);
        if (doOnNoCatSaved || lastLanguageStr == null || !Locale.getDefault().getLanguage().equals(new Locale(lastLanguageStr).getLanguage())) {
            DiscoveryManager.getInstance().fetchCategories(Locale.getDefault().getLanguage(), new Callback2<ChannelCatModel>() {
                @Override
                public void onResult(ChannelCatModel cats) {
                    if (cats != null) {
                        loadCategories(cats);
                        PreferenceScope.OTHER.putString("lastLocale", Locale.getDefault().getLanguage());
                    }
                }
            });
        }
    }

    /**
     * catModel is set at once, but the map update runs later on the background pool.
     */
    public final void loadCategories(final ChannelCatModel categories) {
        this.catModel = categories;
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Waiting here keeps the initial store read from replacing the freshly loaded
                    // map afterwards.
                    loadLatch.await();
                } catch (InterruptedException e) {}
                lock.lock();
                try {
                    // Clearing first drops categories missing from the new list; duplicate keys
                    // keep the last title.
                    channels.clear();
                    for (ChannelCatInfoModel modelValue : categories.value) {
                        channels.put(modelValue.value.key, new StringPair2(modelValue.value.key, modelValue.title));
                    }
                } finally {
                    lock.unlock();
                }
                Callback2<Void> callback = new Callback2<Void>() {
                    @Override
                    public void onResult(Void result) {
                        ArrayList<StringPair2> channelsList;
                        lock.lock();
                        try {
                            // A snapshot copied under the lock, so the store write works on a list
                            // not shared with the live map.
                            channelsList = new ArrayList<>(channels.values());
                        } finally {
                            lock.unlock();
                        }
                        WriteQueue.queue.putSafely(new ChannelCategoryStore$1(channelsList));
                    }
                };

                WriteQueue.queue.putSafely(new ChannelCategoryStore$2(callback));

                return null;
            }
        });
    }

    /**
     * Returns null at once for a null key; otherwise it blocks until the initial load. A miss
     * forces a refresh and returns null, so the title can appear on a later call.
     */
    public final String getTitle(String key) {
        if (key == null) return null;
        try {
            loadLatch.await();
        } catch (InterruptedException e) {}
        StringPair2 category;
        lock.lock();
        try {
            category = channels.get(key);
        } finally {
            lock.unlock();
        }
        if (category != null) return category.second;
        refreshCategories(true);
        return null;
    }

    @Override
    public void onEnterBackground() {
        // Only the model is dropped; the key map stays for getTitle.
        this.catModel = null;
    }

    @Override
    public void onConnected() {
        // Not forced, so it fetches only when the language changed or was never saved.
        refreshCategories(false);
    }

    @Override
    public void onDisconnected() {}

    /**
     * Reads columns "key" and "value" and closes the cursor on every non-null path. Rows (news,
     * News) and (sport, Sport) give news→(news, News) and sport→(sport, Sport); a repeated key
     * keeps its last row.
     */
    public static HashMap<String, StringPair2> readChannels(Cursor c) {
        HashMap<String, StringPair2> channels = new HashMap<>();
        if (c == null) {
            return channels;
        }
        if (!c.moveToFirst()) {
            c.close();
            return channels;
        }
        int keyPos = c.getColumnIndex("key");
        int valuePos = c.getColumnIndex("value");
        do {
            channels.put(c.getString(keyPos), new StringPair2(c.getString(keyPos), c.getString(valuePos)));
        } while (c.moveToNext());
        c.close();
        return channels;
    }
}
