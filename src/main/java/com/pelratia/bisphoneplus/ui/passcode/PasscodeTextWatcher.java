/*
 * Runs the passcode logic of PasscodeDialogFragment on every edit of its field, reading and
 * writing the fragment's shared fields. Nothing happens until the field holds four characters.
 * Under DISABLE, a two-step flow saves the AppUtils.md5 value of a confirmed new passcode. Under
 * FORCED and CHANGE, the entry's md5 is compared with the saved one, then the screen unlocks or
 * verification is reported, and a mismatch shakes and clears the field.
 */
package com.pelratia.bisphoneplus.ui.passcode;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.AnimationUtils;
import android.os.Vibrator;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;

final class PasscodeTextWatcher implements TextWatcher {
    final PasscodeDialogFragment dialog;

    PasscodeTextWatcher(PasscodeDialogFragment dialogFragment) {
        this.dialog = dialogFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A new digit clears an old error, but clearing the field to empty does not, so a "not
        // match" message set just before setText("") stays visible.
        if (this.dialog.passcodeEditText.getText().length() != 0) {
            this.dialog.errorTextView.setText("");
        }
        // Only the fourth character triggers a check; each setText("") below re-enters this method
        // with length 0 and does nothing more.
        if (this.dialog.passcodeEditText.getText().length() == 4) {
            switch (this.dialog.openingType) {
                case PasscodeDialogFragment.OpeningType.DISABLE: {
                    if (this.dialog.awaitingConfirmation) {
                        // On a matching second entry the passcode is enabled and its md5 saved,
                        // the lock icon is refreshed when the host is MainActivity, and the parent
                        // is told through onPasscodeSet.
                        if (this.dialog.firstPasscode.equals(this.dialog.passcodeEditText.getText().toString())) {
                            PreferenceScope.SETTING.putBoolean("passcodeEnable", true);
                            PreferenceScope.SETTING.putString("passcode", AppUtils.md5(this.dialog.firstPasscode));
                            if (this.dialog.getActivity() instanceof MainActivity) {
                                ((MainActivity) this.dialog.getActivity()).updateLockIcon();
                            }
                            if (this.dialog.listener != null) {
                                this.dialog.listener.onPasscodeSet();
                            }
                            return;
                        }
                        // On a mismatch awaitingConfirmation stays true, so the next four digits
                        // are again compared with the same first entry.
                        this.dialog.errorTextView.setText(R.string.settings_passcode_not_match);
                        this.dialog.passcodeEditText.setText("");
                        return;
                    }
                    // First entry: remember it, clear the field and prompt for it again.
                    this.dialog.firstPasscode = this.dialog.passcodeEditText.getText().toString();
                    this.dialog.passcodeEditText.setText("");
                    this.dialog.passcodeTextView.setText(R.string.settings_reenter_passcode);
                    this.dialog.awaitingConfirmation = true;
                }
                break;
                case PasscodeDialogFragment.OpeningType.FORCED:
                case PasscodeDialogFragment.OpeningType.CHANGE: {
                    // FORCED and CHANGE both compare the md5 of the entry with the saved
                    // "passcode" value and then branch on the type again.
                    if (AppUtils.md5(this.dialog.passcodeEditText.getText().toString()).equals(PreferenceScope.SETTING.getString("passcode", null))) {
                        switch (this.dialog.openingType) {
                            case PasscodeDialogFragment.OpeningType.FORCED:
                                // Unlock: clear the forced-lock flag, refresh the icon, dismiss
                                // even if state is already saved, vibrate briefly for 60 ms and
                                // mark the lock screen as no longer shown.
                                PreferenceScope.SETTING.putBoolean("passcodeForceLock", false);
                                if (this.dialog.getActivity() instanceof MainActivity) {
                                    ((MainActivity) this.dialog.getActivity()).updateLockIcon();
                                }
                                this.dialog.dismissAllowingStateLoss();
                                ((Vibrator) this.dialog.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(60);
                                LockScreenLifecycle.lockScreenShown = false;
                                return;
                            case PasscodeDialogFragment.OpeningType.CHANGE:
                                // CHANGE only reports the match; this code leaves the dialog open
                                // for the parent to act on.
                                if (this.dialog.listener != null) {
                                    this.dialog.listener.onVerified();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    ((Vibrator) this.dialog.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
                    // After the 200 ms vibration above, a wrong entry shakes the prompt and clears
                    // the field for another try.
                    this.dialog.passcodeTextView.startAnimation(AnimationUtils.loadAnimation(this.dialog.getActivity(), R.anim.shake));
                    this.dialog.passcodeEditText.setText("");
                }
                break;
            }
        }
    }

    /**
     * Unused; only afterTextChanged acts on edits.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
