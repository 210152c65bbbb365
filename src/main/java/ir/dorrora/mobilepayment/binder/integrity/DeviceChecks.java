package ir.dorrora.mobilepayment.binder.integrity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import ir.dorrora.mobilepayment.binder.SepPaymentService;
import ir.dorrora.mobilepayment.binder.card.SecurityChecks;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * <p>
 * The purpose of this class is to collect info and to perform some basic checks on the device
 * against root, emulators, debug builds and app clones
 * </p>
 * <p>
 * Filename: DeviceChecks.java
 * </p>
 */
public final class DeviceChecks {
    /**
     * X500Principal.equals compares canonical names, so only the subject is matched, not the
     * issuer or the key.
     */
    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * @param context of the calling component
     * @return String representation of the flags.
     */
    public static String getDeviceFlags(Context context) {
        // Flags are appended in a fixed order, each with a trailing "|" except the final "GP", as
        // in "EM|PD|GP". A device with no signs yields "".
        StringBuilder result = new StringBuilder();

        // && binds tighter than ||, so the null guard covers only the test-keys test. The root
        // helpers run only when that test is false.
        if (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys") || SecurityChecks.hasRootSigns() || SecurityChecks.hasRootAccess()) {
            result.append("RT|");
        }

        // All build fields are joined and lowercased before matching. isEmulator runs only when no
        // substring matched.
        String suffix = (android.os.Build.FINGERPRINT + android.os.Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT
                + Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
        if (suffix.contains("generic") || suffix.contains("unknown") || suffix.contains("UNKNOWN") || suffix.contains("google_sdk") || suffix.contains("Emulator")
                || suffix.contains("Android SDK built for x86") || suffix.contains("Genymotion") || suffix.contains("sdk_google_phone_x86")
                || suffix.contains("sdk") || suffix.contains("x86") || suffix.contains("sdk_x86") || suffix.contains("goldfish") || suffix.contains("test") || suffix.contains("ranchu")
                || SecurityChecks.isEmulator(context) ) {

            result.append("EM|");
        }

        String filesDirPath = getFilesDirPath(context);
        // EP is set when the files dir cannot be resolved (null), or when its canonical path, with
        // symbolic links resolved, lies outside /data/data.
        if (!(!TextUtils.isEmpty(filesDirPath) && filesDirPath.startsWith("/data/data"))) {
            result.append("EP|");
        }

        if (hasDebugSignature(context)) {
            result.append("DS|");
        }

        String packageName = context.getPackageName();
        // The permission name is derived from the package name, e.g.
        // "com.example_SEP_ACCREDITED_MERCHANT". PD is set unless this app has been granted it.
        String permissions = packageName + "_SEP_ACCREDITED_MERCHANT";
        int hasPdPermission = ContextCompat.checkSelfPermission(context, permissions);
        if (hasPdPermission != PackageManager.PERMISSION_GRANTED) {
            result.append("PD|");
        }

        // AB is set when isDebuggable returns true, which includes a failed package lookup, or
        // when a backup agent is declared.
        if (isDebuggable(context) || !TextUtils.isEmpty(context.getApplicationInfo().backupAgentName)) {
            result.append("AB|");
        }

        if (!hasGooglePlayServices()) {
            result.append("GP");
        }

        return result.toString();
    }

    /**
     * Checks to see if google play services are present on device
     *
     * @return true if google play services present, false otherwise
     */
    private static boolean hasGooglePlayServices() {
        // Returns false when the service instance is null or the package is not installed.
        if (SepPaymentService.getInstance() != null) {
            try {
                PackageManager packageManager = SepPaymentService.getInstance().getPackageManager();

                PackageInfo packageInfo = packageManager.getPackageInfo("com.google.android.gms", 0);
                return packageInfo.packageName.equals("com.google.android.gms");
            } catch (PackageManager.NameNotFoundException e) {
                e.getLocalizedMessage();
            }
        }

        return false;
    }

    /**
     * @param context of the calling component
     * @return the absolute path of app's files dir
     */
    private static String getFilesDirPath(Context context) {
        String result = null;

        try {
            result = context.getFilesDir().getCanonicalFile().getAbsoluteFile().getPath();
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Checks whether the app is signed with the debug certificate
     *
     * @param context of the calling component
     * @return true if app is signed with debug certificate, false otherwise
     */
    private static boolean hasDebugSignature(Context context) {
        // Stays false unless some certificate's subject matches, so a lookup or parse failure
        // returns false.
        boolean isDebugSignature = false;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // One factory instance parses every signature.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            for (Signature signature : signatures) {
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray())
                );
                isDebugSignature = certificate.getSubjectX500Principal().equals(debugCertPrincipal);

                if (isDebugSignature) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.getLocalizedMessage();
        } catch (CertificateException e) {
            e.getLocalizedMessage();
        }

        return isDebugSignature;
    }

    /**
     * Checks whether the app allows backup
     *
     * @param context of the calling component
     * @return true if the allow-backup flag is set or the package is not found, false otherwise
     */
    private static boolean isDebuggable(Context context) {

        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            return (applicationInfo.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
        } catch (final PackageManager.NameNotFoundException ignored) {
            // A missing package is treated as if the flag were set.
            return true;
        }

    }

}
