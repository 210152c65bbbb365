package ir.dorrora.mobilepayment.binder.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import ir.dorrora.mobilepayment.R2;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

/**
 * Non-cancelable spinner with a message. It stays up until code dismisses it.
 */
public final class ProgressDialog2 extends g {

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f_3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R2.layout.zz_sep_dlg_prg, container, false);
        K = true;

        ProgressBar progressBar = (ProgressBar) view.findViewById(R2.id.sepProgress);
        // SRC_IN tints the spinner with the magenta colour while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.a_2.c(j(),R2.color.zz_sep_magenta), PorterDuff.Mode.SRC_IN);


        SepTextView progressText = ((SepTextView) view.findViewById(R2.id.tvProgressText));
        Bundle args = this.p_2;
        // newInstance always stores this key, so a null message shows empty text. The default text
        // appears only when no "message" key was set.
        if (args != null && args.containsKey("message")) {
            progressText.setText(args.getString("message"));
        } else {
            progressText.setText(c(R2.StringIds.zz_prg_default));
        }
        return view;
    }


    @Override
    public final void i_() {
        super.i_();
        Dialog dialog = f_3;
        if (dialog != null) {
            f_3.setCancelable(false);
            f_3.setCanceledOnTouchOutside(false);
            // Unlike the other dialogs, both dimensions wrap the content.
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            f_3.getWindow().setLayout(width, height);
        }
    }


    public static ProgressDialog2 newInstance(String message) {

        final ProgressDialog2 progressDialog = new ProgressDialog2();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        progressDialog.e(bundle);

        return progressDialog;
    }
}
