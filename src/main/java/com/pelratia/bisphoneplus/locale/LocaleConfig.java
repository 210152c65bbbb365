/*
 * Holds one shared Configuration whose locale is refreshed from the JVM default locale and reduced
 * to small language codes. getLanguageFlag only reports what the last getConfiguration call
 * computed.
 */
package com.pelratia.bisphoneplus.locale;

import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleConfig {

    private static Configuration configuration;

    // 0 for Persian, 2 for Arabic, 1 for any other language
    private static int languageCode = 1;
    // 0 for Persian, 1 otherwise
    private static int languageFlag = 1;

    /**
     * Reuses the same Configuration object on every call but resets its locale each time. Matching
     * uses contains, so the language "fa" gives code 0 and flag 0, "ar" gives code 2 and flag 1,
     * and "en" gives 1 for both.
     */
    public static Configuration getConfiguration() {
        if (configuration == null)
            configuration = new Configuration();
        configuration.locale = Locale.getDefault();
        String language = configuration.locale.getLanguage();
        languageCode = language.contains("fa") ? 0 : language.contains("ar") ? 2 : 1;
        if (configuration != null)
        if ((configuration.locale.getLanguage()).contains("fa"))
            languageFlag = 0;
        else
            languageFlag = 1;
        return configuration;
    }

    /**
     * Stays at its initial 1 until getConfiguration has run at least once.
     */
    public static int getLanguageFlag() {
        return languageFlag;
    }

}
