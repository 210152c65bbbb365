/* Stand-in for com.roughike.bottombar.OnTabSelectListener (bottom-bar widget). */
package com.roughike.bottombar;

/**
 * Told when the user or the code moves the bar to another tab.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
