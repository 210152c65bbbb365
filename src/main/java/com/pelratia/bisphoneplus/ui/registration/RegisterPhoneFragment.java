/*
 * Collects a country and a phone number and starts phone verification. Each text edit goes through
 * PhoneTextWatcher to updateRegisterButtonState, which keeps the register button and the Done item
 * in step with isPhoneNumberValid. The button, the Done item and the keyboard action all end in
 * submitRegistration. That method asks for confirmation, saves the number and passes through the
 * request limiter to NetworkManager.enterVerifFlow. The answer returns through onResult and
 * VerificationResultRunnable, or as a VerifFlow EventBus event, and reaches the host through
 * RegistrationCallbacks.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.common.EventTracker;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.ContactInfo;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.RaiseButton;
import com.pelratia.bisphoneplus.util.PhoneUtils;
import com.squareup.wire.Message;

import core.mems.type.VerifFlow;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RegisterPhoneFragment extends FlaggedFragment implements View.OnClickListener, Callback2 {
    /**
     * Host activity, set in onAttach when it implements RegistrationCallbacks and null otherwise;
     * the country click and the token request check it for null.
     */
    RegistrationCallbacks listener;
    
    
    EditText phoneNumberEditText;
    private EditText countryCodeEditText;
    private EditText countrySelectEditText;
    private RaiseButton registerButton;
    private AppCompatCheckBox termsCheckBox;
    /**
     * Selected country: title holds its dialing code without the plus, such as "98", and name
     * holds its display name. It is null until chosen or restored, which keeps the number invalid.
     */
    ContactInfo country;
    /**
     * Mirrors the last enable or disable call and outlives a view rebuild, so onViewCreated and
     * onCreateOptionsMenu can reapply it.
     */
    private boolean registerEnabled = false;
    AlertDialog alertDialog;
    /**
     * Set when the permission result for request code 7 arrives; onResume consumes it and sends
     * the token request.
     */
    boolean permissionGranted = false;
    ProgressDialog progressDialog = null;
    /**
     * Null until onCreateOptionsMenu runs, so the enable and disable methods skip the menu item
     * until then.
     */
    private MenuItem doneMenuItem;
    
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads assign the listener, so it is set whichever version the platform
        // calls.
        if (context instanceof RegistrationCallbacks) {
            listener = (RegistrationCallbacks) context;
        }
    }
    
    
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegistrationCallbacks) {
            listener = (RegistrationCallbacks) activity;
        }
    }
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_phone, container, false);
    }
    
    
    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventTracker.trackEvent(EventTracker.eventTokenOne);
        setupViews();
        // Its onCreateActionMode returns false, which blocks selection menus on the two country
        // fields; those fields are also made non-focusable below, so they act only as click
        // targets.
        final DisableActionModeCallback callback = new DisableActionModeCallback(this);
        
        phoneNumberEditText = (EditText) view.findViewById(R.id.register_phoneNumber);
        countryCodeEditText = (EditText) view.findViewById(R.id.register_countryCode);
        countrySelectEditText = (EditText) view.findViewById(R.id.register_selectCountry);
        registerButton = (RaiseButton) view.findViewById(R.id.register_register);
        termsCheckBox = (AppCompatCheckBox) view.findViewById(R.id.register_check_box);
        TextView termsTextView = (TextView) view.findViewById(R.id.register_terms_text_view);
        Uri uri = Uri.parse("https://app.example/fa/page/terms-and-conditions");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Links in the terms text become clickable only when some installed app can handle a view
        // intent for the terms page.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        countrySelectEditText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        
        countrySelectEditText.setFocusable(false);
        countryCodeEditText.setFocusable(false);
        countryCodeEditText.setCustomSelectionActionModeCallback(callback);
        countrySelectEditText.setCustomSelectionActionModeCallback(callback);
        
        
        // The keyboard's Done key is labelled as register and, through PhoneEditorActionListener,
        // clicks the register button.
        phoneNumberEditText.setImeActionLabel(getString(R.string.registration_register), EditorInfo.IME_ACTION_DONE);
        phoneNumberEditText.setOnEditorActionListener(new PhoneEditorActionListener(this, view));
        if (registerEnabled) {
            enableRegisterButton();
        } else {
            disableRegisterButton();
        }
        
        // The watcher is attached before the stored number is set below, so setText already
        // refreshes the button; setText inserts many characters at once, so it never triggers the
        // automatic submit.
        phoneNumberEditText.addTextChangedListener(new PhoneTextWatcher(this));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.registration));
        }
        // After recreation the country comes from the saved Bundle; on the other branch
        // updateCountryFields fills the fields only if country was already set on this instance.
        if (savedInstanceState != null) {
            country = (ContactInfo) savedInstanceState.getParcelable("key");
            updateCountryFields();
        } else {
            String number = PreferenceScope.ACCOUNT.getString("phoneNumber", null);
    
            updateCountryFields();
            phoneNumberEditText.setText(number);
        }
        // Resets the token request counter each time the view is built but keeps the last request
        // time, so the next request starts a new run of three.
        PreferenceScope.OTHER.remove("registerTokenLimitCount");
    }
    
    
    @Override
    public final void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so VerifFlow events reach this fragment only while it
        // is started; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }
    
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // The flag is cleared before the request so a later resume does not repeat it.
        if (permissionGranted) {
            permissionGranted = false;
            requestTokenWithLimit();
        }
        // Posted to the field's queue so focus and the soft keyboard are requested after the
        // current resume pass.
        phoneNumberEditText.post(new Runnable() {
            @Override
            public void run() {
                phoneNumberEditText.requestFocus();
                final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(phoneNumberEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
    
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_info_action_bar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Takes the first menu item as the Done item, so the menu resource must list it first; the
        // current enabled state is then applied to it.
        doneMenuItem = menu.getItem(0);
        if (registerEnabled) {
            enableRegisterButton();
        } else {
            disableRegisterButton();
        }
    }
    
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_info_menu_done) {
            submitRegistration();
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the selected country is saved; onViewCreated reads it back under the same key.
        outState.putParcelable("key", country);
    }
    
    
    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    
    @Override
    public final void onPause() {
        // Closes a progress dialog that is still showing when the fragment pauses.
        dismissProgressDialog();
        super.onPause();
    }
    
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // An empty result array means the request was cancelled, so nothing is recorded; for
        // request code 7 any non-empty result sets the flag, whatever the grant values are.
        if (grantResults.length == 0) {
            return;
        }
        
        if (requestCode == 7) {
            permissionGranted = true;
        }
    }
    
    
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_selectCountry:
                if (listener != null) {
                    // The host receives the current code text, such as "+98", or an empty string
                    // when no country is set.
                    listener.onCountrySelected(countryCodeEditText.getText().toString());
                    break;
                }
                break;
            case R.id.register_register:
                submitRegistration();
                break;
            default:
                break;
        }
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onVerificationFlowEvent(VerifFlow verifFlow) {
        // Delivered on the main thread; events that arrive after the fragment has left its
        // activity are dropped.
        if (isAdded()) {
            listener.onVerificationFlow(verifFlow);
        } else {
            return;
        }
    }
    
    
    @Override
    public final void onResult(Object response) {
        // A non-Message response throws on this cast; a null response stays null and is handled by
        // the runnable once Main.mainHandler runs it.
        Message message = (Message) response;
        Main.mainHandler.post(new VerificationResultRunnable(this, message));
    }
    
    
    /**
     * The Done item of onCreateOptionsMenu shows only once the fragment asks for an options menu.
     */
    private void setupViews() {
        setHasOptionsMenu(true);
    }


    public final void updateCountryFields() {
        if (country == null) {
            return;
        }
        countrySelectEditText.setError(null);
        countrySelectEditText.setText(country.name);
        // Title "98" is shown as "+98"; the button state is then recomputed, because validity
        // depends on the country.
        countryCodeEditText.setText(String.format(Locale.getDefault(), "+%s", country.title));
        updateRegisterButtonState();
    }
    
    
    private void enableRegisterButton() {
        registerButton.enabled = true;
        // Raised card at full opacity and a Done icon at alpha 255; registerEnabled records the
        // state for submitRegistration and view rebuilds.
        registerButton.cardView.setCardElevation(Main.appContext.getResources().getDimension(R.dimen.raised_button_enable_elevation));
        registerButton.cardView.setAlpha(1f);
        registerEnabled = true;
        if (doneMenuItem != null) {
    
            doneMenuItem.setEnabled(true);
            //noinspection ConstantConditions
            doneMenuItem.getIcon().setAlpha(255);
        }
    }
    
    
    private void disableRegisterButton() {
        registerButton.enabled = false;
        // The reverse of enabling: lower elevation, card alpha 0.26 and a Done icon alpha of 128,
        // about half opacity.
        registerButton.cardView.setCardElevation(Main.appContext.getResources().getDimension(R.dimen.raised_button_disable_elevation));
        registerButton.cardView.setAlpha(0.26f);
        registerEnabled = false;
        if (doneMenuItem != null) {
    
            doneMenuItem.setEnabled(false);
            //noinspection ConstantConditions
            doneMenuItem.getIcon().setAlpha(128);
        }
    }
    
    
    final void submitRegistration() {
        // The disabled state blocks every entry point, including the automatic submit from
        // PhoneTextWatcher.
        if (!registerEnabled) {
            return;
        }
        // Checked again because the stored connection flag is not watched and may have changed
        // since the button was enabled.
        if (isPhoneNumberValid()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertDialogView = inflater.inflate(R.layout.enter_phone_alert_dialog_view, null);
            TextView tv = (TextView) alertDialogView.findViewById(R.id.phone_number);
            // Shown as "+", the code, a space and the normalized input, so with title "98" the
            // text starts with "+98 ".
            tv.setText(String.format("%s%s %s", "+", country.title, PhoneUtils.normalizePhoneNumber(phoneNumberEditText.getText().toString(), "")));
            builder.setView(alertDialogView);
            builder.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number and country code are stored only on confirmation; the stored
                    // number is what onViewCreated restores next time.
                    PreferenceScope.ACCOUNT.putString("phoneNumber", PhoneUtils.normalizePhoneNumber(phoneNumberEditText.getText().toString(), ""));
                    PreferenceScope.PROFILE.putString("countryCode", country.title);
                    if (listener != null) {
                        requestTokenWithLimit();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.registration_edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Any confirmation still showing from an earlier submit is closed first, so at most
            // one is on screen.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = builder.show();
        } else {
            // Errors go on the field at fault. The phone check uses the raw text length, with
            // spaces and signs counted. When only the connection flag failed, neither error
            // appears.
            if (countrySelectEditText.getText().toString().length() == 0) {
                countrySelectEditText.setError(getString(R.string.registration_empty_country_error));
            }
    
            if (phoneNumberEditText.getText().toString().length() < 9 || phoneNumberEditText.getText().toString().length() > 15) {
                phoneNumberEditText.setError(getString(R.string.registration_invalid_phone_error));
            }
            
        }
    }
    
    
    private boolean isPhoneNumberValid() {
        // Invalid with no country, an empty country field, or a stored connection flag that is
        // false or absent.
        if (country == null || phoneNumberEditText.getText() == null || countrySelectEditText.getText().toString().length() <= 0 || !PreferenceScope.OTHER.getBoolean("isConnected", false)) {
            return false;
        }
        
        String countryCode = country.title;
        String inputNumber = phoneNumberEditText.getText().toString();
        String normalizedNumber = null;
        // Builds the international number: a leading "+" or "00" already carries the country code,
        // a single leading "0" is replaced by the selected country code
        if (countryCode != null && countryCode.length() != 0 && inputNumber != null && inputNumber.length() != 0) {
            boolean hasPlus = inputNumber.startsWith("+");
            String digits = inputNumber.replaceAll("[^\\d]", "");
            // With title "98": "0912 345 6789" becomes 989123456789; "00441234567890" becomes
            // 441234567890; "+44 20 1234 5678" keeps 442012345678; a lone "0" or "00" leaves the
            // result null.
            if (digits.length() != 0 && !digits.equals("0") && !digits.equals("00")) {
                if (!hasPlus) {
                    if (digits.length() > 1 && digits.substring(0, 2).equals("00")) {
                        normalizedNumber = digits.substring(2);
                    } else if (digits.length() > 0 && digits.startsWith("0")) {
                        normalizedNumber = countryCode + digits.substring(1);
                    } else {
                        normalizedNumber = countryCode + digits;
                    }
                } else {
                    normalizedNumber = digits;
                }
            }
        }
        // Needs 9 to 15 digits: with title "98", input "912345" gives 98912345, which has eight
        // digits and fails.
        return normalizedNumber != null && normalizedNumber.length() >= 9 && normalizedNumber.length() <= 15;
    }
    
    
    /**
     * Called by PhoneTextWatcher on each edit and by updateCountryFields, so the button and the
     * Done item follow isPhoneNumberValid.
     */
    public final void updateRegisterButtonState() {
        if (isPhoneNumberValid()) {
            enableRegisterButton();
        } else {
            disableRegisterButton();
        }
    }
    
    
    // Allows three token requests, then blocks further ones until 20 minutes after the third
    private void requestTokenWithLimit() {
        // Trace from a reset counter: the first two calls raise the count to 1 and 2. The third
        // stores the time and raises it to 3. A fourth within 1,200,000 ms gets the limit dialog.
        // A call after that window sets the count to 1, clears the time and sends, which starts a
        // new run of three.
        int count = PreferenceScope.OTHER.getInt("registerTokenLimitCount", 0);
        if (count < 3) {
            if (count == 2) {
                PreferenceScope.OTHER.putLong("registerTokenLastRequestTime", System.currentTimeMillis());
            }
            PreferenceScope.OTHER.putInt("registerTokenLimitCount", ++count);
            requestVerificationToken();
            return;
        } else {
            if (System.currentTimeMillis() >= PreferenceScope.OTHER.getLong("registerTokenLastRequestTime", 0L) + 1200000L) {
                PreferenceScope.OTHER.putInt("registerTokenLimitCount", 1);
                PreferenceScope.OTHER.putLong("registerTokenLastRequestTime", 0L);
                requestVerificationToken();
            } else {
                // The dialog is posted to Main.mainHandler rather than shown directly; its OK
                // button only closes it.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyleInfo);
                        builder.setTitle(R.string.profile_BisPhone);
                        builder.setMessage(R.string.registration_alert_dialog_limit_request);
                        builder.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        
                        
                        builder.show();
                    }
                });
            }
        }
    }
    
    
    final void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already closed;
        // VerificationResultRunnable calls it before handling a result.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    
    private void requestVerificationToken() {
        // Each request creates a new progress dialog and keeps only the newest in the field; it
        // stays up until onPause or the result runnable dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.show();
        // country must be set here; the fragment passes itself as the Callback2, so the answer
        // arrives in onResult.
        NetworkManager.getInstance().enterVerifFlow(PhoneUtils.normalizePhoneNumber(phoneNumberEditText.getText().toString(), ""), country.title, null, this);
    }
    
    
    /**
     * Implemented by the host activity, which picks a country when given the current code text and
     * receives each VerifFlow, whether it came from the event or the direct result.
     */
    interface RegistrationCallbacks {
        void onCountrySelected(String countryCode);
        
        void onVerificationFlow(VerifFlow verifFlow);
        
    }
}
