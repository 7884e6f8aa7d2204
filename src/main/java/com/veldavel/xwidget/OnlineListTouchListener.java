/*
 * Returning true consumes the touch, so the list neither scrolls nor clicks; OnlineWidgetLoadTask
 * sets and clears isLoading.
 */
package com.veldavel.xwidget;

import android.view.MotionEvent;
import android.view.View;

/** The online list takes no touches while a load runs. */
public class OnlineListTouchListener implements View.OnTouchListener {
	private final XWSelectWidgetActivity activity;

	public OnlineListTouchListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return activity.isLoading;
	}
}
