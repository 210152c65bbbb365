/*
 * Builds its whole view in code: a ViewPager of EmojiPageFragment pages above a bar with two
 * buttons. parentWidth arrives in the arguments bundle and is passed to every page. When the
 * parent fragment implements EmojiListListener, it receives the emoji picked in the pages and the
 * clicks on the bar's buttons. The listener is looked up only in onAttach, so with a parent that
 * does not implement the interface, picks and taps go nowhere.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.AppUtils;

/**
 * The emoji keyboard: one EmojiPageFragment per EmojiMap page above a bar with the sticker and
 * backspace buttons. Picks and taps go to the parent's EmojiListListener.
 */
public final class EmojiListFragment extends AdjustTrackedFragment implements EmojiPageFragment.OnEmojiSelectedListener, View.OnClickListener {

    private EmojiListListener listener;
    private int parentWidth;
    private View stickerButton;

    public static Fragment newInstance(int parentWidth) {
        EmojiListFragment fragment = new EmojiListFragment();
        Bundle args = new Bundle();
        // The width is kept in the arguments so it comes back when the fragment is recreated.
        args.putInt("parentWidth", parentWidth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is the parent fragment, not the activity. This fragment must therefore be
        // added through a parent's child fragment manager to pass anything on.
        if (getParentFragment() instanceof EmojiListListener) {
            listener = (EmojiListListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            parentWidth = getArguments().getInt("parentWidth");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // The pager needs an id of its own for the child fragment manager to restore its pages.
        ViewPager viewPager = new ViewPager(inflater.getContext());
        viewPager.setId(View.generateViewId());
        // A state adapter creates pages on demand and may destroy pages that are off screen. Each
        // page is rebuilt from EmojiMap.pages[position], so pager positions follow the array's
        // order.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return EmojiPageFragment.newInstance(EmojiMap.pages[position], parentWidth, false);
            }

            @Override
            public int getCount() {
                return EmojiMap.pages.length;
            }
        });
        // A height of 0 with weight 1 lets the pager take all the height left over by the 40dp
        // bar.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(inflater.getContext());
        // Only the sticker button is kept, because onClick tells the two buttons apart by
        // identity.
        stickerButton = addButton(bar, "Stickers");
        addButton(bar, "\u232B");
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(40)));
        return root;
    }

    private View addButton(LinearLayout bar, String label) {
        TextView button = new TextView(bar.getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        // A width of 0 with weight 1 gives each button an equal share of the bar.
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    @Override
    public void onEmojiSelected(String emoji) {
        if (listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }

    /**
     * The sticker button opens the sticker tab; the other button is backspace.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == stickerButton) {
            listener.showStickersTab();
        } else {
            listener.onStickerPanelClosed();
        }
    }

    public interface EmojiListListener {

        void showStickersTab();

        void onEmojiSelected(String emoji);

        void onStickerPanelClosed();
    }
}
