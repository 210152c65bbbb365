/*
 * Builds the two JSON request bodies sent through ApiClient, a token request and a payment
 * request. Each builds a DeviceInfo and copies its fields under short keys. The two differ in the
 * DeviceInfo subtype used, which fixes mode, procCode and the "ad" value.
 */
package ir.dorrora.mobilepayment.binder.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ir.dorrora.mobilepayment.binder.model.DeviceInfo;
import ir.dorrora.mobilepayment.binder.model.DeviceInfoNoLocation;

public final class RequestBuilder {
    /**
     * Returns true only for the exact string "0". Null, empty or any other value gives false.
     */
    public static boolean isMessageAccepted(String ad) {
        if (!TextUtils.isEmpty(ad))
            return ad.equals("0");
        return false;
    }

    public static JSONObject createTokenRequest(String terminalGuid, String clientId, int sessionId, String adResult, String appResult) {
        // mode 100 and procCode 100003 are fixed for token requests.
        DeviceInfo info = new DeviceInfo(terminalGuid, clientId, sessionId, 100, 100003, adResult, appResult);
        try {
            // org.json drops a key whose value is null. When there is no service instance,
            // deviceId and appVersion are null, so "di" and the nested "v" are left out.
            JSONObject appJson = new JSONObject()
                    .put("ai", info.appId)
                    .put("mi", info.merchantId)
                    .put("vi", info.versionId)
                    .put("ti", info.sessionId)
                    .put("ar", info.networkInfo)
                    .put("di", info.deviceId)
                    .put("dd", info.deviceDetails)
                    .put("m", info.mode)
                    .put("ct", info.clientTime)
                    .put("pc", info.procCode)
                    .put("fp", info.fingerprint)
                    .put("pn", info.packageName)
                    .put("cs", info.clientSource)
                    .put("ad", new JSONObject().put("r", info.adRequest))
                    .put("ap", new JSONObject().put("r", info.appRequest).put("v", info.appVersion));
            return appJson;
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        // A JSONException leads to a null return, so callers must check the result before sending.
        return null;
    }

    public static JSONObject createPaymentRequest(String terminalGuid, String clientId, int sessionId, String appResult) {
        // The subtype fixes mode 200 and procCode 200000 for payment requests.
        DeviceInfo info = new DeviceInfoNoLocation(terminalGuid, clientId, sessionId, appResult);
        try {
            JSONObject appJson = new JSONObject()
                    .put("ai", info.appId)
                    .put("mi", info.merchantId)
                    .put("vi", info.versionId)
                    .put("ti", info.sessionId)
                    .put("ar", info.networkInfo)
                    .put("di", info.deviceId)
                    .put("dd", info.deviceDetails)
                    .put("m", info.mode)
                    .put("ct", info.clientTime)
                    .put("pc", info.procCode)
                    .put("fp", info.fingerprint)
                    .put("pn", info.packageName)
                    .put("cs", info.clientSource)
                    .put("ad", new JSONObject().put("r", "NA"))
                    .put("ap", new JSONObject().put("r", info.appRequest).put("v", info.appVersion));
            return appJson;
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return null;
    }
}
