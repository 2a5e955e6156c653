/*
 * Reads the application's manifest meta-data and the screen orientation.
 */
package com.dalvibex.sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

public class Tool {
	/** The application's int meta-data of that name, 0 when absent. */
	public static int getConfigId(Context context, String name) {
		// Bundle.getInt gives 0 for a missing key, such as an absent channelAdId.
		return getMetaData(context).getInt(name);
	}

	/** The application's string meta-data of that name. */
	public static String getConfigString(Context context, String name) {
		return getMetaData(context).getString(name);
	}

	public static boolean isLandscape(Context context) {
		// Portrait and undefined orientations both give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// An app with no meta-data has a null bundle; the empty one lets callers get defaults
			// instead of a NullPointerException.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}
}
