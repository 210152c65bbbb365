/* Stand-in for com.roughike.bottombar.BottomBar (bottom-bar widget): a row of tabs with selection callbacks and badge counts. It starts with the app's four main tabs; setItems replaces them with the tabs of an XML file. */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelratia.bisphoneplus.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A bar of tabs, one of them selected. Selecting another tab, by a tap or by
 * selectTabAtPosition, tells the OnTabSelectListener; setDefaultTab selects without telling it.
 */
public class BottomBar extends LinearLayout {

    private static final String STATE_SUPER = "superState";
    private static final String STATE_CURRENT_POSITION = "currentTabPosition";

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Unlike the library, which builds its tabs from the tab XML named in the view's
        // attributes, this stub ignores those attributes and always starts with these four tabs
        // and no icons.
        setTabs(new int[]{R.id.bottom_bar_chat, R.id.bottom_bar_groups, R.id.bottom_bar_channels, R.id.bottom_bar_calls},
                new CharSequence[]{context.getString(R.string.conversation_chats), context.getString(R.string.groups),
                        context.getString(R.string.channel_channels), context.getString(R.string.call_calls)},
                new int[4]);
    }

    /**
     * Replaces the tabs with those of an XML file of tab elements, each with an id, a title and
     * an optional icon.
     */
    public void setItems(int xmlResource) {
        List<Integer> ids = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        XmlResourceParser parser = getResources().getXml(xmlResource);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                // Only the id, title and icon attributes are read; the library's tab XML can also
                // set colours per tab, and this stub ignores them.
                ids.add(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                int titleResource = parser.getAttributeResourceValue(null, "title", 0);
                titles.add(titleResource != 0 ? getContext().getString(titleResource) : parser.getAttributeValue(null, "title"));
                icons.add(parser.getAttributeResourceValue(null, "icon", 0));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Tab XML could not be read", e);
        } finally {
            parser.close();
        }
        int[] idArray = new int[ids.size()];
        int[] iconArray = new int[icons.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = ids.get(i);
            iconArray[i] = icons.get(i);
        }
        setTabs(idArray, titles.toArray(new CharSequence[0]), iconArray);
    }

    private void setTabs(int[] ids, CharSequence[] titles, int[] icons) {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < ids.length; i++) {
            final int position = i;
            BottomBarTab tab = new BottomBarTab(getContext(), ids[i], titles[i], icons[i]);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                }
            });
            tabs.add(tab);
            addView(tab);
        }
        currentPosition = 0;
        if (!tabs.isEmpty()) {
            tabs.get(0).setSelected(true);
        }
    }

    public void setDefaultTab(int tabId) {
        BottomBarTab tab = getTabWithId(tabId);
        if (tab != null) {
            select(tabs.indexOf(tab));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    public int getCurrentTabId() {
        return getCurrentTab().getId();
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    public BottomBarTab getCurrentTab() {
        return tabs.get(currentPosition);
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    /**
     * Null when no tab has the id.
     */
    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Selecting the tab that is already selected tells no one.
     */
    public void selectTabAtPosition(int position) {
        BottomBarTab tab = tabs.get(position);
        if (position == currentPosition) {
            return;
        }
        select(position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }

    private void select(int position) {
        tabs.get(currentPosition).setSelected(false);
        currentPosition = position;
        tabs.get(position).setSelected(true);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_CURRENT_POSITION, currentPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int position = bundle.getInt(STATE_CURRENT_POSITION, currentPosition);
            if (position < tabs.size()) {
                select(position);
            }
            state = bundle.getParcelable(STATE_SUPER);
        }
        super.onRestoreInstanceState(state);
    }
}
