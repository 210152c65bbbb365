package com.pelratia.bisphoneplus.ui.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CodeTextWatcher implements TextWatcher {
    final EnterCodeFragment enterCodeFragment;

    CodeTextWatcher(EnterCodeFragment enterCodeFragment) {
        this.enterCodeFragment = enterCodeFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the previous invalid-code message.
        enterCodeFragment.invalidCodeText.setVisibility(View.INVISIBLE);

        // Any edit cancels a send that is still waiting.
        enterCodeFragment.handler.removeCallbacksAndMessages(null);
        if (s.length() == 4) {
            // The 1 s delay leaves time to correct the code before it is sent.
            enterCodeFragment.handler.postDelayed(new DelayedVerifTask(this, s), 1000);
        }
        if (s.length() == 3) {
            //if user remove last number then send verification request again should be canceled
            enterCodeFragment.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
