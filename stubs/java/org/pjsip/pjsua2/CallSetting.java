/* Stand-in for pjsip's pjsua2 (native SIP stack): the settings of a call operation. */
package org.pjsip.pjsua2;

/**
 * The pjsua_call_flag bits of a call operation.
 */
public class CallSetting {

    private long flag;

    public void setFlag(long value) {
        flag = value;
    }

    public long getFlag() {
        return flag;
    }
}
