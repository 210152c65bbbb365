/*
 * Payment menu screen with three tappable rows, each passed to the parent fragment through
 * OnPaymentMenuListener. The listener is taken from the parent in onAttach, which throws when the
 * parent does not implement it, and cleared in onDetach. It logs a content view to Answers when
 * created and restores the parent toolbar title on resume.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public final class PaymentMenuFragment extends AdjustTrackedFragment implements View.OnClickListener {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnPaymentMenuListener listener;

    public PaymentMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation after a restore, so a single visit can log
        // more than one event.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("PaymentFragment"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the title back when the user returns from a charge screen, which had replaced it.
        if (getParentFragment() instanceof PaymentMainFragment) {
            PaymentMainFragment paymentMainFragment = (PaymentMainFragment) getParentFragment();
            paymentMainFragment.toolbar.setTitle(getString(R.string.Payment));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Row ids are mapped to menu actions in onClick.
        view.findViewById(R.id.fragment_payment_relative_2).setOnClickListener(this);
        view.findViewById(R.id.fragment_payment_relative_3).setOnClickListener(this);
        view.findViewById(R.id.fragment_payment_relative_4).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, not the activity; any other host fails at
        // attach time.
        if (getParentFragment() instanceof OnPaymentMenuListener) {
            listener = (OnPaymentMenuListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaymentFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach hit the null checks in onClick and do
        // nothing.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        // Row 2 maps to the second option, row 3 to internet charge and row 4 to mobile charge;
        // other ids are ignored.
        switch (view.getId()) {
            case R.id.fragment_payment_relative_2:
                if (listener != null) {
                    listener.onSecondOptionClicked();
                }
                break;
            case R.id.fragment_payment_relative_3:
                if (listener != null) {
                    listener.onInternetChargeClicked();
                }
                break;
            case R.id.fragment_payment_relative_4:
                if (listener != null) {
                    listener.onMobileChargeClicked();
                }
                break;
        }
    }

    /**
     * Implemented by PaymentMainFragment, which opens the matching screen for each callback.
     */
    public interface OnPaymentMenuListener {
        void onMobileChargeClicked();

        void onSecondOptionClicked();

        void onInternetChargeClicked();
    }
}
