/*
 * Gathers the identity, device, location and network data sent with each server request, all in
 * one constructor. When SepPaymentService.getInstance() returns a Context, that Context is used
 * for location, Wi-Fi MAC, ANDROID_ID and device flags. When it returns null, those values fall
 * back to "NA" or stay null. Build properties, the timestamp, the signature hashes and the package
 * name are filled in either way. RequestBuilder reads the public fields straight into the JSON
 * request.
 */
package ir.dorrora.mobilepayment.binder.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import ir.dorrora.mobilepayment.binder.SepPaymentService;
import ir.dorrora.mobilepayment.binder.card.CardHelper;
import ir.dorrora.mobilepayment.binder.integrity.AppInfo;
import ir.dorrora.mobilepayment.binder.integrity.DeviceChecks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    public String clientTime;
    public int sessionId;
    public String merchantId;
    public String versionId;
    public String deviceId;
    public String packageName;
    public String fingerprint;
    public String deviceDetails;
    // clientId;mac;latitude,longitude
    public String networkInfo;
    public String clientSource;
    public String appId;
    public String adRequest;
    public String appRequest;
    public String appVersion;
    public int mode;
    public int procCode;


    /**
     * mode and procCode are copied as given by the caller. RequestBuilder passes 100 and 100003,
     * and DeviceInfoNoLocation passes 200 and 200000.
     */
    public DeviceInfo(String terminalGuid, String clientId, int sessionId, int mode, int procCode, String adResult, String appResult) {
        this.merchantId = terminalGuid;
        this.mode = mode;
        this.sessionId = sessionId;
        this.procCode = procCode;
        this.adRequest = adResult;
        this.appRequest = appResult;
        appId = String.valueOf(CardHelper.getSdkAppId());
        versionId = AppInfo.getVersionString();
        networkInfo = "NA";
        // Without a service instance this whole block is skipped, so networkInfo stays "NA" and
        // becomes "clientId;NA" below.
        if (SepPaymentService.getInstance() != null) {
            String macAddress = "NA";
            String latitude = "0";
            String longitude = "0";
            String positions = "0,0";

            if (SepPaymentService.getInstance() != null) {
                Context context = SepPaymentService.getInstance();

                // Fine permission is checked first and reads the GPS provider. Coarse permission
                // is used only when fine is not granted, and it reads the network provider. With
                // neither permission, positions stays "0,0".
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    String provider;
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    provider = LocationManager.GPS_PROVIDER;

                    // This placeholder stays in use when the provider is disabled. It is not null
                    // and its coordinates are 0.0, so positions becomes "0.0,0.0" rather than
                    // "0,0".
                    Location location = new Location(LocationManager.GPS_PROVIDER);

                    if (isGPSEnabled) {
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            location = lm.getLastKnownLocation(provider);
                        }
                    }

                    // This is reached when the provider is enabled but has no last known fix. The
                    // "0" defaults then give "0,0".
                    if (location == null) {
                        positions = latitude + "," + longitude;
                    } else {
                        latitude = ""+location.getLatitude();
                        longitude = ""+location.getLongitude();
                        positions = latitude + "," + longitude;
                    }
                } else if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    String provider;
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    provider = LocationManager.NETWORK_PROVIDER;

                    // Same placeholder rule as the fine branch: with the network provider disabled
                    // the result is "0.0,0.0".
                    Location location = new Location(LocationManager.NETWORK_PROVIDER);

                    if (isGPSEnabled) {
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            location = lm.getLastKnownLocation(provider);
                        }
                    }

                    if (location == null) {
                        positions = latitude + "," + longitude;
                    } else {
                        latitude = ""+location.getLatitude();
                        longitude = ""+location.getLongitude();
                        positions = latitude + "," + longitude;
                    }
                }

            }


            // The MAC comes from the current Wi-Fi connection info and replaces the "NA" default
            // with whatever that call returns.
            if (SepPaymentService.getInstance() != null) {
                WifiManager manager = (WifiManager) SepPaymentService.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                macAddress = info.getMacAddress();
            }


            // Gives "mac;lat,lon", for example "NA;0,0" when no fix and no MAC change happened.
            networkInfo = macAddress + ";" + positions;
        }
        // The client id is always put first, so the full shape is "clientId;mac;lat,lon" or
        // "clientId;NA".
        networkInfo = clientId + ";" + networkInfo;

        if (SepPaymentService.getInstance() != null) {
            // deviceId stays null when there is no service instance.
            deviceId = Settings.Secure.getString(SepPaymentService.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Thirteen Build properties joined by "|" in a fixed order. A reader on the other end
        // would split by position, so new fields belong at the end.
        deviceDetails = android.os.Build.MODEL
                + "|" + android.os.Build.BRAND
                + "|" + android.os.Build.VERSION.SDK_INT
                + "|" + android.os.Build.VERSION.CODENAME
                + "|" + android.os.Build.PRODUCT
                + "|" + android.os.Build.BOOTLOADER
                + "|" + android.os.Build.BOARD
                + "|" + android.os.Build.DEVICE
                + "|" + android.os.Build.FINGERPRINT
                + "|" + android.os.Build.ID
                + "|" + android.os.Build.HARDWARE
                + "|" + android.os.Build.TAGS
                + "|" + android.os.Build.MANUFACTURER;

        // The 'z' pattern letter adds a zone name. The replaces strip "GMT", "EST" and "EDT", so
        // "GMT+03:30" becomes "+03:30", while other zone names are kept unchanged.
        clientTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH).format(new Date())
                .replace("GMT", "")
                .replace("EST", "")
                .replace("EDT", "");

        fingerprint = AppInfo.getSignatureHashes();
        packageName = AppInfo.getPackageName2();
        this.clientSource = "ir.dorrora.mobilepayment";
        // appVersion holds the device flags string rather than a version, and stays null without a
        // service instance.
        if (SepPaymentService.getInstance() != null) {
            appVersion = DeviceChecks.getDeviceFlags(SepPaymentService.getInstance());
        }
    }

}
