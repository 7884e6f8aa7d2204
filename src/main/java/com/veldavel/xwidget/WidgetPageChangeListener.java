/*
 * Scrolling slides cursorImage along the tabs; selecting a page records currentTab, recolors both
 * tabs and loads the online page if it is empty.
 */
package com.veldavel.xwidget;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

/** Moves the tab cursor with the pages and marks the chosen tab; the online page loads when empty. */
public class WidgetPageChangeListener implements ViewPager.OnPageChangeListener {
	private final XWSelectWidgetActivity activity;

	public WidgetPageChangeListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// E.g. halfway from page 0 to page 1 with a 360-pixel cursor: 0.5 × 360 = 180 pixels.
		activity.cursorImage.setTranslationX((position + offset)
				* XWSelectWidgetActivity.getViewWidth(activity.cursorImage));
	}

	public void onPageSelected(int position) {
		activity.currentTab = position;
		int accent = activity.getResources().getColor(R.color.accent);
		activity.localTab.setTextColor(position == 0 ? accent : Color.GRAY);
		activity.onlineTab.setTextColor(position == 1 ? accent : Color.GRAY);
		// Passing false means page 1 comes from the cached catalog when one exists.
		if (position == 1 && activity.onlineAdapter.getWidgetList().size() == 0)
			activity.loadOnlineWidgets(false);
	}

	public void onPageScrollStateChanged(int state) {
	}
}
