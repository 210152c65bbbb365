/*
 * Reads the recent emoji list, stored as a JSON string array under the "recentEmoji" preference
 * key; Gson returns null when nothing is stored.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.google.gson.Gson;

/**
 * Reads recently used emojis from the preferences.
 */

public final class RecentEmojiStore {

    public static String[] getRecentEmojis() {

        Gson gson = new Gson();
        String json = PreferenceScope.OTHER.getString("recentEmoji", null);

        return gson.fromJson(json, String[].class);
    }
}
