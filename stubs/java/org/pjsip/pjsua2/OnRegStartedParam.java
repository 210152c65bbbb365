/* Stand-in for pjsip's pjsua2 (native SIP stack): the start of a registration. */
package org.pjsip.pjsua2;

/**
 * Told when a registration or unregistration is sent.
 */
public class OnRegStartedParam {

    OnRegStartedParam() {
    }
}
