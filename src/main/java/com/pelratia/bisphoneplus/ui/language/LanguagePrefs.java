package com.pelratia.bisphoneplus.ui.language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Wrapper around SharedPreferences for
 * easy access to language preference values.
 */
public final class LanguagePrefs {

    private static String defaultLanguage = Locale.getDefault().getLanguage();

    /**
     * Get the default language
     *
     * @return the string representing the default language
     */
    public static String getDefaultLanguage() {

        return defaultLanguage;
    }

    /**
     * Save the chosen language
     *
     * @param context context
     */
    public static void saveLanguage(Context context, String chosenLanguage) {

        SharedPreferences prefs = context.getSharedPreferences("pref_language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("key_language", chosenLanguage);
        editor.apply();
    }

    /**
     * Get the saved language
     *
     * @param context context
     */
    public static String getSavedLanguage(Context context) {

        return context.getSharedPreferences("pref_language", Context.MODE_PRIVATE).getString("key_language", "");
    }

    /**
     * Returns saved language or locale used across the application
     *
     * @param context current context
     * @return locale
     */
    public static Locale resolveLocale(Context context) {

        String language = "";
        String preferredLanguage = getSavedLanguage(context);

        //Return saved language if available
        if (!preferredLanguage.equals("")) {

            language = preferredLanguage;
        } else {
            //Else return default language
            language = defaultLanguage;
        }

        return new Locale(language.toLowerCase(Locale.getDefault()));
    }
}
