/*
 * Hosts the in-call screen. On create it reads the call's extras from the launching intent, and
 * when both the party id and the UI mode are present it adds a CallingFragment built from them.
 * While started it registers itself as CallManager2's listener, replays any status the manager
 * stored as pending, and forwards state changes and call ids to the fragment. On stop it clears
 * the listener and the pending state, and the end of a call finishes the activity.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.ui.BaseActivity;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.crashlytics.android.Crashlytics;

public class CallingActivity extends BaseActivity implements
        CallingFragment.CallingListener, EnterNumberForCallFragment.EnterNumberForCallFragmentInteraction, CallManager2.CallStateListener {
    private Long callPartyIid;
    private String phoneNumber;
    private CallManager2.EndReason endMode;
    private String callId;
    private CallManager2.ServiceType2 callService;
    private CallManager2.UiMode uiMode;
    private FragmentManager fragmentManager;
    private CallingFragment callFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);

        // Registered before the fragment is created, so that state changes during setup reach this
        // activity; onStart registers it again.
        CallManager2.getInstance().listener = this;

        // These flags let the window show over the lock screen and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        if (getIntent().getExtras() != null) {
            // getLong returns 0 when the key is absent, so whenever extras exist this boxed field
            // ends up non-null.
            callPartyIid = getIntent().getExtras().getLong("callPartyIID");
            phoneNumber = getIntent().getExtras().getString("pno");
            // An empty number is turned into null, so the fragment sees only one form of "no
            // number".
            if (TextUtils.equals(phoneNumber, "")) {
                phoneNumber = null;
            }
            callId = getIntent().getExtras().getString("callID");
            // The enum extras are read with get and cast, so a missing key gives null.
            uiMode = (CallManager2.UiMode) getIntent().getExtras().get("uiMode");
            endMode = (CallManager2.EndReason) getIntent().getExtras().get("endMode");
            callService = (CallManager2.ServiceType2) getIntent().getExtras().get("service");

        }


        // If this condition fails, the failure is only logged as a non-fatal error; no fragment is
        // added, and callFragment stays null.
        if (callPartyIid != null && uiMode != null) {
            //show UI
            fragmentManager = getSupportFragmentManager();
            callFragment = CallingFragment.newInstance(
                    callId, callPartyIid, phoneNumber, uiMode, endMode, callService);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, callFragment);
            transaction.commit();
        } else {
            Crashlytics.logException(new NonFatal("You must pass caller and callee IID and uiMode and " +
                    "callID to this activity as Extras"));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        CallManager2.getInstance().listener = this;
        // The call id may have arrived before the listener was set.
        if (callFragment != null) {
            // Copies the manager's current call id into the fragment, because it may have been set
            // while no listener was registered.
            callFragment.callId = CallManager2.getInstance().callId;
        }
        // A status stored on the manager while no listener was registered is replayed here once
        // and then cleared, so it is not shown twice.
        if (CallManager2.getInstance().pendingStatus != null) {
            onCallStateChanged2(CallManager2.getInstance().pendingStatus, CallManager2
                    .getInstance().pendingEndReason);
            CallManager2.getInstance().pendingStatus = null;
            CallManager2.getInstance().pendingEndReason = null;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters, so the manager stops calling a stopped activity. Any pending status stored
        // before this point is discarded, while one stored after stop is kept for the next
        // onStart.
        CallManager2.getInstance().listener = null;


        CallManager2.getInstance().pendingStatus = null;
        CallManager2.getInstance().pendingEndReason = null;


    }

    /**
     * Back presses are swallowed, so the call screen cannot be left this way.
     */
    @Override
    public void onBackPressed() {
        // do nothing!
    }


    @Override
    public final void onCallEnded() {
        callPartyIid = null;

        callId = null;
        // Clears the call identifiers before closing the screen.
        finish();
    }




    @Override
    public final void openContacts() {

    }

    @Override
    public final void onKeypadToggled() {
        // fragmentManager is assigned only in the branch of onCreate that adds the fragment.
        EnterNumberForCallFragment.newInstance(true).show(fragmentManager, "");
    }


    @Override
    public final void onCallStateChanged2(CallManager2.UiMode uiMode, CallManager2.EndReason endReason) {

        // Without a fragment, state updates are dropped.
        if (callFragment != null) {
            callFragment.showCallState(uiMode, endReason);
        }


    }


    @Override
    public final void onCallIdReceived(String _callId) {
        if (callFragment != null) {
            // Keeps the fragment's call id in step with ids received while this activity is the
            // listener.
            callFragment.callId = _callId;
        }
    }
}
