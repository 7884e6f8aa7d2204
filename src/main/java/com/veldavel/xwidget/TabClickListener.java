/*
 * The local tab selects page 0, and any other view this listener is set on selects page 1.
 */
package com.veldavel.xwidget;

import android.view.View;

public class TabClickListener implements View.OnClickListener {
	private final XWSelectWidgetActivity activity;

	public TabClickListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.viewPager.setCurrentItem(v == activity.localTab ? 0 : 1);
	}
}
