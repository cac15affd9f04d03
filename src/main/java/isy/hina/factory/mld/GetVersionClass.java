/*
 * Looks up the running package's versionName through the PackageManager, giving an empty string
 * when that lookup throws NameNotFoundException.
 */
package isy.hina.factory.mld;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's versionName from the manifest.
 */
public class GetVersionClass {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
