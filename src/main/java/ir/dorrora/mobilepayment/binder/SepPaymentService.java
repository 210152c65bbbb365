/*
 * Hosts the payment service and hands out a PaymentRequestBinder only when a chain of runtime
 * checks on the bind succeeds; otherwise onBind returns null. The calling uid must be this app's
 * own, and the process scan must flag a separate ':seppay' layout. The caller or this app must
 * hold a permission named after the package, and the bind intent must name the expected action,
 * package and class. That permission must also be declared with normal protection. The constructor
 * publishes the instance statically so PaymentRequestBinder can reach a Context.
 */
package ir.dorrora.mobilepayment.binder;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SepPaymentService extends Service {

    /**
     * Set by the constructor whenever Android creates the service, and null until then.
     */
    private static SepPaymentService instance;

    @Override
    public IBinder onBind(Intent intent) {
        return binder(intent);
    }

    private IBinder binder(Intent i) {
        IBinder mBinder = null;
        if (isRuntimeValid(i)) mBinder = new PaymentRequestBinder();
        return mBinder;
    }

    private boolean isRuntimeValid(Intent intent) {
        // Any caller from another uid is rejected here, before any process or permission check
        // runs.
        if (Binder.getCallingUid() != android.os.Process.myUid() || !String.valueOf(Binder.getCallingUid()).equals(String.valueOf(android.os.Process.myUid()))) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesseList = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String mainProcessId = "", allProcessId = "";
        boolean isDifferent = false;
        // Below API 19, or with exactly one running process listed, the scan is skipped and
        // isDifferent stays false.
        if (Build.VERSION.SDK_INT >= 19 && runningAppProcesseList.size() != 1) {
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesseList) {
                if (runningProcess.processName.endsWith(":seppay")) {
                    mainProcessId = String.valueOf(runningProcess.pid);
                } else {
                    allProcessId += String.valueOf(runningProcess.pid) + ",";
                }
            }
            // True when no non-':seppay' pid was found or when the ':seppay' pid is not among
            // them. With pid 100 for the main process and 200 for ':seppay', allProcessId is
            // "100," and mainProcessId "200"; ",100," lacks ",200,", so the result is true. With
            // no ':seppay' process at all, the result is false.
            isDifferent = !(!TextUtils.isEmpty(allProcessId) && (TextUtils.isEmpty(mainProcessId) || ("," + allProcessId).contains("," + mainProcessId + ",")));
        }

        if (isDifferent || hasOtherProcesses(runningAppProcesseList)) {
            // The same permission name is checked twice: here that the caller or this app holds
            // it, and later in hasAccreditedPermission that it is declared with normal protection.
            if (checkCallingOrSelfPermission(accreditedPermissionName()) == PackageManager.PERMISSION_GRANTED) {
                if (null != intent
                        && !TextUtils.isEmpty(intent.getAction())
                        && intent.getAction().equals("ir.dorrora.mobilepayment.action.paymentrequest")
                        && !TextUtils.isEmpty(intent.getPackage())
                        && intent.getPackage().equals(getBaseContext().getPackageName())) {
                    ComponentName compName = intent.getComponent();
                    // The component's package name is only tested for being non-empty, while the
                    // class name must equal this class's canonical name exactly.
                    if (null != compName
                            && !TextUtils.isEmpty(compName.getPackageName())
                            && compName.getClassName().equals(SepPaymentService.class.getCanonicalName())) {
                        return hasAccreditedPermission();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Repeats the ':seppay' comparison only on API 15 to 19, and only over processes whose name
     * starts with this package name; a single such process, or any other API level, gives false.
     */
    private boolean hasOtherProcesses(List<ActivityManager.RunningAppProcessInfo> allProcesses) {
        if ((Build.VERSION.SDK_INT >= 15) && (Build.VERSION.SDK_INT <= 19)) {
            List<ActivityManager.RunningAppProcessInfo> myProcesses = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo one : allProcesses) {
                if (one.processName.startsWith(getPackageName())) {
                    myProcesses.add(one);
                }
            }
            if (myProcesses.size() == 1) {
                return false;
            }
            String mainProcessId = "", allProcessId = "";
            for (ActivityManager.RunningAppProcessInfo runningProcess : myProcesses) {
                if (runningProcess.processName.endsWith(":seppay")) {
                    mainProcessId = String.valueOf(runningProcess.pid);
                } else {
                    allProcessId += String.valueOf(runningProcess.pid) + ",";
                }
            }
            return !(!TextUtils.isEmpty(allProcessId) && (TextUtils.isEmpty(mainProcessId) || ("," + allProcessId).contains("," + mainProcessId + ",")));
        } else {
            return false;
        }
    }

    public SepPaymentService() {
        instance = this;
    }

    public static SepPaymentService getInstance() {
        // Returns the static field unchanged, so callers get null before the service has been
        // constructed.
        return instance != null ? instance : null;
    }

    /**
     * Looks up the declared permission; an undeclared name throws NameNotFoundException and yields
     * false, and any protection level other than normal also yields false.
     */
    private boolean hasAccreditedPermission() {

        PermissionInfo info;

        try {
            info = getPackageManager().getPermissionInfo(accreditedPermissionName(), 0);
            if (info.name.equals(accreditedPermissionName()) && info.protectionLevel == PermissionInfo.PROTECTION_NORMAL) {
                return true;
            }
            else {
                return false;
            }

        } catch (PackageManager.NameNotFoundException exc) {
            return false;
        }
    }

    /**
     * Built from the package name, so package com.example gives
     * "com.example_SEP_ACCREDITED_MERCHANT".
     */
    private String accreditedPermissionName() {
        return getPackageName() + "_SEP_ACCREDITED_MERCHANT";
    }
}
