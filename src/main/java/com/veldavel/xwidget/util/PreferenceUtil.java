/*
 * Writes one string or boolean into the private preferences file named prefsName; commit is
 * synchronous, so the value is stored before save returns.
 */
package com.veldavel.xwidget.util;

import android.content.Context;

public class PreferenceUtil {
	public static void save(String prefsName, Context context, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void save(String prefsName, Context context, String key, boolean value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
