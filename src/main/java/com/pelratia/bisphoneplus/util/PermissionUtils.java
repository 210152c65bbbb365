/*
 * Maps small integer codes to Android runtime permission names and checks or requests them through
 * the support library, from either an activity or a fragment. A request is skipped when the
 * permission is already granted, so no dialog or result callback follows in that case.
 */
package com.pelratia.bisphoneplus.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.pelratia.bisphoneplus.Main;

import java.util.HashMap;

/**
 * check and request permissions for android version over than 6
 */

public final class PermissionUtils {
	/**
	 * Built lazily on first use and kept for the process. Codes 6 and 7 have no entry.
	 */
	private static HashMap<Integer, String> permissionNames;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static HashMap<Integer, String> getPermissionNames() {
		if (permissionNames == null) {
			permissionNames = new HashMap<Integer, String>();
			permissionNames.put(0, Manifest.permission.ACCESS_FINE_LOCATION);
			permissionNames.put(1, Manifest.permission.READ_CONTACTS);
			permissionNames.put(2, Manifest.permission.RECORD_AUDIO);
			permissionNames.put(3, Manifest.permission.READ_PHONE_STATE);
			permissionNames.put(4, Manifest.permission.RECEIVE_SMS);
			permissionNames.put(5, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionNames.put(8, Manifest.permission.CAMERA);
		}
		return permissionNames;
	}

	public static boolean isPermissionGranted(int permission) {
		// Looks up the name for the code. An unmapped code yields null as the permission name.
		return ContextCompat.checkSelfPermission(Main.appContext, getPermissionNames().get(permission)) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, int permission, int requestCode) {
		if (!isPermissionGranted(permission)) {
			// The outcome arrives in the activity's onRequestPermissionsResult with this
			// requestCode.
			ActivityCompat.requestPermissions(activity, new String[]{getPermissionNames().get(permission)}, requestCode);
		}
	}

	public static void requestPermission(Fragment fragment, int permission, int requestCode) {
		if (!isPermissionGranted(permission)) {
			final String[] permissions = new String[]{getPermissionNames().get(permission)};
			// Requesting through the fragment delivers the outcome to the fragment's own
			// onRequestPermissionsResult with this requestCode.
			fragment.requestPermissions(permissions, requestCode);
		}
	}
}
