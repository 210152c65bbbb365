package com.pelratia.bisphoneplus.notification;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * a class that manages Application badges
 *
 */
public final class BadgeManager {

    /**
     * All badge state is static; the instance holds nothing of its own.
     */
    private static BadgeManager instance;
    private static int badgeCount;

    public static BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * Set badge count for application
     *
     * @param badgeCount neededBadgeCount
     */
    public static void setBadgeCount(int badgeCount) {
        BadgeManager.badgeCount = badgeCount;
        // Negative values are stored and shown as 0.
        if (badgeCount <= 0) {
            BadgeManager.badgeCount = 0;
        }
        ShortcutBadger.applyCount(Main.appContext, BadgeManager.badgeCount);
    }

    /**
     * increase specified count to current app badge
     *
     * @param count needed count to increase
     */
    static void increaseBadge(int count) {
        // A count of 0 is treated as not yet known. The first change recomputes the badge from
        // unread totals and ignores count. For example, at 0 with 5 unread, increaseBadge(1) shows
        // 5, not 1.
        if (badgeCount == 0) {
            badgeCount = computeInitialBadge();
        } else {
            badgeCount += count;
        }
        ShortcutBadger.applyCount(Main.appContext, badgeCount);
    }

    /**
     * decrease specified count from current app badge
     *
     * @param count needed count to decrease
     */
    static void decreaseBadge(int count) {
        // The same rule applies here: at 0 the badge is rebuilt from unread totals instead of
        // being lowered.
        if (badgeCount == 0) {
            badgeCount = computeInitialBadge();
        } else {
            badgeCount -= count;
        }
        // The count never goes below zero; for example, 2 minus 5 shows 0.
        if (badgeCount <= 0) {
            badgeCount = 0;
        }
        ShortcutBadger.applyCount(Main.appContext, badgeCount);
    }

    /**
     * clears the app badge
     */
    public static void clearBadge() {
        // After clearing, the next increase or decrease recomputes the badge from unread totals.
        badgeCount = 0;
        ShortcutBadger.removeCount(Main.appContext);
    }

    /**
     * this method gets unread counts of groups, channels and chats and
     * sums their values to create the initial badge for application
     *
     * @return total of unseen messages to show as app badge
     */
    private static int computeInitialBadge() {
        int count = BoardManager.getInstance().groupUnreadTotal;
        count += BoardManager.getInstance().channelUnreadTotal;
        count += ChatManager.getInstance().unreadTotal;
        return count;
    }

}
