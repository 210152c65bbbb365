package com.pelratia.bisphoneplus.ui.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.pelratia.bisphoneplus.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locale delegate for handling language changes
 * from within an activity.
 */
public final class LocaleDelegate {

    boolean recreatePending;
    String  currentLanguage;

    final List<Object> listeners;
    final Activity     activity;


    public LocaleDelegate(Activity activity) {

        this.recreatePending = false;
        this.currentLanguage = LanguagePrefs.getDefaultLanguage();
        this.listeners = new ArrayList<>();
        this.activity = activity;
    }


    final void onCreate() {

        // Register the activity as a listener
        listeners.add(activity);

        // Apply locale
        Locale locale = LanguagePrefs.resolveLocale(activity);
        applyLocale(locale);
        currentLanguage = locale.getLanguage();

        // Remember that the activity was recreated after a language change
        if (activity.getIntent().getBooleanExtra("activity_locale_changed", false)) {
            recreatePending = true;
            activity.getIntent().removeExtra("activity_locale_changed");
        }
    }


    final void onResume() {

        //If saved language is empty,
        //Apply device locale and keep the saved language empty
        if (LanguagePrefs.getSavedLanguage(activity).equals("")) {
            //apply current device language on the app, Get current device language from Locale
            Locale deviceLocale = Locale.getDefault();
            applyLocale(deviceLocale);
            currentLanguage = deviceLocale.getLanguage();
            LanguagePrefs.saveLanguage(activity, "");
        }
        //Recheck the language on the next message loop pass
        new Handler().post(new RecheckRunnable(this));
    }


    void setLanguage(Locale locale) {

        String languageCode = locale.getLanguage();
        if (isLanguageCurrent(languageCode) == false) {
            LanguagePrefs.saveLanguage(activity, languageCode);

            // Notify up
            notifyListeners();

            // Restart activity in order to take effect
            activity.getIntent().putExtra("activity_locale_changed", true);
            activity.recreate();
        }
    }


    final void applyLocale(Locale locale) {

        Configuration config = activity.getResources().getConfiguration();

        Locale.setDefault(locale);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            Context context = Main.appContext;
            context = context.createConfigurationContext(config);
        }
        config.locale = locale;

        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 & activity != null) {
            config.setLayoutDirection(Locale.ENGLISH);
        }
        resources.updateConfiguration(config, displayMetrics);
    }


    final boolean isLanguageCurrent(String lang) {

        boolean current;

        // Check if we have selected device language
        if (LanguagePrefs.getSavedLanguage(activity).equals("")) {

            if (Locale.getDefault().getLanguage().equals("fa") || Locale.getDefault().getLanguage().equals("en")) {
                //IF device language is fa or en,
                //Applied language has to be the same as device language
                if (lang.equals(Locale.getDefault().getLanguage())) {
                    current = true;
                } else {
                    current = false;
                }
            } else {
                //IF device language is any other language,
                //treat the applied language as current
                current = true;
            }
        } else {

            String saved = LanguagePrefs.getSavedLanguage(activity);

            if (lang.equals(saved)) {
                current = true;
            } else {
                current = false;
            }
        }

        return current;
    }


    final void notifyListeners() {

        for (Object object : listeners) {
        }
    }
}
