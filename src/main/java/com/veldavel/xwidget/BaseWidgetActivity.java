/*
 * Base for the app's screens. onCreate copies both saved sort types from the default preferences
 * into XWLib, with 0 as the default, and onResume and onPause keep XWLib.foregroundActivity
 * pointing at the visible screen.
 */
package com.veldavel.xwidget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/** The app's screens: they read the saved sort types and tell XWLib which one is in front. */
public class BaseWidgetActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		XWLib.localSortType = prefs.getInt("localWidgetListSortType", 0);
		XWLib.onlineSortType = prefs.getInt("onlineWidgetListSortType", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XWLib.foregroundActivity = this;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so XWLib.refreshWidgetList skips a screen that is pausing.
		XWLib.foregroundActivity = null;
		super.onPause();
	}
}
