package com.pelratia.bisphoneplus.ui.language;

/**
 * Runnable for checking language preferences and applying
 * it when resuming the activity.
 */
final class RecheckRunnable implements Runnable {
    
    private final LocaleDelegate delegate;


    RecheckRunnable(LocaleDelegate delegate) {

        this.delegate = delegate;
    }
    
    
    @Override
    public final void run() {

        // Recreate the activity if the applied language is no longer current
        if (!delegate.isLanguageCurrent(delegate.currentLanguage)) {
            delegate.notifyListeners();
            delegate.recreatePending = true;
            delegate.activity.recreate();
        }

        if (delegate.recreatePending) {
            for (Object listener : delegate.listeners) {
            }
            delegate.recreatePending = false;
        }
    }
}
