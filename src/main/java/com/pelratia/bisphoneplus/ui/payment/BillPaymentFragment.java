/*
 * Lets the user type or scan a bill id and a payment id, checks them with PaymentValidator as they
 * change, and starts the payment through PaymentLauncher. From eight characters on, each bill id
 * edit either flags the id or shows a type label taken from its second-to-last digit. The payment
 * id is checked only once the bill id is valid, and a valid pair shows the amount derived from the
 * payment id. Scanning goes through a permission check, BarcodeScannerActivity and
 * onActivityResult, which splits the barcode into the two fields. onSuccess clears the form.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.payment.PaymentCallback;
import com.pelratia.bisphoneplus.payment.PaymentLauncher;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.PermissionUtils;

public final class BillPaymentFragment extends AdjustTrackedFragment implements View.OnClickListener, PaymentCallback {

    EditText billIdField, paymentIdField;
    TextView typeText, amountText;
    TextView invalidBarcodeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bill_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeText = (TextView) view.findViewById(R.id.fragment_bill_payment_type);
        amountText = (TextView) view.findViewById(R.id.fragment_bill_payment_amount);

        view.findViewById(R.id.fragment_bill_payment_barcode_button).setOnClickListener(this);

        billIdField = (EditText) view.findViewById(R.id.fragment_bill_payment_billId_editText);
        billIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label is hidden at the start of every edit so it never stays beside changed
                // input.
                typeText.setVisibility(View.INVISIBLE);
                // Shorter input is left alone, so no error appears while the user is still typing.
                if (editable.length() >= 8) {
                    if (!PaymentValidator.isValidBillId(editable.toString())) {
                        billIdField.setError(getString(R.string.invalid_bill_id));
                        return;
                    }
                    String billId = editable.toString();
                    String billType;
                    // Digit 0 never reaches the switch, because isValidBillId rejects an id whose
                    // second-to-last digit is 0, and digits 1 to 9 each have a label. For example,
                    // 12345674 has a matching check digit 4 and type digit 7.
                    if (!PaymentValidator.isNullOrEmpty(billId) && PaymentValidator.isValidBillId(billId)) {
                        // the second to last digit encodes the bill type
                        switch (billId.charAt(billId.length() - 2) - '0') {
                            case 1:
                                billType = "قبض آب";
                                break;
                            case 2:
                                billType = "قبض برق";
                                break;
                            case 3:
                                billType = "قبض گاز";
                                break;
                            case 4:
                                billType = "قبض تلفن ثابت";
                                break;
                            case 5:
                                billType = "قبض تلفن همراه";
                                break;
                            case 6:
                                billType = "قبض عوارض شهرداری";
                                break;
                            case 7:
                                billType = "قبض عوارض شهرداری جدید";
                                break;
                            case 8:
                                billType = "تعریف نشده";
                                break;
                            case 9:
                                billType = "جریمه خودرو";
                                break;
                            case 10:
                                billType = "خطا";
                                break;
                            default:
                                billType = "خطا";
                                break;
                        }
                    } else {
                        billType = "خطا";
                    }
                    typeText.setText(billType);
                    typeText.setVisibility(View.VISIBLE);
                }
            }
        });
        paymentIdField = (EditText) view.findViewById(R.id.fragment_bill_payment_paymentId_editText);
        paymentIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hidden on every edit and shown again only for a valid pair, so an amount never
                // outlives the input it came from.
                amountText.setVisibility(View.INVISIBLE);
                if (editable.length() < 8)
                    return;

                // While the bill id is invalid the payment id gets no error, since the pair check
                // would fail whatever was typed.
                if (!PaymentValidator.isValidBillId(billIdField.getText().toString()))
                    return;
                if (!PaymentValidator.isValidBillPair(billIdField.getText().toString(), editable.toString())) {
                    paymentIdField.setError(getString(R.string.invalid_payment_id));
                    return;
                }

                // The amount drops the last five digits and multiplies by 1000, so 12300123 shows
                // 123000.
                if (PaymentValidator.toRialAmount(editable.toString()).length() > 0) {
                    amountText.setText(String.format("%s %s %s", "مبلغ", PaymentValidator.toRialAmount(editable.toString()), "ریال"));
                    amountText.setVisibility(View.VISIBLE);
                }

            }
        });
        invalidBarcodeText = (TextView) view.findViewById(R.id.fragment_bill_payment_invalid_barcode);
        view.findViewById(R.id.fragment_bill_payment_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title goes on the parent's toolbar only when this fragment is hosted in
        // PaymentMainFragment.
        if (getParentFragment() instanceof PaymentMainFragment)
            ((PaymentMainFragment) getParentFragment()).toolbar.setTitle(R.string.bill_payment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_bill_payment_barcode_button:
                // Scanning is offered only when this fragment is hosted inside
                // PaymentMainFragment.
                if(!(getParentFragment() instanceof PaymentMainFragment))
                    break;

                // Permission 8 is requested with request code 20, and onRequestPermissionsResult
                // matches that code to start the scan once it is granted.
                if (!PermissionUtils.isPermissionGranted(8)) {
                    PermissionUtils.requestPermission(this, 8, 20);
                    break;
                }
                launchBarcodeScanner();
                break;

            case R.id.fragment_bill_payment_button:
                // The pay button checks the same rules again, because the watchers only flag bad
                // input and the fields may still hold it.
                if(!PaymentValidator.isValidBillId(billIdField.getText().toString())) {
                    billIdField.setError(getString(R.string.invalid_bill_id));
                    break;
                }
                if(!PaymentValidator.isValidBillPair(billIdField.getText().toString(), paymentIdField.getText().toString())) {
                    paymentIdField.setError(getString(R.string.invalid_payment_id));
                    break;
                }
                // This fragment is passed as the PaymentCallback, so PaymentLauncher can report
                // back through onSuccess.
                PaymentLauncher.startBillPayment(getContext(), getView(), billIdField.getText().toString(), paymentIdField.getText().toString(), this);
                break;
        }
    }

    private void launchBarcodeScanner() {
        // Both fields and their errors are cleared before scanning, so a rejected barcode leaves
        // an empty form instead of old input.
        billIdField.setText("");
        paymentIdField.setText("");
        billIdField.setError(null);
        paymentIdField.setError(null);
        // Request code 21 sends the scanner's reply to onActivityResult.
        startActivityForResult(new Intent(getContext(), BarcodeScannerActivity.class), 21);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                // The scanner's result code is not checked; only the presence of the extra decides
                // whether a barcode came back.
                if (data == null)
                    return;
                if (data.hasExtra(BarcodeScannerActivity.EXTRA_BARCODE_CONTENTS)) {
                    String barcode = data.getExtras().getString(BarcodeScannerActivity.EXTRA_BARCODE_CONTENTS);
                    getChildFragmentManager().popBackStack();
                    // a bill barcode holds the bill id in its first 13 digits and the payment id in its last 9
                    if (barcode.length() != 26) {
                        invalidBarcodeText.setVisibility(View.VISIBLE);
                        invalidBarcodeText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invalidBarcodeText.setVisibility(View.INVISIBLE);
                            }
                        }, 4000);
                        return;
                    }
                    // Both parts lose their leading zeros before they fill the fields, and the
                    // four digits between them are not used. The bill id is set first, so the
                    // payment watcher already sees it when the payment id arrives and the labels
                    // update as if typed.
                    billIdField.setText(PaymentValidator.stripLeadingZeros(barcode.substring(0, 13)));
                    paymentIdField.setText(PaymentValidator.stripLeadingZeros(barcode.substring(17, 26)));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 20:
                // An empty result array, as from an interrupted request, starts nothing.
                if (grantResults.length == 0)
                    return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    launchBarcodeScanner();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSuccess() {
        // Posting to the main handler makes the clearing run on the main thread, whichever thread
        // reports success.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                billIdField.setText("");
                paymentIdField.setText("");
                billIdField.setError(null);
                paymentIdField.setError(null);
            }
        });
    }
}
