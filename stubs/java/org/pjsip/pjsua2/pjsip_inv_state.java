/* Stand-in for pjsip's pjsua2 (native SIP stack): the states of a call. */
package org.pjsip.pjsua2;

/**
 * The states a call moves through, from NULL to DISCONNECTED.
 */
public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL,
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_INCOMING,
    PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED
}
