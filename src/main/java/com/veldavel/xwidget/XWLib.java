/*
 * Static state shared across the app: the foreground screen and the sort types that
 * BaseWidgetActivity sets, plus helpers for XWidget paths, storage state and preferences.
 */
package com.veldavel.xwidget;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.veldavel.xwidget.app.WidgetController;

import java.io.File;

public class XWLib {
	public static boolean screenOff = false;
	public static long screenOffTime;
	public static Activity foregroundActivity;
	public static boolean releaseMemoryWhenLocked = true;
	public static int localSortType, onlineSortType;
	public static int activityMode;

	/** A file or folder under XWidget/ on external storage, e.g. file("Widgets/Clock"). */
	public static File file(String name) {
		// Only builds the path; nothing on disk is checked or created.
		return new File(Environment.getExternalStorageDirectory(), "XWidget/" + name);
	}

	/** Frees the widgets' cached bitmaps; the next redraw loads them again. */
	public static void releaseMemory(int level) {
		WidgetController.releaseMemory();
	}

	public static void refreshWidgetList() {
		// Only a chooser in front rescans; with another screen or none in front, nothing happens.
		if (foregroundActivity instanceof XWSelectWidgetActivity)
			((XWSelectWidgetActivity) foregroundActivity).refreshLocalWidgets();
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void initFolders() {
		file("Widgets").mkdirs();
		// mkdirs also creates XWidget and Cache, and does nothing for folders that already exist.
		file("Cache/imgs").mkdirs();
	}

	public static void saveInt(Context context, String key, int value) {
		// commit writes synchronously, so the value is saved when this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
}
