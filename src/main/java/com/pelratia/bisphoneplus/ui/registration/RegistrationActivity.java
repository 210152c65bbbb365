/*
 * Runs the registration steps as fragments in one container: phone entry, code entry, password
 * recovery and profile info, plus a separately tagged country selector. Fragment callbacks drive
 * each step change, and currentFragment tracks the visible step, updated both by these transitions
 * and by a back stack listener. The network listener and verification events write the
 * "isConnected" preference, and refreshTitle reads it to pick the action bar title. The chosen
 * country is kept in a field, saved across recreation, and pushed into the phone fragment whenever
 * it changes.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.CountryRegistry;
import com.pelratia.bisphoneplus.model.ContactInfo;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.ui.BaseActivity;

import core.comn.type.StringPair;
import core.mems.type.VerifFlow;
import core.mems.type.VerifState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class RegistrationActivity extends BaseActivity implements NetworkStateListener, EnterCodeFragment.EnterCodeListener, RegisterPhoneFragment.RegistrationCallbacks, ProfileInfoFragment.ProfileInfoListener, CountrySelectFragment.CountrySelectListener {
    /**
     * The step being shown. refreshTitle, onBackPressed and onResumeFragments branch on its type,
     * so every transition must update it.
     */
    Fragment currentFragment;
    /**
     * May stay null until it is resolved from the stored country code, from the first VerifState
     * event, or from a user selection.
     */
    ContactInfo country;
    private boolean pendingStateCheck = false;

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_register_phone);
        // Popping the back stack restores the previous step without passing through the transition
        // methods, so the container is re-read here to keep currentFragment correct.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override public void onBackStackChanged() {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.register_container);
                refreshTitle();
            }
        });
        NetworkManager.getInstance().addStateListener(this);
        BackgroundTaskExecutor.deactivating = true;
        PreferenceScope.OTHER.putBoolean("syncApp", true);
        // Only a fresh start adds a fragment. On recreation the fragment manager restores the
        // container itself, and adding again would stack a duplicate.
        if (b == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            final int regState = getIntent().getIntExtra("regStep", 0);
            // Step 2 means the number is already verified and only the profile is missing
            if (regState != 2) {
                // Only the phone path subscribes, because VerifState events are used to fill in
                // the country and the connection title for that step.
                EventBus.getDefault().register(this);
                final String cc = PreferenceScope.PROFILE.getString("countryCode", null);
                country = CountryRegistry.getInstance().findByCodePrefix(cc);
                final RegisterPhoneFragment phoneFragment = new RegisterPhoneFragment();
                phoneFragment.country = country;
                currentFragment = phoneFragment;
            }
            else {
                currentFragment = new ProfileInfoFragment();
            }
            // The first step is added without a back stack entry, so pressing back on it falls
            // through to the default handling instead of popping.
            transaction.add(R.id.register_container, currentFragment);
            transaction.commit();
            return;
        }
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.register_container);
        // The EventBus subscription is skipped on recreation when the profile step is showing,
        // matching the fresh-start branch.
        if (!(currentFragment instanceof ProfileInfoFragment)) {
            EventBus.getDefault().register(this);
        }
        // Reads back the country written under "key" in onSaveInstanceState.
        country = b.getParcelable("key");
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key", country);
    }

    @Override public void onResume() {
        super.onResume();
        refreshTitle();
    }

    /**
     * Only posts work while the phone step is current. The title is updated on the main handler
     * because callers include the ASYNC EventBus subscriber and the network listener. The type is
     * checked again inside the Runnable because the step may change before it runs.
     */
    private void refreshTitle() {
        if (currentFragment instanceof RegisterPhoneFragment )
        Main.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getSupportActionBar() == null) return;
                if (PreferenceScope.OTHER.getBoolean("isConnected", false)) {
                    getSupportActionBar().setTitle(getString(R.string.registration));
                } else {
                    getSupportActionBar().setTitle(getString(R.string.registration_connecting));
                }
                if (currentFragment instanceof RegisterPhoneFragment)
                    ((RegisterPhoneFragment)currentFragment).updateRegisterButtonState();
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NetworkManager.getInstance().removeStateListener(this);
    }

    @Override protected final void onResumeFragments() {
        super.onResumeFragments();
        // Acts only when pendingStateCheck is set. If the profile step is showing, it disables
        // that fragment's listener once and clears the flag.
        if (!pendingStateCheck) return;
        if (currentFragment != null && currentFragment instanceof ProfileInfoFragment) {
            ProfileInfoFragment f = (ProfileInfoFragment)currentFragment;
            f.listener.setEnabled(false);
            pendingStateCheck = false;
        }
    }

    private void pushCountryToFragment() {
        if (country == null) return;
        // The container is looked up rather than using currentFragment, so the update lands only
        // if the phone step is actually in place at run time.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.register_container);
        if (f instanceof RegisterPhoneFragment) {
            RegisterPhoneFragment rpf = (RegisterPhoneFragment)f;
            rpf.country = country;
            rpf.updateCountryFields();
        }
    }

    /**
     * ASYNC delivery runs this off the main thread, which is why the fragment update is posted to
     * the main handler. Any VerifState counts as being connected. The event's country, looked up
     * by ISO name, is used only when no country is already set, so a stored or user-chosen country
     * takes priority.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onVerificationStateEvent(VerifState e) {
        PreferenceScope.OTHER.putBoolean("isConnected" , true);
        if (country == null) {
            country = CountryRegistry.getInstance().findByIsoName(e.countryCode);
            Main.mainHandler.post(new Runnable() {
                @Override public void run() {
                    pushCountryToFragment();
                }
            });
        }
        refreshTitle();
    }

    /**
     * Lost and connecting set the flag false, updating and synced set it true, and any other state
     * leaves the flag and title unchanged.
     */
    @Override public void onStateChanged(NetworkStateListener.NetworkState state) {
        switch (state) {
            case NETWORK_LOST:
            case CONNECTING:
                PreferenceScope.OTHER.putBoolean("isConnected", false);
                refreshTitle();
                break;
            case UPDATING:
            case SYNCED:
                PreferenceScope.OTHER.putBoolean("isConnected", true);
                refreshTitle();
                break;
        }
    }

    /**
     * Once the number is verified, back from the profile step closes the activity instead of
     * popping back to code entry.
     */
    @Override public void onBackPressed() {
        if (currentFragment instanceof ProfileInfoFragment) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override public void onCountrySelected(final String cc) {
        final Bundle b = new Bundle();
        b.putString(CountrySelectFragment.ARG_COUNTRY_CODE, cc);
        final CountrySelectFragment select = new CountrySelectFragment();
        select.setArguments(b);
        // The selector is added by tag only, outside the container, so the current step stays put.
        // The ContactInfo overload of onCountrySelected finds the selector by this same tag.
        getSupportFragmentManager().beginTransaction().add(select, "selectCountryFragment").commitAllowingStateLoss();
    }

    @Override public void onVerificationFlow(final VerifFlow flow) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        currentFragment = new EnterCodeFragment();
        final Bundle b = new Bundle();
        b.putBoolean("hasPassword", flow.hasPassword);
        b.putBoolean("isRegister", flow.isRegistered);
        // The transport is sent as its enum ordinal, so the receiving fragment has to map it back
        // using the same enum order.
        b.putInt("verifState", flow.tokenTransport.ordinal());
        currentFragment.setArguments(b);
        transaction.replace(R.id.register_container, currentFragment);
        // This back stack entry is what onWrongNumber pops to return to phone entry.
        transaction.addToBackStack("enterCode");
        transaction.commitAllowingStateLoss();
    }

    @Override public void onWrongNumber() {
        getSupportFragmentManager().popBackStack();
    }

    @Override public void onVerified() {
        if (isFinishing()) {
            return;
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        currentFragment = new ProfileInfoFragment();
        transaction.replace(R.id.register_container, currentFragment);
        transaction.addToBackStack("enterProfileInfo");
        transaction.commitAllowingStateLoss();
        // Running the transaction immediately puts the profile fragment in place before
        // registerState is written as 2.
        getSupportFragmentManager().executePendingTransactions();
        PreferenceScope.PROFILE.putInt("registerState", 2);
    }

    @Override public void onPairsReceived(final List<StringPair> hints) {
        // The code step is hidden, not replaced, so it stays started and handles the password's
        // VerifResult as it does the code's.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(currentFragment);
        currentFragment = new ForgetPasswordFragment();
        final Bundle b = new Bundle();
        // Assumes at least two pairs: index 0 holds the hint and index 1 the email address. Fewer
        // entries would throw here.
        b.putString("emailAdd", hints.get(1).value);
        b.putString("hint", hints.get(0).value);
        currentFragment.setArguments(b);
        transaction.add(R.id.register_container, currentFragment);
        transaction.addToBackStack("enterPassword");
        transaction.commit();
        // Forces the add to happen now, so the password step is showing as soon as this method
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Called from the selector after a pick. It stores the country, updates the phone step, and
     * asks the still-open selector to refresh its list.
     */
    @Override public void onCountrySelected(ContactInfo info) {
        country = info;
        pushCountryToFragment();
        Fragment f = getSupportFragmentManager().findFragmentByTag("selectCountryFragment");
        if (getSupportFragmentManager().findFragmentByTag("selectCountryFragment") instanceof CountrySelectFragment)
            ((CountrySelectFragment)f).refreshList(true);
    }
}
