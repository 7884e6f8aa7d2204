/*
 * Acts on release: on a 720-pixel strip, x 300 picks page 0 and x 400 picks page 1; returning true
 * for the down event is what brings the later up event.
 */
package com.veldavel.xwidget;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the tab strip picks the page of the half touched. */
public class TabLayoutTouchListener implements View.OnTouchListener {
	private final XWSelectWidgetActivity activity;

	public TabLayoutTouchListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			activity.viewPager.setCurrentItem(
					event.getX() < XWSelectWidgetActivity.getViewWidth(v) / 2 ? 0 : 1);
		return true;
	}
}
