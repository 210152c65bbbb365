/*
 * Shows a paged sticker picker: a ViewPager whose tabs hold StickerPageFragment pages, with an
 * optional recent-stickers page first and then one page per sticker pack. Pages are built only by
 * loadRecentStickers. It loads the packs on the background pool, then the recent stickers, and
 * rebuilds the page list and the downloaded tab icons on the main handler. That load runs when the
 * view is created (once permission 5 is granted), when that permission is granted later, when a
 * StickersChangedEvent arrives, and when a sticker is chosen while no recent page exists.
 * Backspace, sticker-button and sticker-choice events are forwarded to a parent fragment
 * implementing OnEmojiPagerInteractionListener.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.events.StickersChangedEvent;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.StickerListLoader;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EmojiPagerFragment extends AdjustTrackedFragment implements View.OnClickListener, StickerPageFragment.StickerPageListener {
    /**
     * Width handed to every StickerPageFragment the pages are built with; it is read from the
     * arguments in onCreate, so it stays 0 if the fragment was not made through newInstance.
     */
    int parentWidth;
    android.support.v4.view.PagerAdapter pagerAdapter;
    // 1 when the first page holds the recent stickers, otherwise 0
    int recentTabIndex;
    ViewPager viewPager;
    TabLayout tabLayout;
    private ImageView stickerButton;
    private ImageView backspaceButton;
    /**
     * Pages in tab order: an optional recent-stickers page, then one page per loaded pack. The
     * adapter reads this list directly, so it is changed only inside the main-thread runnable in
     * loadRecentStickers, and each change is followed by notifyDataSetChanged.
     */
    List<Fragment> fragments;
    private OnEmojiPagerInteractionListener listener;

    /**
     * Starts with no pages and no recent page; pages appear only after loadRecentStickers has
     * finished.
     */
    public EmojiPagerFragment() {
        this.fragments = new ArrayList<>();
        this.recentTabIndex = 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(this.getParentFragment() instanceof OnEmojiPagerInteractionListener) {
            this.listener = (OnEmojiPagerInteractionListener)getParentFragment();
        }
    }

    public static EmojiPagerFragment newInstance(int parentWidth) {
        EmojiPagerFragment fragment = new EmojiPagerFragment();
        Bundle args = new Bundle();
        args.putInt("parentWidth", parentWidth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            this.parentWidth = getArguments().getInt("parentWidth");
        }

        // Registered here and unregistered in onDestroy, so StickersChangedEvent triggers reloads
        // for the whole fragment lifetime; the isAdded check in loadRecentStickers stops the UI
        // work once the fragment is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewPager = view.findViewById(R.id.fragment_emoji_viewpager);

        this.pagerAdapter = new EmojiPagerAdapter(this.getChildFragmentManager());
        // Keeps one page on each side of the current one alive; pages farther away are saved and
        // recreated by the state adapter.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Returning to page 0 while it is the recent-stickers page (recentTabIndex is 1)
                // makes that page reload, so stickers chosen on other pages show up. Without a
                // recent page, page 0 is an ordinary pack and is left alone.
                if(index == 0 && recentTabIndex != 0) {
                    ((StickerPageFragment)fragments.get(0)).loadStickers();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int index, float offset, int offsetPixels) {
            }
        });

        this.tabLayout = view.findViewById(R.id.fragment_emoji_tab_layout);
        // Mode 0 is TabLayout's scrollable mode, so a long row of pack tabs scrolls instead of
        // being squeezed.
        this.tabLayout.setTabMode(0);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.backspaceButton = view.findViewById(R.id.fragment_emoji_backspace_image_view);
        this.backspaceButton.setOnClickListener(this);
        this.stickerButton = view.findViewById(R.id.fragment_emoji_sticker_imageView);
        this.stickerButton.setOnClickListener(this);
        // When no recent emojis are stored, the second page is selected instead of the first.
        if(RecentEmojiStore.getRecentEmojis() == null || RecentEmojiStore.getRecentEmojis().length == 0) {
            this.viewPager.setCurrentItem(1);
        }

        // Packs load only once permission 5 is granted; otherwise it is requested with request
        // code 11, and onRequestPermissionsResult starts the load when it is granted.
        if(PermissionUtils.isPermissionGranted(5)) {
            this.loadRecentStickers();
        }
        else {
            PermissionUtils.requestPermission(this.getActivity(), 5, 11);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_emoji_backspace_image_view: {
                // Both buttons only forward to the parent listener; without a listener the click
                // does nothing.
                if(this.listener != null) {
                    this.listener.onBackspaceRequested();
                    return;
                }

                break;
            }
            case R.id.fragment_emoji_sticker_imageView: {
                if(this.listener != null) {
                    this.listener.onStickersOpened();
                }
                break;
            }
        }
    }

    @Override
    public void onStickerChosen(String packId, int stickerId, int width, int height, String stringyId) {
        // While there is no recent page, all pages are rebuilt so the sticker just chosen can
        // produce a first recent page. Once a recent page exists, it refreshes itself through
        // onPageSelected instead.
        if(this.recentTabIndex == 0) {
            this.loadRecentStickers();
        }

        if(this.listener != null) {
            this.listener.onStickerChosen(packId, stickerId, width, height, stringyId);
        }
    }

    /**
     * Works in three stages: StickerListLoader on the background pool fetches the packs,
     * StickerManager then fetches the recent stickers, and the last stage is posted to the main
     * handler. There the pages and tab icons are rebuilt from scratch. Every call redoes the whole
     * rebuild, so repeated events simply repeat the work.
     */
    private void loadRecentStickers() {
        StickerManager stickerManager = StickerManager.getInstance();
        Callback2 callback = o -> {
            List<StickerPack> loadedPacks = (List<StickerPack>) o;
            StickerManager.getInstance().getRecentStickers(new Callback2() {
                @Override
                public void onResult(Object result) {
                    List<?> recent = (List<?>) result;

                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Results can arrive after the fragment has been removed; views and
                            // resources are not touched then, and the rebuild is dropped.
                            if (!EmojiPagerFragment.this.isAdded()) {
                                return;
                            }
                            // recentTabIndex and the list are reset first, so a recent page is
                            // added only when the recent list is non-empty. For example, 2 recent
                            // stickers and 3 packs give 4 pages and recentTabIndex 1.
                            recentTabIndex = 0;
                            fragments.clear();

                            if (recent != null && recent.size() > 0) {
                                fragments.add(0, StickerPageFragment.newInstance(null, parentWidth));
                                pagerAdapter.notifyDataSetChanged();
                                recentTabIndex = 1;
                            }

                            if (loadedPacks != null) {
                                for (int i = 0; i < loadedPacks.size(); ++i) {
                                    fragments.add(StickerPageFragment.newInstance(loadedPacks.get(i), parentWidth));
                                }
                            }

                            pagerAdapter.notifyDataSetChanged();
                            // Setting the adapter again makes the pager recreate its pages from
                            // the new list. The linked TabLayout then follows the new page count,
                            // which the tab lookups below rely on.
                            viewPager.setAdapter(pagerAdapter);

                            if (loadedPacks != null) {
                                for (int i = 0; i < loadedPacks.size(); ++i) {
                                    final StickerPack pack = loadedPacks.get(i);
                                    // A pack's tab is shifted by the recent page: with a recent
                                    // page, pack 0 sits on tab 1; without one, pack 0 sits on tab
                                    // 0.
                                    final int position = recentTabIndex + i;
                                    try {
                                        // Queues a download of each pack's icon. When it finishes,
                                        // the stored file is decoded, scaled to 100x100 pixels and
                                        // set as that tab's icon on the main thread. Errors while
                                        // decoding or setting the icon are swallowed and leave the
                                        // tab without an icon. Errors while queuing are logged per
                                        // pack, so the remaining packs are still queued.
                                        MediaDownloader.queueDownload(StickerManager.getInstance().buildIconUrl(pack.stringyId, 0), pack.stringyId, StickerManager.getInstance().lastSegment(pack.stringyId), 0, false, true, new DefaultHttpCallback() {
                                            @Override
                                            public void onDownloaded() throws IOException, PermissionException, StorageException {
                                                Main.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TabLayout.Tab tabAt = tabLayout.getTabAt(position);
                                                        try {
                                                            Bitmap bitmap = ((BitmapDrawable) Drawable.createFromPath(MediaStorage.getStickerFilePath(StickerManager.getInstance().lastSegment(pack.stringyId)))).getBitmap();
                                                            tabAt.setIcon(new BitmapDrawable(EmojiPagerFragment.this.getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, true)));
                                                            return;
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void handleError(Throwable error) {
                                            }
                                        }, null, new Callback2() {
                                            @Override public void onResult(Object downloadResult) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        Main.logger.error(e);
                                    }
                                }
                            }

                            // The recent page gets a fixed drawable instead of a downloaded icon.
                            if (recentTabIndex != 0) {
                                tabLayout.getTabAt(0).setIcon(R.drawable.ic_sticker_recent);
                            }
                        }
                    });
                }
            });
        };
        BackgroundTaskExecutor.backgroundPool.submit(new StickerListLoader(stickerManager, callback));
    }

    /**
     * EventBus calls this on a background thread; loadRecentStickers only submits work there and
     * posts its view changes to the main handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onStickerPackAddOrRemoveEvent(StickersChangedEvent event) {
        this.loadRecentStickers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, and nothing is loaded.
        if(grantResults.length == 0) {
            return;
        }

        // 11 is the code passed to requestPermission.
        if(requestCode == 11 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.loadRecentStickers();
        }
    }

    public interface OnEmojiPagerInteractionListener {
        void onBackspaceRequested();

        void onStickersOpened();

        void onStickerChosen(String packId, int stickerId, int width, int height, String stringyId);
    }

    /**
     * Returns pages straight from the fragments list by position, with the list size as the count.
     */
    private final class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        public EmojiPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
