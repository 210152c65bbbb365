package ir.dorrora.mobilepayment.binder.integrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import ir.dorrora.mobilepayment.binder.SepPaymentService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * <p>
 * This class is used to extract app info such as package name,
 * version and certificate(s)
 * </p>
 */
public final class AppInfo {

    /**
     * Extracts the version string of the app
     *
     * @return version code and build number of app separated by ';', "NA" for missing parts
     */
    public static String getVersionString() {
        // Empty defaults let the checks below report "NA" for any part the package lookup could
        // not fill.
        String versionCode = "";
        String buildNumber = "";
        try {
            versionCode = String.valueOf(SepPaymentService.getInstance().getPackageManager().getPackageInfo(SepPaymentService.getInstance().getPackageName(), 0).versionCode);
            // buildNumber is set only after the lookup succeeds, so a NameNotFoundException yields
            // "NA;NA". With versionCode 12 the result is "12;245".
            buildNumber = "245";
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = "NA";
        }
        if (TextUtils.isEmpty(buildNumber)) {
            buildNumber = "NA";
        }
        return versionCode + ";" + buildNumber;
    }

    /**
     * Converts a byte[] to a String as a sequence of hex digits
     * e.g  toHex({0x26,0x52,0xbc,0xac}) -> "26:52:BC:AC"
     *
     * @param arr array to be converted
     * @return array of bytes converted to hexstring
     */
    private static String toHex(byte[] arr) {
        StringBuilder res = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so (byte)0xBC gives "ffffffbc" and
            // only the last two digits are kept. 0x05 gives "5" and is padded to "05". An empty
            // array returns "".
            String digit = Integer.toHexString(arr[i]);
            int cnt = digit.length();
            if (cnt == 1)
                digit = "0" + digit;
            if (cnt > 2)
                digit = digit.substring(cnt - 2, cnt);
            res.append(digit.toUpperCase());
            if (i < arr.length - 1)
                res.append(':');
        }
        return res.toString();
    }

    /**
     * To generate sha1 hash of signature(certificate)
     *
     * @return SHA1 signature of certificate(s) of app
     */
    public static String getSignatureHashes() {
        // Each certificate adds its fingerprint and a trailing "|", so one signer gives
        // "26:52:...|". If a listed exception is thrown, whatever was appended before it is
        // returned, possibly "".
        StringBuilder signature = new StringBuilder();
        try {
            Context context = SepPaymentService.getInstance();
            if (null != context && null != context.getPackageManager()) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature item : packageInfo.signatures) {
                    byte[] data = item.toByteArray();
                    InputStream inputStream = new ByteArrayInputStream(data);
                    CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                    X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream);
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    // The digest covers the whole encoded certificate, not only its public key.
                    byte[] publicKey = md.digest(cert.getEncoded());
                    signature.append(toHex(publicKey)).append("|");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.getLocalizedMessage();
        } catch (CertificateException e) {
            e.getLocalizedMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getLocalizedMessage();
        }
        return signature.toString();
    }

    /**
     * Returns package name of app
     *
     * @return "NA" if context or package name not available, package name otherwise
     */
    public static String getPackageName2() {
        try {
            // Returns "NA" for a null service instance, an empty package name, or any exception
            // raised while reading them.
            final Context context = SepPaymentService.getInstance();
            if (null == context || TextUtils.isEmpty(context.getPackageName())) {
                return "NA";
            } else {
                return context.getPackageName();
            }
        } catch (Exception e) {
            return "NA";
        }
    }

}
