package ir.dorrora.mobilepayment.binder.card;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * <p>
 * Looks for signs of a rooted device or an emulator
 * </p>
 * <p>
 * Filename: SecurityChecks.java
 * </p>
 */
public final class SecurityChecks {

    private static final String[] rootPaths = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    private static final String[] emulatorPaths = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    /**
     * @return true if a su binary or the Superuser app is found at one of the usual paths
     */
    public static boolean hasRootSigns() {
        for (String path : rootPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the device's which tool finds a su binary on the path
     */
    public static boolean hasRootAccess() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * @param context of the calling component
     * @return true if qemu device files exist or the network operator is the emulator's
     */
    public static boolean isEmulator(Context context) {
        for (String path : emulatorPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && "android".equalsIgnoreCase(telephony.getNetworkOperatorName());
    }
}
