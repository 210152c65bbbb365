/*
 * Posted step for a fetched GroupLink. It clears MainActivity.linkRequestInProgress and stops when
 * the activity is finishing, the link string is null, or a JoinGroupBottomSheet is already
 * showing.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.util.UrlUtils;
import com.pelratia.bisphoneplus.ui.group.JoinGroupBottomSheet;

import core.bord.type.GroupLink;

import java.util.ArrayList;

final class MainActivity$15$1 implements Runnable {
    final MainActivity$15 parent;
    final GroupLink link;

    MainActivity$15$1(MainActivity$15 mainactivitynamespace1, GroupLink grouplink) {
        parent = mainactivitynamespace1;
        link = grouplink;
    }

    @Override
    public final void run() {
        if (parent.activity.isFinishing() || link.groupLink == null || JoinGroupBottomSheet.isShowing()) {
            MainActivity.linkRequestInProgress = false;
        } else {
            // splitPath must return at least five parts; the fifth goes to openLink with true and
            // false, and the flag is left set here.
            ArrayList arraylist = UrlUtils.splitPath(link.groupLink);
            parent.activity.openLink((String) arraylist.get(4), true, false);
        }
    }
}
