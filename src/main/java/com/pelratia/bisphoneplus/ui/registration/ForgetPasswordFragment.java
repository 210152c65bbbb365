/*
 * Collects a password during registration and puts it on NetworkManager's outbound queue. onCreate
 * copies both arguments into fields. onViewCreated binds the views and registers this fragment as
 * the listener for the password field and the forgot button. The two handlers then read those
 * fields. The request reuses the receipt NetworkManager keeps from the earlier code step, so that
 * step must have stored it first.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.VerifResultCallback;

import core.mems.func.SendVerifPassword;

import java.util.Locale;

/**
 * Shows the password hint passed in the arguments. The keyboard's Done action sends the typed
 * password; the forgot button opens a confirmation dialog naming the recovery email address.
 */
public final class ForgetPasswordFragment extends AdjustTrackedFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Recovery address from the "emailAdd" argument; it is used only in the forgot dialog's
     * message.
     */
    private String emailAddress;
    /**
     * Hint text from the "hint" argument; it is formatted into the hint label in onViewCreated.
     */
    private String hint;
    /**
     * Set in onViewCreated; read for the password on Done and given an error when the request
     * fails.
     */
    EditText passwordEditText;
    TextView hintTextView;
    
    
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle; a missing key leaves the field null rather than throwing.
        emailAddress = getArguments().getString("emailAdd");
        hint = getArguments().getString("hint");
    }
    
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }
    
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an AppCompatActivity or this cast throws; without an action bar the
        // title is simply left unchanged.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.registration_forgot_password));
        }
        passwordEditText = (EditText) view.findViewById(R.id.register_password_enterPasswordEditText);
        hintTextView = (TextView) view.findViewById(R.id.register_password_passwordHintTextView);
        passwordEditText.setOnEditorActionListener(this);
        view.findViewById(R.id.register_password_forgotPasswordFlatButton).setOnClickListener(this);
        hintTextView.setText(String.format(Locale.getDefault(), getString(R.string.registration_password_hint), hint));
    }
    
    
    /**
     * Sends the password with the code step's receipt. Its VerifResult goes on to the code step,
     * which stays started under this screen; a failure shows an error on the field.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other IME action returns false so the editor keeps its default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        NetworkManager networkManager = NetworkManager.getInstance();
        // The typed text is sent exactly as entered, with no trimming or checks, together with the
        // receipt taken from NetworkManager.
        SendVerifPassword request = new SendVerifPassword.Builder().verifReceipt(networkManager.verifReceipt)
                .password(passwordEditText.getText().toString()).build();
        try {
            // put may block until the queue accepts the message; the registry's type code for
            // SendVerifPassword is narrowed to a short for OutboundMessage.
            networkManager.requestQueue.put(new OutboundMessage(request, MessageTypeRegistry.getTypeCode(SendVerifPassword.class).shortValue(),
                    new VerifResultCallback(networkManager, new Callback2() {
                        @Override
                        public void onResult(Object failureCode) {
                            // The error is applied through Main.mainHandler rather than directly
                            // inside the callback.
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    passwordEditText.setError(getString(R.string.registration_error));
                                }
                            });
                        }
                    })));
        } catch (InterruptedException e) {
            // On interruption the message is not queued and only the error is logged, yet the Done
            // action is still reported as consumed.
            Main.logger.error(e);
        }
        return true;
    }


    @Override
    public final void onClick(View view) {
        // Only the forgot button is registered with this listener here, so other ids are ignored.
        if (view.getId() == R.id.register_password_forgotPasswordFlatButton) {
            // The message inserts emailAddress into the recovery string; both buttons close the
            // dialog, since AlertDialog dismisses itself after a button listener runs.
            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo).setTitle(getString(R.string.registration_did_you_forgot_your_password)).setMessage(String.format(getString(R.string.registration_recovery_mail_will_be_sent_to), emailAddress)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
    
                    NetworkManager.getInstance();
                    NetworkManager.warmUp();
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
}
