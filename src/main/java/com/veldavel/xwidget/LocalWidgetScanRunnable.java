/*
 * Refills localFolderPaths with scanWidgetFolders, turns the paths into row maps with
 * buildWidgetItems, and hands those maps to the UI thread.
 */
package com.veldavel.xwidget;

import java.util.List;
import java.util.Map;

/** Scans XWidget/Widgets off the UI thread, then shows the items in place of the loading row. */
public class LocalWidgetScanRunnable implements Runnable {
	private final XWSelectWidgetActivity activity;

	public LocalWidgetScanRunnable(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void run() {
		final List<Map<String, Object>> items;
		// One scan at a time, each from an empty list, so overlapping refreshes list no folder twice.
		synchronized (activity.localFolderPaths) {
			activity.localFolderPaths.clear();
			// If storage is not mounted, the paths stay empty and the list becomes empty.
			if (XWLib.isStorageAvailable())
				activity.scanWidgetFolders(XWLib.file("Widgets"));
			items = activity.buildWidgetItems(activity.localFolderPaths);
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Views are touched only here, on the UI thread.
				activity.localListView.removeHeaderView(activity.localHeader);
				activity.localAdapter.setItems(items);
				activity.localAdapter.notifyDataSetChanged();
			}
		});
	}
}
