/*
 * Hosts a two-page ViewPager, with emojis on page 0 and stickers on page 1. Events from those
 * pages are relayed to a parent fragment implementing EmojiStickerListener. The pages are built by
 * a FragmentStatePagerAdapter on the child fragment manager, so each page's getParentFragment()
 * returns this fragment, whose interfaces receive their callbacks. The arguments read in onCreate
 * give both pages their width and decide whether showStickersTab may switch to the sticker page.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

public final class EmojiStickerFragment extends AdjustTrackedFragment implements EmojiListFragment.EmojiListListener, EmojiPagerFragment.OnEmojiPagerInteractionListener {

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    /**
     * Set only when the parent fragment implements EmojiStickerListener. onEmojiSelected checks it
     * for null, but the sticker, backspace and panel callbacks call it directly, so those need
     * such a parent.
     */
    private EmojiStickerListener listener;

    private int parentWidth;
    private boolean showStickers;

    public static EmojiStickerFragment newInstance(int parentWidth, boolean showStickers) {
        EmojiStickerFragment fragment = new EmojiStickerFragment();
        Bundle args = new Bundle();
        args.putInt("parentWidth", parentWidth);
        args.putBoolean("showStickers", showStickers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getArguments() is null, parentWidth stays 0 and showStickers stays false.
        if (getArguments() != null) {
            parentWidth = getArguments().getInt("parentWidth");
            showStickers = getArguments().getBoolean("showStickers");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof EmojiStickerListener) {
            listener = (EmojiStickerListener) getParentFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // The pager is assigned only here, so showStickersTab and onStickersOpened need the view
        // to have been created first.
        pagerAdapter = new EmojiStickerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji_sticker_main, container, false);

    }

    @Override
    public void showStickersTab() {
        // When the fragment was created with showStickers false, the request is ignored and the
        // pager stays on its current page.
        if (showStickers)
            viewPager.setCurrentItem(1);
    }

    @Override
    public void onStickersOpened() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        if (listener != null) {
            // The emoji is normalized by EmojiSpanner before the parent receives it.
            listener.onEmojiSelected(EmojiSpanner.normalize(emoji));
        }
    }

    @Override
    public void onStickerChosen(String packId, int stickerId, int width, int height, String stringyId) {
        listener.onStickerSelected(packId, stickerId, width, height, stringyId);
    }

    @Override
    public void onBackspaceRequested() {
        listener.onStickerTabSelected();
    }

    @Override
    public void onStickerPanelClosed() {
        listener.showEmojiTab();
    }

    private final class EmojiStickerPagerAdapter extends FragmentStatePagerAdapter {

        public EmojiStickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 return this empty Fragment; getCount limits the pager
            // to those two.
            Fragment fragment = new Fragment();

            switch (position) {
                case 0:
                    // Both pages receive the width this fragment was created with.
                    fragment = EmojiListFragment.newInstance(parentWidth);
                    break;
                case 1:
                    fragment = EmojiPagerFragment.newInstance(parentWidth);
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public interface EmojiStickerListener {

        void onEmojiSelected(String emoji);

        void onStickerSelected(String packId, int stickerId, int width, int height, String stringyId);

        void onStickerTabSelected();

        void showEmojiTab();
    }
}
