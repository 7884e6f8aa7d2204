/*
 * Any sort type other than 1 orders by the Long under "time", larger first, e.g. 200 before 100;
 * titles compare case-insensitively, and a missing title compares as the text "null".
 */
package com.veldavel.xwidget;

import java.util.Comparator;
import java.util.Map;

/** Local items by XWLib.localSortType: 0 newest first, 1 title A to Z. */
public class WidgetItemComparator implements Comparator<Map<String, Object>> {
	public WidgetItemComparator(XWSelectWidgetActivity activity) {
	}

	public int compare(Map<String, Object> a, Map<String, Object> b) {
		if (XWLib.localSortType == 1)
			return String.valueOf(a.get("title")).compareToIgnoreCase(String.valueOf(b.get("title")));
		return ((Long) b.get("time")).compareTo((Long) a.get("time"));
	}
}
