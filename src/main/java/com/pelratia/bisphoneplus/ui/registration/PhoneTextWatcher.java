/*
 * Keeps the register button in step with the phone field as it is edited, and submits
 * automatically for dialing code "98" once ten digits have been typed.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelratia.bisphoneplus.util.PhoneUtils;

final class PhoneTextWatcher implements TextWatcher {
    final RegisterPhoneFragment fragment;
    
    
    PhoneTextWatcher(RegisterPhoneFragment fragment) {
        this.fragment = fragment;
    }
    
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.phoneNumberEditText.setError(null);
        fragment.updateRegisterButtonState();
        // Auto-submit needs at least 10 characters, one inserted character (count 1, so not a
        // paste or setText) and a selected country.
        if (s == null || s.length() < 10 || count != 1 || fragment.country == null) {
            return;
        }
        if (fragment.country.title.equals("98")) {
            // Submits only when the normalized number is exactly 10 long; submitRegistration still
            // returns early while the button is disabled.
            if (PhoneUtils.normalizePhoneNumber(s.toString(), "").length() == 10) {
                fragment.submitRegistration();
            }
        }
    }
    
    
    @Override
    public final void afterTextChanged(Editable s) {
    }
    
}
