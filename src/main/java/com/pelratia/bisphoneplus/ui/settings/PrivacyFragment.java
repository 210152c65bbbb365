/*
 * Privacy and security menu page inside the settings dialog. Three of its four rows forward to the
 * PrivacyListener parent, which swaps in the matching page. The fourth row asks for confirmation
 * before starting account deactivation in the background. A progress dialog stays up until the
 * deactivation callback arrives, whatever its result.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

public final class PrivacyFragment extends AdjustTrackedFragment implements View.OnClickListener {

    /**
     * Package-private so SettingMainFragment can set it before the fragment is added. onAttach
     * sets it again from the parent and onDetach clears it, which is why onClick checks it for
     * null.
     */
    PrivacyListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores this page's title on the parent's shared toolbar on each resume, including
        // after back navigation from a sub-page.
        if (getParentFragment() instanceof SettingMainFragment) {
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_privacy_and_security);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_privacy_block_user_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_setting_main_deactivate_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_privacy_active_sessions_relative).setOnClickListener(this);
        view.findViewById(R.id.fragment_privacy_passcode_lock_relative).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws unless the parent fragment implements PrivacyListener, so this page must be
        // hosted as a child of such a fragment.
        if (getParentFragment() instanceof PrivacyListener) {
            listener = (PrivacyListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_privacy_block_user_relative:
                if (listener != null) {
                    listener.openBlockUser();
                }
                break;

            case R.id.fragment_setting_main_deactivate_relative:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                builder.setTitle(R.string.profile_BisPhone);
                builder.setPositiveButton(R.string.setting_deactivate_account, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatProgressDialogStyleInfo);
                        progressDialog.setMessage(getString(R.string.PleaseWait));
                        progressDialog.show();
                        // Main.appContext is passed to the task rather than the activity. The
                        // result object given to onResult is not inspected, so any callback closes
                        // the progress dialog.
                        BackgroundTaskExecutor.getInstance().deactivate(Main.appContext,
                                new Callback2() {
                                    @Override
                                    public void onResult(Object result) {
                                        progressDialog.dismiss();
                                    }
                                });
                    }
                });
                // With a null listener, Cancel simply closes the dialog without deactivating.
                builder.setNegativeButton(R.string.gallery_cancel, null);
                builder.setMessage(R.string.setting_logout_confirm);
                builder.show();
                break;

            case R.id.fragment_privacy_active_sessions_relative:
                if (listener != null) {
                    listener.openActiveSessions();
                }
                break;

            case R.id.fragment_privacy_passcode_lock_relative:
                if (listener != null) {
                    listener.openPasscodeLock();
                }
                break;
        }
    }


    /**
     * Implemented by the parent fragment found in onAttach; each method opens one sub-page in
     * place of this one.
     */
    public interface PrivacyListener {
        void openBlockUser();

        void openActiveSessions();

        void openPasscodeLock();
    }
}
