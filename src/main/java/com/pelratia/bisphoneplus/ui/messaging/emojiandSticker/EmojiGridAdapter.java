/*
 * Supplies square ImageView cells for an emoji grid, one per string in the list, each drawn with
 * EmojiSpanner.getDrawable. Cell size is the itemSize given at construction plus the grid spacing
 * on every side, and a cell recycled by the grid is reused.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;

import java.util.ArrayList;
import java.util.List;

final class EmojiGridAdapter extends BaseAdapter {

    List<String> items;
    private int itemSize;

    public EmojiGridAdapter(ArrayList<String> items, int itemSize) {
        this.items = items;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Cells handed back for reuse were created here, so the cast holds; null means a new cell
        // is needed.
        ImageView imageView = (ImageView) view;
        if (imageView == null) {
            imageView = new ImageView(Main.appContext);
        }

        int paddingPixelSize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_spacing);
        // Padding is added to itemSize on both sides: with itemSize 92 and spacing 8 the cell is
        // 108 by 108 and the drawable keeps 92 by 92.
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize + paddingPixelSize * 2, itemSize + paddingPixelSize * 2));
        imageView.setPadding(paddingPixelSize, paddingPixelSize, paddingPixelSize, paddingPixelSize);

        imageView.setImageDrawable(EmojiSpanner.getDrawable(items.get(position)));

        imageView.setBackgroundResource(R.drawable.gridview_highlight_selector);

        return imageView;
    }

    /**
     * Ignores null observers.
     *
     * @param observer DataSetObserver
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
