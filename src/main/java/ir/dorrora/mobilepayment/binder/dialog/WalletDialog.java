/*
 * Lets the user pay an amount either by card or from a wallet whose balance is shown. newInstance
 * keeps the amount, balance and listener in fields, and setRetainInstance keeps this instance and
 * those fields across configuration changes. onCreateView only inflates the layout and finds the
 * views; onResume, which runs after it, writes the formatted amounts and attaches the two button
 * handlers, so they are bound again on each resume. Each button closes the dialog and then tells
 * the listener which way was chosen.
 */
package ir.dorrora.mobilepayment.binder.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.card.AmountFormatter;
import ir.dorrora.mobilepayment.binder.views.SepButton;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

public final class WalletDialog extends DialogFragment {

    private View view;
    private SepTextView amountView, balanceView;
    private SepButton payWithCardButton;
    private SepButton payWithWalletButton;
    private String balance, amount;
    private WalletChoiceListener listener;

    public interface WalletChoiceListener {
        void onCardPay();

        void onWalletPay();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches are disabled, so the dialog closes only through one of the two
        // pay buttons.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        view = inflater.inflate(R.layout.zz_sep_dlg_wallet, container, false);
        setRetainInstance(true);

        amountView = (SepTextView) view.findViewById(R.id.tvAmount);
        balanceView = (SepTextView) view.findViewById(R.id.tvWalletBalance);
        payWithCardButton = (SepButton) view.findViewById(R.id.zz_btn_pay_with_card);
        payWithWalletButton = (SepButton) view.findViewById(R.id.zz_btn_pay_with_wallet);

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            // Full width and content height, set once the dialog window exists.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    public static WalletDialog newInstance(String amount, String walletBalance, WalletChoiceListener listener) {

        WalletDialog progressDialog = new WalletDialog();
        progressDialog.balance = walletBalance;
        progressDialog.amount = amount;

        progressDialog.listener = listener;
        return progressDialog;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // String.valueOf hands AmountFormatter the text "null" when no amount was set; the rial
        // unit string is appended after a space.
        amountView.setText(AmountFormatter.format(String.valueOf(amount)) + " " + getString(R.string.zz_sep_rial));
        balanceView.setText(AmountFormatter.format(String.valueOf(balance)) + " " + getString(R.string.zz_sep_rial));
        payWithCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before calling onCardPay, so the listener runs with the choice
                // already taken.
                getDialog().dismiss();
                dismiss();
                if (listener != null) {
                    listener.onCardPay();
                }
            }
        });
        payWithWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the card button: close first, then onWalletPay.
                getDialog().dismiss();
                dismiss();
                if (listener != null) {
                    listener.onWalletPay();
                }
            }
        });
    }
}
