/*
 * Keeps the catalog entries together with the page and pages numbers from the catalog root, which
 * WidgetListParser sets directly, and reorders itself in place with a comparator chosen by type.
 */
package com.veldavel.xwidget.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The catalog's entries loaded so far: pages 1 to getCurrentPage() of getPageCount(). */
@SuppressWarnings("serial")
public class OnlineWidgetList extends ArrayList<OnlineWidgetInfo> {
	public int page, pages;

	public int getPageCount() {
		return pages;
	}

	public int getCurrentPage() {
		return page;
	}

	/** 0 newest first, 1 title A to Z, 2 most downloads first, 3 best rating first. */
	public void sortBy(final int type) {
		Collections.sort(this, new Comparator<OnlineWidgetInfo>() {
			public int compare(OnlineWidgetInfo a, OnlineWidgetInfo b) {
				switch (type) {
				case 1:
					return a.title.compareToIgnoreCase(b.title);
				case 2:
					return b.downloads - a.downloads;
				case 3:
					return Float.compare(b.rating, a.rating);
				default:
					// Any type outside 1 to 3 lands here; updated compares as text, newest first.
					return b.updated.compareTo(a.updated);
				}
			}
		});
	}
}
