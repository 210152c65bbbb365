/* Stand-in for pjsip's pjsua2 (native SIP stack): SIP transport types. */
package org.pjsip.pjsua2;

/**
 * The transport a SIP endpoint listens on.
 */
public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP,
    PJSIP_TRANSPORT_TCP
}
