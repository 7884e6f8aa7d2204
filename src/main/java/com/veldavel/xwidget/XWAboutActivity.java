/*
 * Shows a TextView built in code with the app name and the installed package's versionName, or
 * only the name if the package lookup fails.
 */
package com.veldavel.xwidget;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/** The app's name and version. */
public class XWAboutActivity extends BaseWidgetActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		try {
			text.setText(getString(R.string.app_name) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			text.setText(R.string.app_name);
		}
		setContentView(text);
	}
}
