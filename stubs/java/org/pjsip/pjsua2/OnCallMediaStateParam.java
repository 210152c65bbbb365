/* Stand-in for pjsip's pjsua2 (native SIP stack): a change of a call's media. */
package org.pjsip.pjsua2;

/**
 * Told when a call's media starts, is held or resumes; Call.getInfo has the new status.
 */
public class OnCallMediaStateParam {

    OnCallMediaStateParam() {
    }
}
