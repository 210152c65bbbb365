/*
 * Turns the keyboard's Done action on the phone field into a click on the register button, so it
 * takes the same onClick path to submitRegistration.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

final class PhoneEditorActionListener implements TextView.OnEditorActionListener {
    final RegisterPhoneFragment fragment;
    final View view;
    
    
    PhoneEditorActionListener(RegisterPhoneFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
    
    
    @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The button is found in the fragment's root view; returning true consumes the
                // action.
                view.findViewById(R.id.register_register).performClick();
                return true;
            }
            return false;
        }
    
}
