/*
 * Non-cancelable waiting dialog that shows a spinning progress bar and a text line. newInstance
 * stores the text in the arguments bundle, onCreateView tints the spinner and fills the text, and
 * onStart sizes the window to its content.
 */
package ir.dorrora.mobilepayment.binder.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

public final class ProgressDialog2 extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.zz_sep_dlg_prg, container, false);
        setRetainInstance(true);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sepProgress);
        // SRC_IN recolors the spinner drawable with the magenta resource while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.zz_sep_magenta), PorterDuff.Mode.SRC_IN);


        SepTextView progressText = ((SepTextView) view.findViewById(R.id.tvProgressText));
        Bundle args = getArguments();
        // newInstance always stores the message key, even for a null message, so the default text
        // shows only when the dialog was built without those arguments.
        if (args != null && args.containsKey("message")) {
            progressText.setText(args.getString("message"));
        } else {
            progressText.setText(getString(R.string.zz_prg_default));
        }
        return view;
    }


    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            // Both sides wrap the content, so the dialog stays a small box rather than spanning
            // the screen.
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }


    public static ProgressDialog2 newInstance(String message) {

        final ProgressDialog2 progressDialog = new ProgressDialog2();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        progressDialog.setArguments(bundle);

        return progressDialog;
    }
}
