/*
 * Callbacks for registration, call-state, reachability and flight-mode changes, and incoming
 * calls.
 */
package com.pelratia.bisphoneplus.voip;

public interface SipEventListener {
    void onRegistrationState(boolean registered);
    void onCallState(SipCall call);
    void onNetworkState(boolean reachable, boolean flightMode);
    void onIncomingCall(SipCall call);
}
