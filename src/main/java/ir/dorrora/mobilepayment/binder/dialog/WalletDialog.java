package ir.dorrora.mobilepayment.binder.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ir.dorrora.mobilepayment.R2;
import ir.dorrora.mobilepayment.binder.card.AmountFormatter;
import ir.dorrora.mobilepayment.binder.views.SepButton;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

/**
 * Lets the user choose card or wallet payment. Back and outside touches cannot close it, so one of
 * the two buttons must be pressed.
 */
public final class WalletDialog extends g {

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
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f_3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        f_3.setCancelable(false);
        f_3.setCanceledOnTouchOutside(false);

        view = inflater.inflate(R2.layout.zz_sep_dlg_wallet, container, false);
        K = true;

        amountView = (SepTextView) view.findViewById(R2.id.tvAmount);
        balanceView = (SepTextView) view.findViewById(R2.id.tvWalletBalance);
        payWithCardButton = (SepButton) view.findViewById(R2.id.zz_btn_pay_with_card);
        payWithWalletButton = (SepButton) view.findViewById(R2.id.zz_btn_pay_with_wallet);

        return view;
    }

    @Override
    public final void i_() {
        super.i_();
        Dialog dialog = f_3;
        if (dialog != null) {
            f_3.setCancelable(false);
            f_3.setCanceledOnTouchOutside(false);
            // Full width, with height sized to the content.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            f_3.getWindow().setLayout(width, height);
        }
    }

    public static WalletDialog newInstance(String amount, String walletBalance, WalletChoiceListener listener) {

        WalletDialog progressDialog = new WalletDialog();
        // Amount and balance are held in fields rather than in an arguments bundle.
        progressDialog.balance = walletBalance;
        progressDialog.amount = amount;

        progressDialog.listener = listener;
        return progressDialog;
    }

    @Override
    public final void t() {
        // Needs the views assigned in a(...), since before that these fields are null.
        super.t();
        // String.valueOf on a null String yields "null", and that is what AmountFormatter then
        // receives.
        amountView.setText(AmountFormatter.format(String.valueOf(amount)) + " " + c(R2.StringIds.zz_sep_rial));
        balanceView.setText(AmountFormatter.format(String.valueOf(balance)) + " " + c(R2.StringIds.zz_sep_rial));
        // Each button dismisses the dialog before notifying the listener. A null listener just
        // closes it.
        payWithCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_3.dismiss();
                a(false);
                if (listener != null) {
                    listener.onCardPay();
                }
            }
        });
        payWithWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_3.dismiss();
                a(false);
                if (listener != null) {
                    listener.onWalletPay();
                }
            }
        });
    }
}
