/* Stand-in for pjsip's pjsua2 (native SIP stack): the parameters of a call operation. */
package org.pjsip.pjsua2;

/**
 * The status code of an answer or hang-up, and the headers sent with it.
 */
public class CallOpParam {

    pjsip_status_code statusCode;
    private final SipTxOption txOption = new SipTxOption();
    private final CallSetting opt = new CallSetting();

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void delete() {
    }
}
