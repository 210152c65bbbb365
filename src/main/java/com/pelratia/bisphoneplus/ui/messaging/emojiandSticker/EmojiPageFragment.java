/*
 * Shows one page of emojis in a grid and reports a tapped emoji to a parent fragment implementing
 * OnEmojiSelectedListener. onCreate reads the arguments and filters the emoji array. onViewCreated
 * then derives the column count and cell size from the parent width and dimension resources. Each
 * item click maps the grid position back into that same filtered list.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;

import java.util.ArrayList;

public final class EmojiPageFragment extends FlaggedFragment {

    private GridView gridView;

    /**
     * Set only when the parent fragment implements the interface; otherwise it stays null and taps
     * are ignored.
     */
    OnEmojiSelectedListener listener;

    ArrayList<String> emojis = null;
    EmojiGridAdapter emojiAdapter;
    private int parentWidth;
    private boolean isRecently = false;

    public static EmojiPageFragment newInstance(String[] emojisArray, int width, boolean isRecently) {

        EmojiPageFragment fragment = new EmojiPageFragment();
        Bundle args = new Bundle();
        // The emoji array is stored under the key "position", which onCreate reads back.
        args.putStringArray("position", emojisArray);
        args.putInt("parentWidth", width);
        args.putBoolean("isRecently", isRecently);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof OnEmojiSelectedListener) {
            listener = (OnEmojiSelectedListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getArguments() is null, emojis stays null and parentWidth stays 0.
        if (getArguments() != null) {
            isRecently = getArguments().getBoolean("isRecently");
            emojis = filterEmojis(getArguments().getStringArray("position"));
            parentWidth = getArguments().getInt("parentWidth");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_emoji_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.fragment_emoji_page_recyclerView);

        final int entrySize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_entry_size);
        final int entrySpacing = Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_spacing);

        // setting number of columns
        gridView.setNumColumns(calculateColumnCount(entrySize, entrySpacing));

        int emojiStickerPanelPadding = Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing);

        // Each column gets an equal share of parentWidth: with 1080 and 10 columns that is 108,
        // and the adapter receives 108 minus twice the sticker spacing dimension. The column count
        // divides here, so it has to be at least one.
        int emojiEntryWidth = parentWidth / calculateColumnCount(entrySize, entrySpacing);

        emojiAdapter = new EmojiGridAdapter(emojis, emojiEntryWidth - (emojiStickerPanelPadding * 2));

        gridView.setAdapter(emojiAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (listener != null) {
                    // The grid position indexes the filtered list given to the adapter, so it
                    // yields the emoji shown in that cell.
                    listener.onEmojiSelected(emojis.get(position));
                }
            }
        });
    }

    /**
     * Fits as many entry-plus-spacing slots as the width allows after one leading spacing: with
     * width 1080, entry 96 and spacing 8, (1080 - 8) / 104 truncates to 10.
     */
    private int calculateColumnCount(int entrySize, int entrySpacing) {
        return (parentWidth - entrySpacing) / (entrySize + entrySpacing);
    }

    final ArrayList<String> filterEmojis(String[] emojisArray) {

        ArrayList<String> arrayList = new ArrayList<>();

        if (emojisArray != null)
            for (int i = 0; i < emojisArray.length; i++) {
                arrayList.add(emojisArray[i]);

                // Outside the recent page, an entry that is a key of EmojiMap.stickerPacks is kept
                // and the next five are skipped. For A,b,c,d,e,f,G with A a key, i jumps from 0 to
                // 5, the loop moves it to 6, and the result is A,G.
                if (!isRecently && EmojiMap.stickerPacks.get(emojisArray[i]) != null) {
                    i += 5;
                }

            }

        return arrayList;
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(String emoji);
    }
}
