/*
 * Holds the chooser, and on any broadcast it receives it ignores the intent and has the chooser
 * rescan its local widgets, e.g. after DownloadWidgetActivity's install-complete broadcast.
 */
package com.veldavel.xwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A widget was installed: the open chooser rescans its local list. */
public class InstallCompleteReceiver extends BroadcastReceiver {
	private final XWSelectWidgetActivity activity;

	public InstallCompleteReceiver(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshLocalWidgets();
	}
}
