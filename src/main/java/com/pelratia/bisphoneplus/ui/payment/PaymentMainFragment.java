/*
 * Dialog that hosts the payment screens in R.id.container through its child fragment manager. It
 * starts with PaymentMenuFragment and, as that menu's listener, swaps in charge or bill screens
 * with back-stack entries. The toolbar back button pops one screen, or dismisses the dialog when
 * the menu is showing. Child screens set the shared toolbar title in their onResume.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

public final class PaymentMainFragment extends BaseDialogFragment implements PaymentMenuFragment.OnPaymentMenuListener {

    /**
     * Public so child fragments can set the title from their onResume().
     */
    public Toolbar toolbar;
    /**
     * Child fragment manager, captured in onCreate and used by the back button and by
     * replaceFragment.
     */
    FragmentManager fragmentManager;

    public PaymentMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept across configuration changes; the child fragments come back
        // through normal state restore.
        setRetainInstance(false);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.Payment));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the dialog from the menu, otherwise go back one screen
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
                if (currentFragment instanceof PaymentMenuFragment) {
                    // Skips dismiss while the activity is finishing.
                    if (!getActivity().isFinishing()) {
                        dismiss();
                    }
                } else {
                    fragmentManager.popBackStack();
                }
            }
        });

        // After a restore, the child manager brings back its own fragments, so the menu is added
        // only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.container, new PaymentMenuFragment());
            transaction.commit();
        }
    }

    /**
     * Each screen gets a back-stack entry, so the toolbar back button returns to the menu;
     * commitAllowingStateLoss still commits after state is saved, but the change can be lost on
     * restore.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onMobileChargeClicked() {
        // Type 0 makes ChargeFragment load mobile packages.
        replaceFragment(ChargeFragment.newInstance(0));
    }

    @Override
    public void onSecondOptionClicked() {
        // The second menu row opens bill payment.
        replaceFragment(new BillPaymentFragment());
    }

    @Override
    public void onInternetChargeClicked() {
        // Type 1 makes ChargeFragment load internet packages and drop its third tab.
        replaceFragment(ChargeFragment.newInstance(1));
    }
}
