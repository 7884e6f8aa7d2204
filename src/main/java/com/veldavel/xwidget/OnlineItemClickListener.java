/*
 * Forwards every tap on the online list to the chooser's onOnlineItemClick, with the position as
 * the list reports it, header rows included.
 */
package com.veldavel.xwidget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class OnlineItemClickListener implements AdapterView.OnItemClickListener {
	private final XWSelectWidgetActivity activity;

	public OnlineItemClickListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onOnlineItemClick((ListView) parent, view, position, id);
	}
}
