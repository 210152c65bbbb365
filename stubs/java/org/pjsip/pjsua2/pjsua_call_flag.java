/* Stand-in for pjsip's pjsua2 (native SIP stack): flags of a call operation. */
package org.pjsip.pjsua2;

/**
 * The call setting flags that the application uses.
 */
public enum pjsua_call_flag {
    PJSUA_CALL_UNHOLD(1);

    private final int value;

    pjsua_call_flag(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
