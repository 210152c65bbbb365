/*
 * Shows the outcome of a transaction: merchant, amount, body text and a status title, plus a close
 * button and a button that returns to the calling side. Data comes in through fields that
 * newInstance sets, not through an arguments bundle. On success a 20-second countdown shows the
 * seconds left and then clicks the return button itself, so returnListener runs without user
 * input; on failure only the failure title is shown. onDestroyView stops the countdown so it
 * cannot click into a destroyed view.
 */
package ir.dorrora.mobilepayment.binder.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

public final class ResultDialog extends DialogFragment {
    /**
     * Empty strings as defaults keep setText from getting null when a value is never set.
     */
    private String bodyText = "";
    private String merchantName = "";
    private String amountText = "";
    private boolean success;

    private View rootView;
    TextView adsText;
    Button returnButton;

    private CountDownTimer timer;
    View.OnClickListener returnListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        rootView = inflater.inflate(R.layout.zz_sep_dlg_trx_result, container, false);
        adsText = (TextView) rootView.findViewById(R.id.ads_txt);
        ((TextView) rootView.findViewById(R.id.merchant_details)).setText(merchantName);
        final TextView transactionStatus = (TextView) rootView.findViewById(R.id.transaction_status);
        ((TextView) rootView.findViewById(R.id.amount_details)).setText(amountText);
        final SepTextView pspName = (SepTextView) rootView.findViewById(R.id.psp_name);
        final TextView bodyTxt = (TextView) rootView.findViewById(R.id.body_txt);
        bodyTxt.setText(bodyText);
        pspName.setText("شرکت نمونه   00000 - 000");
        Button closeButton = (Button) rootView.findViewById(R.id.dialog_ignore_button);
        // Closing only dismisses; unlike the return button it does not call returnListener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        returnButton = (Button) rootView.findViewById(R.id.dialog_return_merchat_app_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first and then calling the listener means both a user tap and the
                // timer's automatic click close the dialog before the callback runs.
                dismiss();
                if (returnListener != null) {
                    returnListener.onClick(v);
                }
            }
        });
        if (success) {
            adsText.setVisibility(View.VISIBLE);
            adsText.setText("تراکنش موفق");
            transactionStatus.setVisibility(View.VISIBLE);
            transactionStatus.setText(R.string.zz_sep_title_trx_ok);
            returnButton.setText(R.string.zz_sep_return_callback);
            adsText.setVisibility(View.VISIBLE);
            // Counts down 20000 ms with a tick every 1000 ms, then fires the return action.
            timer = new CountDownTimer(20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Turns the remaining time into whole seconds: 15400 ms gives 15400 % 60000 =
                    // 15400, then / 1000 = 15; as the total never reaches 60000 the modulo changes
                    // nothing.
                    long seconds = (millisUntilFinished % 60000) / 1000;
                    adsText.setText(seconds + " ثانیه");
                }

                @Override
                public void onFinish() {
                    // performClick runs the return button's listener exactly as a tap would:
                    // dismiss, then returnListener.
                    returnButton.performClick();
                }
            };
            timer.start();

        } else {
            transactionStatus.setVisibility(View.VISIBLE);
            transactionStatus.setText(R.string.zz_sep_title_trx_nok);

        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cancelling here stops onFinish from clicking the return button after the view is torn
        // down.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    public static ResultDialog newInstance(String merchantName, String body, String amount, View.OnClickListener listener, boolean success) {

        final ResultDialog progressDialog = new ResultDialog();
        progressDialog.merchantName = merchantName;
        progressDialog.bodyText = body;
        progressDialog.amountText = amount;
        progressDialog.returnListener = listener;
        progressDialog.success = success;
        return progressDialog;
    }
}
