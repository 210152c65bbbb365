/*
 * Runs a settings screen for freeing local storage: it shows the cache and database sizes, sets
 * how long media is kept, clears chosen categories of cached media, and wipes stored messages.
 * Both sizes are fetched asynchronously through MimeUtils and written to their text views on the
 * main thread through Main.mainHandler. The hasCacheData flag is set only once a nonzero cache
 * size arrives, and it gates the clear-cache dialog. Wiping the database chains background steps:
 * conversations are read, then subscriptions, then three delete tasks are queued on WriteQueue.
 * The holes are saved and the size reloaded only after a latch has counted down three times.
 */
package com.pelratia.bisphoneplus.ui.managespace;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.ClearAllCallbackTask;
import com.pelratia.bisphoneplus.database.store.DeleteAllMessagesTask;
import com.pelratia.bisphoneplus.database.store.FileClearCallbackTask;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ChatManager$30;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService$10;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService$8;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService$9;
import com.pelratia.bisphoneplus.messaging.SubscriptionListCallable;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.settings.SettingMainFragment;
import com.pelratia.bisphoneplus.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ManageSpaceFragment extends AdjustTrackedFragment implements View.OnClickListener {
    /**
     * Holds the same five type codes that the clear-cache rows map to, but in a different order
     * from the dialog rows.
     */
    public static int[] categoryTypes = {4, 2, 3, 5, 7};
    TextView databaseSizeText;
    TextView cacheSizeText;
    TextView keepMediaText;
    /**
     * Stays false until loadCacheSize posts a nonzero size, so taps on the clear-cache row before
     * then, or when the cache is empty, open no dialog.
     */
    boolean hasCacheData = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_manage_space, parent, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // All three rows share this fragment as their click listener, and onClick tells them apart
        // by view id.
        view.findViewById(R.id.activity_manage_space_keep_media_relative).setOnClickListener(this);
        view.findViewById(R.id.activity_manage_space_clear_cache_relative).setOnClickListener(this);
        view.findViewById(R.id.activity_manage_space_database_relative).setOnClickListener(this);
        keepMediaText = (TextView) view.findViewById(R.id.activity_manage_space_keep_flat_button);
        cacheSizeText = (TextView) view.findViewById(R.id.activity_manage_space_cache_flat_button);
        databaseSizeText = (TextView) view.findViewById(R.id.activity_manage_space_database_flat_button);
        // Stored interval: 0 = one week, 2 = one month, 4 = forever
        switch (PreferenceScope.SETTING.getInt("keepMediaTimeInterval", 4)) {
            // The switch has no default branch, so any other stored value leaves keepMediaText
            // with whatever text the layout gave it.
            case 0:
                keepMediaText.setText(getString(R.string.manage_space_one_week));
                break;
            case 2:
                keepMediaText.setText(getString(R.string.manage_space_one_month));
                break;
            case 4:
                keepMediaText.setText(getString(R.string.manage_space_forever));
                break;
        }
        // Both loads return at once, and the size texts are filled in later from posted callbacks.
        loadCacheSize();
        loadDatabaseSize();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The toolbar title is set only when this fragment is nested in SettingMainFragment; under
        // any other parent it is left alone.
        if (getParentFragment() instanceof SettingMainFragment)
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.manage_space_cache_settings);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_manage_space_clear_cache_relative:
                if (hasCacheData) {
                    CharSequence[] items = {
                            getString(R.string.manage_space_photos), getString(R.string.manage_space_audios), getString(R.string.manage_space_videos),
                            getString(R.string.manage_space_music), getString(R.string.manage_space_other_files)
                    };
                    // Keyed by dialog row index (0 to 4), with the value set to that row's media
                    // type code, so each row appears at most once however often it is toggled.
                    final SparseIntArray selectedTypes = new SparseIntArray();
                    // Built only when the positive button is pressed; it holds the selected type
                    // codes in row order.
                    final ArrayList<Integer> typeList = new ArrayList<>();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                    builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                        // Unchecking deletes the row's entry. SparseIntArray.get returns 0 for a
                        // missing key, and no stored code is 0, so the test is true only for rows
                        // that were checked.
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Each checked row is stored with the media type it clears
                            if (isChecked) {
                                switch (which) {
                                    case 0:
                                        selectedTypes.put(which, 2);
                                        break;
                                    case 1:
                                        selectedTypes.put(which, 4);
                                        break;
                                    case 2:
                                        selectedTypes.put(which, 3);
                                        break;
                                    case 3:
                                        selectedTypes.put(which, 5);
                                        break;
                                    case 4:
                                        selectedTypes.put(which, 7);
                                        break;
                                }
                            } else
                                if (selectedTypes.get(which) != 0)
                                    selectedTypes.delete(which);
                        }
                    });

                    builder.setPositiveButton(getString(R.string.manage_space_clear_upper_case), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pressing Clear with nothing checked does nothing, and the dialog
                            // simply closes.
                            if (selectedTypes.size() == 0)
                                return;
                            // Walking indices 0 to 4 puts codes in row order rather than click
                            // order. For example, checking the videos row and then the photos row
                            // gives {0:2, 2:3}, which becomes [2, 3].
                            for (int index = 0; index < 5; index++)
                                if (selectedTypes.get(index) != 0)
                                    typeList.add(selectedTypes.get(index));
                            try {
                                // The cache size is refreshed only when clearDirectories returns
                                // true. A StorageException is logged, and the displayed size stays
                                // unchanged.
                                if (MediaStorage.clearDirectories(typeList.toArray(new Integer[typeList.size()])))
                                    loadCacheSize();
                            } catch (StorageException e) {
                                Main.logger.error(e);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.group_cancel_upper_case), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog starts with no rows checked, because setMultiChoiceItems was
                    // given null for the checked states.
                    builder.show();
                }
                break;
            case R.id.activity_manage_space_database_relative:
                // A plain confirm dialog; only the positive button starts the wipe, and the
                // negative button has an empty handler.
                AlertDialog.Builder clearDatabaseBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                clearDatabaseBuilder.setTitle(getString(R.string.profile_BisPhone)).setMessage(getString(R.string.manage_space_clear_cached_text_message))
                        .setPositiveButton(R.string.manage_space_clear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The first stage reads the conversation list on
                                // BackgroundTaskExecutor.backgroundPool. The callback receives it
                                // as a List of ConversationItem.
                                ChatManager chatManager = ChatManager.getInstance();
                                Callback2 conversationCallback = new Callback2() {
                                    @Override
                                    public void onResult(Object object) {
                                        List<ConversationItem> itemList = (List<ConversationItem>) object;
                                        final List<ConversationData> conversationData = new ArrayList<>();
                                        // Each conversation is recorded as a ConversationData
                                        // built from its subscriber's parentId, expiresAt and
                                        // sentAt, before any messages are deleted.
                                        for (ConversationItem item : itemList)
                                            conversationData.add(new ConversationData(null, item.subscriber.parentId.longValue(), item.subscriber.expiresAt, item.subscriber.sentAt));
                                        BoardManager boardManager = BoardManager.getInstance();
                                        // The second stage runs after the conversations are
                                        // collected. It submits SubscriptionListCallable to the
                                        // same pool, and that callable delivers a List of
                                        // SubscriberInfo.
                                        Callback2 subscriptionCallback = new Callback2() {
                                            @Override
                                            public void onResult(Object object) {
                                                List<SubscriberInfo> periods = (List<SubscriberInfo>) object;
                                                // A subscription is added only when its sequence
                                                // differs from its updatedAt. For example, sequence
                                                // 10 with updatedAt 10 is skipped, while sequence 10
                                                // with updatedAt 7 adds an entry for that boardId.
                                                for (SubscriberInfo subscriberInfo : periods)
                                                    if (subscriberInfo.subscriberStatus.sequence != subscriberInfo.subscriberStatus.updatedAt)
                                                        conversationData.add(new ConversationData(null,
                                                                subscriberInfo.subscriberStatus.boardId,
                                                                subscriberInfo.subscriberStatus.sequence,
                                                                subscriberInfo.subscriberStatus.updatedAt));
                                                RemoteAccountService remoteAccountService = RemoteAccountService.getInstance();
                                                Callback2 onCleared = new Callback2() {
                                                    @Override
                                                    public void onResult(Object object) {
                                                        loadDatabaseSize();
                                                    }
                                                };
                                                // Wait for the three queued clear tasks before saving the holes
                                                CountDownLatch latch = new CountDownLatch(3);
                                                // All three tasks go onto the shared WriteQueue, and
                                                // each is given the same latch.
                                                WriteQueue.queue.putSafely(new DeleteAllMessagesTask(new RemoteAccountService$8(remoteAccountService, latch)));
                                                WriteQueue.queue.putSafely(new ClearAllCallbackTask(new RemoteAccountService$9(remoteAccountService, latch)));
                                                WriteQueue.queue.putSafely(new FileClearCallbackTask(new RemoteAccountService$10(remoteAccountService, latch)));
                                                try {
                                                    // Blocks the thread running this callback until the
                                                    // latch reaches zero. That happens when the three
                                                    // clear tasks have reported back.
                                                    latch.await();
                                                    // The ConversationData gathered before the wipe is
                                                    // saved through HoleTable only after the deletes are
                                                    // done.
                                                    HoleTable.saveHoles(conversationData);
                                                    onCleared.onResult(null);
                                                } catch (InterruptedException e) {
                                                    Main.logger.error(e);
                                                }
                                            }
                                        };
                                        BackgroundTaskExecutor.backgroundPool.submit(new SubscriptionListCallable(boardManager, subscriptionCallback));
                                    }
                                };
                                // This submit is the entry point of the whole chain, and each
                                // later stage is started from the previous stage's callback.
                                BackgroundTaskExecutor.backgroundPool.submit(new ChatManager$30(chatManager, conversationCallback));
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
                break;
            case R.id.activity_manage_space_keep_media_relative:
                // The row order here (week, month, forever) maps to the stored intervals 0, 2 and
                // 4 in the handler below.
                final CharSequence[] keepMediaItems = {getString(R.string.manage_space_one_week), getString(R.string.manage_space_one_month), getString(R.string.manage_space_forever)};
                AlertDialog.Builder keepMediaBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                keepMediaBuilder.setItems(keepMediaItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each choice applies the interval at once through clearOldFiles, updates
                        // the label, and stores both the interval and the current time.
                        switch (i) {
                            case 0:
                                // The same code that is stored under keepMediaTimeInterval is
                                // passed to clearOldFiles, so the choice takes effect immediately
                                // rather than waiting for a later cleanup.
                                MediaStorage.clearOldFiles(0);
                                keepMediaText.setText(getString(R.string.manage_space_one_week));
                                PreferenceScope.SETTING.putInt("keepMediaTimeInterval", 0);
                                // clearDataTimeStamp records when this clear ran, and it is
                                // rewritten on every choice, including forever.
                                PreferenceScope.SETTING.putLong("clearDataTimeStamp", System.currentTimeMillis());
                                break;
                            case 1:
                                MediaStorage.clearOldFiles(2);
                                keepMediaText.setText(getString(R.string.manage_space_one_month));
                                PreferenceScope.SETTING.putInt("keepMediaTimeInterval", 2);
                                PreferenceScope.SETTING.putLong("clearDataTimeStamp", System.currentTimeMillis());
                                break;
                            case 2:
                                MediaStorage.clearOldFiles(4);
                                keepMediaText.setText(getString(R.string.manage_space_forever));
                                PreferenceScope.SETTING.putInt("keepMediaTimeInterval", 4);
                                PreferenceScope.SETTING.putLong("clearDataTimeStamp", System.currentTimeMillis());
                                break;
                        }
                    }
                }).show();
        }
    }

    /**
     * Called from onViewCreated and again after a database wipe. MimeUtils measures the database
     * file and passes its size to the callback as a Long.
     */
    final void loadDatabaseSize() {
        MimeUtils.getDatabaseFileSize(getActivity(), new Callback2() {
            @Override
            public void onResult(Object object) {
                final Long size = (Long) object;
                // The callback may run on a background thread, so the TextView update is posted to
                // the main handler.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        databaseSizeText.setText(FileUtils.formatFileSize(size.longValue()));
                    }
                });

            }
        });
    }

    /**
     * MimeUtils reports the media storage usage as a Long, and this method is called again after a
     * successful category clear.
     */
    final void loadCacheSize() {
        MimeUtils.getStorageUsage(new Callback2() {
            @Override
            public void onResult(Object object) {
                final Long size = (Long) object;
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeText.setText(FileUtils.formatFileSize(size.longValue()));
                        // Set on the main thread alongside the text, so the click handler, which
                        // also runs on the main thread, sees a value that matches the displayed
                        // size.
                        hasCacheData = size.longValue() != 0L;
                    }
                });
            }
        });
    }
}
