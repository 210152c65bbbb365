/*
 * Handles the verification answer on Main.mainHandler, where RegisterPhoneFragment.onResult posts
 * it. It drops the answer if the fragment is gone, and otherwise closes the progress dialog and
 * picks one outcome. A null answer shows the request limit dialog. An INVALID_PHONE_NUMBER failure
 * shows its own dialog. A VerifFlow goes to the host listener. Anything else is logged as a
 * non-fatal error.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.mems.type.VerifFlow;

final class VerificationResultRunnable implements Runnable {
    final RegisterPhoneFragment fragment;
    final Message message;
    
    
    VerificationResultRunnable(RegisterPhoneFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }
    
    
    @Override
    public final void run() {
        // isAdded is tested first, so getActivity() is called only while the fragment is attached
        // and cannot return null.
        if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() || fragment.getActivity().isFinishing()) {
            return;
        }
        fragment.dismissProgressDialog();
        if (message == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyleInfo);
            builder.setTitle(R.string.profile_BisPhone);
            builder.setMessage(R.string.registration_alert_dialog_limit_request);
            builder.setPositiveButton(R.string.group_ok_upper_case, new LimitDialogDismissListener(this));
            builder.show();
            return;
        }
        
        // Failures with any other code fall through to the checks below.
        if (message instanceof Failure) {
            Failure failure = (Failure) message;
            switch (failure.code) {
                case INVALID_PHONE_NUMBER:
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyleInfo);
                    builder.setTitle(R.string.profile_BisPhone);
                    builder.setMessage(R.string.registration_alert_invalid_phone_number);
                    
                    
                    builder.setPositiveButton(R.string.group_ok_upper_case, new InvalidPhoneDismissListener(this));
                    builder.show();
                    return;
                default:
                    break;
            }
        }
        if (!fragment.isAdded()) {
            return;
        }
        
        if (message instanceof VerifFlow) {
            fragment.listener.onVerificationFlow((VerifFlow) message);
        } else {
            Main.logger.error(new NonFatal("How is this even possible?"));
        }
    }
}
