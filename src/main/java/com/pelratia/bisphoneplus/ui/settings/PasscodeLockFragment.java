/*
 * Settings page that turns the passcode lock on or off and picks the auto-lock delay. On view
 * creation it loads the stored enabled flag and delay index from PreferenceScope.SETTING, draws
 * the rows, and then listens to the switch and to three clickable rows. Turning the lock on does
 * not store anything; after a short delay it asks the parent PasscodeLockListener to open the
 * passcode screen. Turning it off writes the stored flag at once. Choosing a delay stores both a
 * millisecond value and its list index, and the two setting rows stay greyed and inert while the
 * lock is off.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.content.DialogInterface;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.component.RippleLayout;

public final class PasscodeLockFragment extends AdjustTrackedFragment implements View.OnClickListener {

    /**
     * Package-private; it is bound in onViewCreated, so it is null until the view exists.
     */
    SwitchCompat passcodeSwitch;

    private TextView changePassText;

    private TextView changeTimeText;

    private TextView selectedTimeText;

    private RippleLayout changePassRipple;

    private RippleLayout changeTimeRipple;

    /**
     * Labels in dialog order. Index i here must match case i in setAutoLock, because the dialog
     * passes the tapped index straight through.
     */
    private CharSequence[] autoLockOptions;

    /**
     * Page-local copy of the enabled state; setPasscodeEnabled compares against it so that
     * repeated requests are ignored.
     */
    private boolean passcodeEnabled;

    private int autoLockId = 0;

    private PasscodeLockListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Five entries, indices 0 to 4, which is the same range setAutoLock handles.
        autoLockOptions = new CharSequence[]{getString(R.string.settings_disable),
                getString(R.string.settings_in_1_minute),
                getString(R.string.settings_in_5_minute),
                getString(R.string.settings_in_1_hour),
                getString(R.string.settings_in_5_hour)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passcode_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is the view just returned by onCreateView; this guard stops every lookup below
        // if it is null.
        if (getView() == null) return;

        changePassRipple = (RippleLayout) getView().findViewById(R.id.fragment_passcode_lock_change_pass_repple);
        changePassText = (TextView) getView().findViewById(R.id.fragment_passcode_change_pass_textView);
        changeTimeRipple = (RippleLayout) getView().findViewById(R.id.fragment_passcode_change_time_ripple);
        selectedTimeText = (TextView) getView().findViewById(R.id.fragment_passcode_selected_time_text);
        changeTimeText = (TextView) getView().findViewById(R.id.fragment_passcode_change_time_text);

        getView().findViewById(R.id.fragment_passcode_lock_switch_relative).setOnClickListener(this);
        getView().findViewById(R.id.fragment_passcode_lock_change_pass_relative).setOnClickListener(this);
        getView().findViewById(R.id.fragment_passcode_change_time_relative).setOnClickListener(this);
        passcodeSwitch = (SwitchCompat) getView().findViewById(R.id.fragment_passcode_lock_switch);

        // The delay label is filled in by setAutoLock before updateViewState colors it.
        passcodeEnabled = PreferenceScope.SETTING.getBoolean("passcodeEnable", false);
        autoLockId = PreferenceScope.SETTING.getInt("passcodeAutoLockId", 0);
        // Rewrites both delay keys from the stored index and shows its label. A stored index
        // outside 0 to 4 leaves the label and the keys unchanged.
        setAutoLock(autoLockId);
        updateViewState(passcodeEnabled);
        // The switch is set before its listener is attached below, so loading the saved state
        // cannot reach setPasscodeEnabled.
        passcodeSwitch.setChecked(passcodeEnabled);

        passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to changes made by the user, not programmatic ones
                if (!passcodeSwitch.isPressed()) {
                    return;
                }
                setPasscodeEnabled(isChecked);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the parent fragment is accepted as listener. SettingMainFragment implements
        // PasscodeLockListener; hosting this page anywhere else throws here.
        if (getParentFragment() instanceof PasscodeLockListener) {
            listener = (PasscodeLockListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Does nothing when the requested state equals passcodeEnabled. Turning on updates the views,
     * sets passcodeEnabled and opens the passcode screen, leaving the stored flag as it is.
     * Turning off writes false to "passcodeEnable" at once.
     */
    private void setPasscodeEnabled(boolean isChecked) {
        if (passcodeEnabled == isChecked) {
            return;
        }

        updateViewState(isChecked);
        if (isChecked) {
            passcodeEnabled = true;
            if (listener != null) {
                // Handler() binds to the calling thread's Looper, which here is the UI thread of
                // the click. The runnable checks passcodeEnabled again, so switching off within
                // the 300 ms cancels opening the passcode screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (passcodeEnabled) {
                            listener.openChangePasscode();
                        }
                    }
                }, 300);
            }
        } else {

            PreferenceScope.SETTING.putBoolean("passcodeEnable", false);
            passcodeEnabled = false;
            // The host's lock icon is refreshed after the flag is written, and only when the host
            // is MainActivity.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateLockIcon();
            }

        }
    }

    /**
     * Enables or disables both ripple rows and sets the text colors: dark text with a blue
     * selected-delay label when on, and all three labels light gray when off.
     */
    private void updateViewState(boolean isChecked) {
        changePassRipple.setEnabled(isChecked);
        changeTimeRipple.setEnabled(isChecked);
        if (isChecked) {
            changePassText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_900));
            changeTimeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_900));
            selectedTimeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_button_color));
        } else {
            changePassText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_200));
            changeTimeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_200));
            selectedTimeText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_200));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including a return through the back stack, so the shared toolbar
        // shows this page's title again.
        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_pass_code_lock);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_passcode_lock_switch_relative:
                // setChecked may fire the switch listener, which acts only if the switch reports
                // itself pressed. If the listener has already applied the change, the equality
                // guard in the next call makes it a no-op.
                passcodeSwitch.setChecked(!passcodeEnabled);
                setPasscodeEnabled(!passcodeEnabled);
                break;

            case R.id.fragment_passcode_lock_change_pass_relative:
                // updateViewState also disables the rows, but this check keeps the click inert
                // while the lock is off.
                if (!passcodeEnabled) break;

                if (listener != null) {
                    listener.openChangePasscode();
                }
                break;

            case R.id.fragment_passcode_change_time_relative:
                if (!passcodeEnabled) break;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);

                // which is the index of the tapped item in autoLockOptions, from 0 to 4.
                builder.setItems(autoLockOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAutoLock(which);
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Maps an option index to a timeout in milliseconds stored under "passcodeAutoLock", and
     * stores the index under "passcodeAutoLockId" so the next onViewCreated can restore the
     * choice. Example: index 2 stores 5 * 60 * 1000 = 300000 ms and id 2; index 0 stores 0.
     * Indices outside 0 to 4 match no case and change nothing.
     */
    private void setAutoLock(int which) {

        switch (which) {
            case 0:
                selectedTimeText.setText(getString(R.string.settings_disable));
                PreferenceScope.SETTING.putLong("passcodeAutoLock", 0);
                PreferenceScope.SETTING.putInt("passcodeAutoLockId", 0);

                break;

            case 1:
                selectedTimeText.setText(getString(R.string.settings_in_1_minute));
                PreferenceScope.SETTING.putLong("passcodeAutoLock", 60 * 1000);
                PreferenceScope.SETTING.putInt("passcodeAutoLockId", 1);
                break;

            case 2:
                selectedTimeText.setText(getString(R.string.settings_in_5_minute));
                PreferenceScope.SETTING.putLong("passcodeAutoLock", 5 * 60 * 1000);
                PreferenceScope.SETTING.putInt("passcodeAutoLockId", 2);
                break;

            case 3:
                selectedTimeText.setText(getString(R.string.settings_in_1_hour));
                PreferenceScope.SETTING.putLong("passcodeAutoLock", 60 * 60 * 1000);
                PreferenceScope.SETTING.putInt("passcodeAutoLockId", 3);
                break;

            case 4:
                selectedTimeText.setText(getString(R.string.settings_in_5_hour));
                // 5 * 60 * 60 * 1000 = 18000000 is computed as an int and fits well below
                // Integer.MAX_VALUE before it is widened to long.
                PreferenceScope.SETTING.putLong("passcodeAutoLock", 5 * 60 * 60 * 1000);
                PreferenceScope.SETTING.putInt("passcodeAutoLockId", 4);
                break;
        }
    }

    /**
     * Implemented by the parent fragment found in onAttach. It is called from the change-password
     * row and 300 ms after the lock is turned on.
     */
    public interface PasscodeLockListener {
        void openChangePasscode();
    }
}
