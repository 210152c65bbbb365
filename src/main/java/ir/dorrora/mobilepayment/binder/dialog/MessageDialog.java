/*
 * Modal message box with one action button, built through newInstance, which puts the message and
 * a fatal flag into the arguments bundle and keeps the listener in a field. onCreateView reads the
 * bundle: a fatal message labels the button with the abort-payment string, otherwise with the
 * confirm string. The public visible flag turns true when the view is created and false on a
 * button click or on dismissal, so callers can check it before showing another copy.
 * setRetainInstance keeps this instance, and with it the listener field, across configuration
 * changes.
 */
package ir.dorrora.mobilepayment.binder.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.views.SepTextView;

public final class MessageDialog extends DialogFragment {

    private SepTextView messageView;
    private SepTextView actionButton;
    private View view;

    MessageActionListener listener;

    public boolean visible = false;

    public interface MessageActionListener {
        void onAction();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor an outside touch closes the box; only the action button does.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        view = inflater.inflate(R.layout.zz_sep_dlg_general_msg, container, false);
        setRetainInstance(true);

        visible = true;

        messageView = (SepTextView) view.findViewById(R.id.tvDesc);
        actionButton = (SepTextView) view.findViewById(R.id.btnAction);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is closed and marked hidden before the listener runs, so the callback
                // sees it already gone.
                getDialog().dismiss();
                dismiss();
                visible = false;
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        Bundle args = getArguments();
        if (args != null && args.containsKey("message")) {
            messageView.setText(args.getString("message"));
        }

        // newInstance always stores is_fatal, so the label is always chosen here when the box
        // comes from that factory.
        if (args != null && args.containsKey("is_fatal")) {
            actionButton.setText(args.getBoolean("is_fatal") ?
                    getString(R.string.zz_abort_payment)
                    : getString(R.string.zz_sep_confirm));
        }

        return view;
    }

    /**
     * The window exists only once the dialog starts, so its size is set here: full width, height
     * fitted to the content.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    public static MessageDialog newInstance(String message, boolean fatal, MessageActionListener listener) {

        MessageDialog progressDialog = new MessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("is_fatal", fatal);
        progressDialog.setArguments(bundle);

        progressDialog.listener = listener;

        return progressDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        visible = false;
    }

}
