/*
 * Base activity that hands locale handling to a LocaleDelegate. The delegate applies the saved or
 * default locale before super.onCreate and rechecks it on resume. changeLanguage saves a new
 * language and recreates the activity only when that language differs from the current one.
 */
package com.pelratia.bisphoneplus.ui.language;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {

    private LocaleDelegate localeDelegate;


    public LocaleActivity() {
        this.localeDelegate = new LocaleDelegate(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        localeDelegate.onCreate();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        localeDelegate.onResume();
    }


    public final void changeLanguage(Locale locale) {
        localeDelegate.setLanguage(locale);
    }
}
