/*
 * Creates the DeviceInfo used for payment requests, with fixed mode and procCode values and "NA"
 * as the ad request.
 */
package ir.dorrora.mobilepayment.binder.model;

public final class DeviceInfoNoLocation extends DeviceInfo {
    public DeviceInfoNoLocation(String terminalGuid, String clientId, int sessionId,
                                String appResult) {
        super(terminalGuid, clientId, sessionId, 200, 200000, "NA", appResult);
    }
}
