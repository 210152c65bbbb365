package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

/**
 * Reads recently used emojis from the preferences.
 */

public final class RecentEmojiStore {

    /**
     * Returns null when nothing is stored. Malformed JSON, or extra content after the array, makes
     * Gson throw instead.
     */
    public static String[] getRecentEmojis() {

        Gson gson = new Gson();
        String json = PreferenceScope.OTHER.getString("recentEmoji", null);
        Object object = null;

        if (json != null) {
            JsonReader reader = gson.newJsonReader(new StringReader(json));
            object = gson.fromJson(reader, String[].class);
            Gson.assertFullConsumption(object, reader);
        }

        // A null object casts to null.
        return (String[]) com.google.gson.internal.h.a(String[].class).cast(object);
    }
}
