/*
 * Forwards taps on local rows to the chooser, with the header rows subtracted from the position.
 */
package com.veldavel.xwidget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class LocalItemClickListener implements AdapterView.OnItemClickListener {
	private final XWSelectWidgetActivity activity;

	public LocalItemClickListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// E.g. with one header, position 3 becomes item 2, and the header itself gives -1 and is
		// ignored.
		int item = position - activity.localListView.getHeaderViewsCount();
		if (item >= 0)
			activity.onLocalItemClick((ListView) parent, view, item, id);
	}
}
