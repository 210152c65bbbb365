/*
 * Both overrides only call super, so all behaviour here comes from LocaleActivity.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.ui.language.LocaleActivity;

public class BaseActivity extends LocaleActivity {


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void recreate()
    {
        super.recreate();
    }
}
