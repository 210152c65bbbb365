/*
 * Loads mobile top-up packages (chargeType 0) or internet packages (chargeType 1) from the SEP
 * payment service in onCreate, and lists the packages of the selected operator tab in a
 * RecyclerView. The response is cached in mobileCharges or internetCharges by the show methods, so
 * a tab change rebuilds the list without a new request. A tap on a package comes back through the
 * adapter listener, and submitCharge then checks and normalizes the phone number before
 * PaymentLauncher starts the payment. onResume sets the hosting PaymentMainFragment's toolbar
 * title, and onSuccess clears the phone field after a completed payment.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.SepPaymentAPIService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.model.topup.ChargeInfoResponse;
import com.pelratia.bisphoneplus.model.topup.InternetInfoResponse;
import com.pelratia.bisphoneplus.model.topup.InternetPackage;
import com.pelratia.bisphoneplus.model.topup.OperatorPackages;
import com.pelratia.bisphoneplus.model.topup.PackageEntry;
import com.pelratia.bisphoneplus.payment.PaymentCallback;
import com.pelratia.bisphoneplus.payment.PaymentLauncher;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

import core.pmnt.comn.type.ServiceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ChargeFragment extends AdjustTrackedFragment implements PaymentCallback, MobileChargeAdapter.OnMobileChargeSelectedListener, InternetChargeAdapter.OnInternetChargeSelectedListener {

    /**
     * Bundle key that newInstance writes and onCreate reads; the value is 0 for mobile charge and
     * 1 for internet charge.
     */
    private static String typeKey = "key_type";
    /**
     * Replaced with a new adapter each time a tab's list is shown.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView chargeList;
    private TabLayout tabLayout;
    private EditText phoneInput;
    /**
     * Stays 0 (mobile) when no argument was given; values other than 0 and 1 request no list and
     * leave every tab inert.
     */
    int chargeType = 0;
    /**
     * Last mobile response, set by showMobileCharges; null until the first response arrives, so
     * tab clicks before that do nothing.
     */
    ChargeInfoResponse mobileCharges;
    /**
     * Last internet response, set by showInternetCharges; onChargeSelected reads providerId from
     * it by tab position.
     */
    InternetInfoResponse internetCharges;

    public ChargeFragment() {
    }

    /**
     * chargeType is stored in the bundle under typeKey and read back in onCreate(Bundle).
     */
    public static ChargeFragment newInstance(int chargeType) {
        ChargeFragment fragment = new ChargeFragment();
        Bundle args = new Bundle();
        args.putInt(typeKey, chargeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(typeKey)) {
            chargeType = getArguments().getInt(typeKey);
        }

        // Only one request is made per fragment creation, chosen by chargeType; results arrive
        // later through the Retrofit callbacks.
        switch (chargeType) {
            case 0:
                ServiceGenerator.createSepPaymentService(SepPaymentAPIService.class).getMobileChargeList().enqueue(new Callback<ChargeInfoResponse>() {
                    @Override
                    public void onResponse(Call<ChargeInfoResponse> call, Response<ChargeInfoResponse> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so the list
                        // simply stays empty.
                        if (response.body() == null) return;
                        // Uses the tab selected when the response lands, so the first list matches
                        // whatever tab the user is on.
                        showMobileCharges(tabLayout.getSelectedTabPosition(), response.body());
                    }

                    // Failures are ignored: no list is shown and the cache stays null, so tab
                    // changes also show nothing.
                    @Override
                    public void onFailure(Call<ChargeInfoResponse> call, Throwable t) {

                    }
                });
                break;
            case 1:
                ServiceGenerator.createSepPaymentService(SepPaymentAPIService.class).getInternetChargeList().enqueue(new Callback<InternetInfoResponse>() {
                    @Override
                    public void onResponse(Call<InternetInfoResponse> call, Response<InternetInfoResponse> response) {
                        if (response.body() == null) return;
                        showInternetCharges(tabLayout.getSelectedTabPosition(), response.body());
                    }

                    @Override
                    public void onFailure(Call<InternetInfoResponse> call, Throwable t) {

                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chargeList = (RecyclerView) view.findViewById(R.id.fragment_charge_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        chargeList.setLayoutManager(layoutManager);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_charge_tablayout);
        phoneInput = (EditText) view.findViewById(R.id.fragment_charge_phone_edittext);

        chargeList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener());
        // Internet charges drop the third operator tab
        if (chargeType == 1) {
            // The internet response is indexed by the remaining two tab positions, 0 and 1.
            tabLayout.removeTabAt(2);
        }
        // Redraws from the cached response on each tab change, with the tab position as the
        // operator index into the response list.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (chargeType) {
                    case 0:
                        if (mobileCharges != null) {
                            showMobileCharges(tab.getPosition(), mobileCharges);
                        }
                        break;
                    case 1:
                        if (internetCharges != null) {
                            showInternetCharges(tab.getPosition(), internetCharges);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when hosted by PaymentMainFragment, whose toolbar is assigned in
        // its onViewCreated.
        if (getParentFragment() instanceof PaymentMainFragment) {
            PaymentMainFragment paymentMainFragment = (PaymentMainFragment) getParentFragment();
            switch (chargeType) {
                case 0:
                    paymentMainFragment.toolbar.setTitle(R.string.mobile_charge);
                    break;
                case 1:
                    paymentMainFragment.toolbar.setTitle(R.string.internet_charge);
                    break;
            }
        }
    }

    /**
     * Returns early when the fragment is no longer attached. A position at or past the end of
     * internetInfoList, for example tab 1 with a one-entry list, leaves the previous adapter in
     * place.
     */
    void showInternetCharges(int position, InternetInfoResponse response) {
        if (!isAdded() || isDetached()) return;
        internetCharges = response;
        List<InternetPackage> packages = new ArrayList<>();
        if (position < response.internetInfoList.size()) {
            for (InternetPackage entry : response.internetInfoList.get(position).internetPackages) {
                // Keeps only packages with a positive unit code, which InternetChargeAdapter
                // relies on when it unboxes durationType.
                if (entry.durationType != null && entry.durationType.intValue() > 0) {
                    packages.add(entry);
                }
            }
            // The order comes from InternetPackage's own compareTo.
            Collections.sort(packages);
            // The tab position becomes the adapter's chargeType, which it uses for the button
            // color.
            adapter = new InternetChargeAdapter(getContext(), packages, position);
            ((InternetChargeAdapter) adapter).listener = this;
            chargeList.setAdapter(adapter);
        }
    }

    /**
     * Same flow as showInternetCharges, but the normal and wow packages of one operator are merged
     * into one list and sorted together, with no filtering.
     */
    void showMobileCharges(int position, ChargeInfoResponse response) {
        if (!isAdded() || isDetached()) return;

        mobileCharges = response;
        List<PackageEntry> packages = new ArrayList<>();
        if (position < response.chargeInfoList.size()) {
            OperatorPackages operatorPackages = response.chargeInfoList.get(position);
            packages.addAll(operatorPackages.normalPackages);
            packages.addAll(operatorPackages.wowPackages);
            Collections.sort(packages);
            adapter = new MobileChargeAdapter(getContext(), packages, position);
            ((MobileChargeAdapter) adapter).listener = this;
            chargeList.setAdapter(adapter);
        }
    }

    /**
     * Takes two passes: a raw length check on the typed text, then digit stripping and
     * normalization followed by a final length check.
     */
    private void submitCharge(ServiceType serviceType, String operatorId, String packageId) {
        boolean isPhoneValid = false;
        // This counts the raw text, including any non-digit characters, so only input 10 to 12
        // characters long moves on.
        if (phoneInput.getText().toString().length() == 11 || phoneInput.getText().toString().length() == 12 || phoneInput.getText().toString().length() == 10) {
            isPhoneValid = true;
        }
        if (!isPhoneValid) {
            phoneInput.setError(getString(R.string.invalid_phone_number));
            return;
        }
        // Normalize the number to the 11-digit local form starting with "09"
        String phoneNumber = null;
        String DefaultNumber = phoneInput.getText().toString();
        if (DefaultNumber != null && DefaultNumber.length() != 0) {

            // Removes every non-digit, so "0912-123-4567" becomes "09121234567".
            phoneNumber = DefaultNumber.replaceAll("[^\\d]", "");

            // An 11-digit number that already starts with 09 skips all rewriting.
            if (!(phoneNumber.length() == 11 && phoneNumber.substring(0, 2).equals("09"))) {
                if (phoneNumber.length() == 0 || phoneNumber.equals("0") || phoneNumber.equals("00"))
                    phoneNumber = null;
                else {
                    // Drops a leading "00" international prefix before the country code check.
                    if (phoneNumber.length() > 1 && phoneNumber.substring(0, 2).equals("00"))
                        phoneNumber = phoneNumber.substring(2);

                    // Example: "989121234567" (12 digits) loses "98" and becomes "9121234567".
                    if (phoneNumber.substring(0, 2).equals("98") && phoneNumber.length() == 12)
                        phoneNumber = phoneNumber.substring(2);

                    // Example: "9121234567" (10 digits) gets a leading zero and becomes
                    // "09121234567".
                    if (phoneNumber.substring(0, 1).equals("9") && phoneNumber.length() == 10)
                        phoneNumber = "0" + phoneNumber;
                }
            }
        }
        // Only the digit count is checked here, so any result of 11 digits is accepted.
        if (phoneNumber == null || phoneNumber.length() != 11) {
            phoneInput.setError(getString(R.string.invalid_phone_number));
            return;
        }

        // Passes this fragment as the PaymentCallback, so onSuccess runs when the payment
        // completes.
        PaymentLauncher.startServicePayment(getContext(), getView(), serviceType, operatorId, packageId, phoneNumber, this);
    }

    @Override
    public void onChargeSelected(PackageEntry item) {
        // The operator id comes from the cached response at the selected tab index, so tab order
        // must match chargeInfoList order.
        submitCharge(ServiceType.CHARGE_MOBILE, mobileCharges.chargeInfoList.get(tabLayout.getSelectedTabPosition()).operatorId.toString(), item.itemId.toString());
    }

    @Override
    public void onSuccess() {
        // The field is cleared through Main.mainHandler instead of directly in the callback, so
        // the next charge starts with an empty number.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.setText("");
            }
        });
    }

    @Override
    public void onChargeSelected(InternetPackage item) {
        // Uses providerId from the internet response at the selected tab, as the mobile overload
        // does with operatorId.
        submitCharge(ServiceType.CHARGE_INTERNET, internetCharges.internetInfoList.get(tabLayout.getSelectedTabPosition()).providerId.toString(), item.itemId.toString());
    }
}
