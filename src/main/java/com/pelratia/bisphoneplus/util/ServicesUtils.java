/*
 * Checks two device conditions. The first is whether the installed Google Play services package is
 * at least the version named in an app resource. The second is whether location is switched on,
 * read from system settings in a way that depends on the Android version.
 */
package com.pelratia.bisphoneplus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.R;

public final class ServicesUtils {
	public static boolean isGooglePlayServicesUpToDate(Context context) {
		try {
			final int installedPlayServicesVersion = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
			final int minimumPlayServicesVersion = context.getResources().getInteger(R.integer.google_play_services_version);

			return installedPlayServicesVersion >= minimumPlayServicesVersion;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing Play services package counts as not up to date.
			return false;
		}
	}

	public static boolean isLocationEnabled(Context context) {
		// From KitKat the single LOCATION_MODE setting is read. Earlier versions read the
		// comma-separated list of allowed providers, where any non-empty value means location is
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode;

			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				// A missing setting is treated as location off.
				return false;
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}
}
