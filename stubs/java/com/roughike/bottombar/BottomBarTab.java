/* Stand-in for com.roughike.bottombar.BottomBarTab (bottom-bar widget): a tab showing its title and badge count as text. */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a BottomBar; its view id is the tab id. The selected tab is drawn opaque, the others
 * faded; a badge hides while its tab is selected.
 */
public class BottomBarTab extends TextView {

    private static final float UNSELECTED_ALPHA = 0.6F;

    private final CharSequence title;
    private int badgeCount;

    BottomBarTab(Context context, int id, CharSequence title, int iconResource) {
        super(context);
        this.title = title;
        setId(id);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        if (iconResource != 0) {
            setCompoundDrawablesWithIntrinsicBounds(0, iconResource, 0, 0);
        }
        setSelected(false);
        updateText();
    }

    /**
     * A count of zero or less hides the badge.
     */
    public void setBadgeCount(int count) {
        badgeCount = Math.max(count, 0);
        updateText();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1.0F : UNSELECTED_ALPHA);
        updateText();
    }

    private void updateText() {
        setText(badgeCount > 0 && !isSelected() ? title + " (" + badgeCount + ")" : title);
    }
}
