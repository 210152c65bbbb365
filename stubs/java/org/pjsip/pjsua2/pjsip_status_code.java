/* Stand-in for pjsip's pjsua2 (native SIP stack): SIP status codes. */
package org.pjsip.pjsua2;

/**
 * The SIP status codes that the application and the in-process switch use.
 */
public enum pjsip_status_code {
    PJSIP_SC_RINGING(180),
    PJSIP_SC_OK(200),
    PJSIP_SC_NOT_FOUND(404),
    PJSIP_SC_BUSY_HERE(486),
    PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_BUSY_EVERYWHERE(600),
    PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
