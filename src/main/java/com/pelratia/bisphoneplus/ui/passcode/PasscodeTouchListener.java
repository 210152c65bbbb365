/*
 * Touch handler for the passcode field. It sets the input type to TYPE_NULL while the field
 * handles the touch, which keeps the soft keyboard from opening. It then restores the original
 * type and returns true so the event goes no further.
 */
package com.pelratia.bisphoneplus.ui.passcode;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class PasscodeTouchListener implements View.OnTouchListener {

    final PasscodeDialogFragment dialog;

    PasscodeTouchListener(PasscodeDialogFragment fragment) {
        this.dialog = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int inputType = dialog.passcodeEditText.getInputType();
        dialog.passcodeEditText.setInputType(InputType.TYPE_NULL);
        dialog.passcodeEditText.onTouchEvent(motionEvent);
        dialog.passcodeEditText.setInputType(inputType);
        return true;
    }
}
